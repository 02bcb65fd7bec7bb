/*
 * Opens ComparableSupport for subclassing without adding any members of its own.
 */
package app.util.compare

open class ComparableBase : ComparableSupport()
