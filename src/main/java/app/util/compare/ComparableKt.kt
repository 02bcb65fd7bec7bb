/*
 * Static helpers for Java callers that pass nullable comparison to NullableComparison and choosing
 * the greater of two values to ComparableSupport.greaterOf.
 */
package app.util.compare

class ComparableKt : ComparableBase() {
    companion object {
        @JvmStatic
        fun compareTo(comparable: Comparable<*>?, others: Comparable<*>?): Int {
            return NullableComparison.compareNullable(comparable, others)
        }

        @SinceKotlin("1.1")
        @JvmStatic
        fun maxOf(comparable: Comparable<*>, b: Comparable<*>): Comparable<*> {
            return ComparableSupport.greaterOf(comparable, b)
        }
    }
}
