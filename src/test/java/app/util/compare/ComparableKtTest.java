/*
 * Checks that ComparableKt.compareTo orders null below a value and equal to null, and compares
 * non-null values naturally. It also checks that maxOf returns the greater of two values.
 */
package app.util.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparableKtTest {

    @Test
    public void nullSafeOrderAndGreaterOfTwo() {
        assertTrue(ComparableKt.compareTo(null, 1) < 0);
        assertTrue(ComparableKt.compareTo(1, null) > 0);
        assertEquals(0, ComparableKt.compareTo(null, null));
        assertTrue(ComparableKt.compareTo("a", "b") < 0);
        assertEquals("b", ComparableKt.maxOf("a", "b"));
        assertEquals(2, ComparableKt.maxOf(2, 1));
    }
}
