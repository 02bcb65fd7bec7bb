package app.util.compare

/**
 * Null-safe ordering: null comes before any value, two nulls are equal.
 */
object NullableComparison {
    @JvmStatic
    fun compareNullable(a: Comparable<*>?, b: Comparable<*>?): Int = compareValues(a, b)
}
