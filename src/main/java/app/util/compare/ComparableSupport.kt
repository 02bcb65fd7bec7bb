package app.util.compare

/**
 * The greater of two comparables, for ComparableKt through ComparableBase.
 */
open class ComparableSupport {
    companion object {
        @JvmStatic
        fun greaterOf(a: Comparable<*>, b: Comparable<*>): Comparable<*> {
            return if (NullableComparison.compareNullable(a, b) >= 0) a else b
        }
    }
}
