/*
 * Pins down FixedPool's contract through its Pool interface: a bounded last-in-first-out pool that
 * refuses a second release of one instance and a size below one.
 */
package pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class FixedPoolTest {
    @Test
    fun keepsUpToItsSizeAndGivesTheLastReleasedFirst() {
        val pool: Pool<StringBuilder> = FixedPool(2)
        val first = StringBuilder("a")
        val second = StringBuilder("b")
        assertTrue(pool.release(first))
        assertTrue(pool.release(second))
        // A third release into two full slots returns false; acquires then run newest first and
        // give null when empty.
        assertFalse(pool.release(StringBuilder("c")))
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        assertNull(pool.acquire())
    }

    @Test(expected = IllegalStateException::class)
    fun refusesTheSameInstanceTwice() {
        val pool = FixedPool<StringBuilder>(3)
        val instance = StringBuilder()
        pool.release(instance)
        pool.release(instance)
    }

    @Test
    fun equalButDistinctInstancesBothFit() {
        val pool = FixedPool<String>(2)
        // Separate char arrays make distinct but equal strings, so both fit and duplicates are
        // judged by identity, not equals.
        assertTrue(pool.release(String(charArrayOf('x'))))
        assertTrue(pool.release(String(charArrayOf('x'))))
        assertEquals("x", pool.acquire())
    }

    @Test(expected = IllegalArgumentException::class)
    fun needsRoomForOne() {
        FixedPool<String>(0)
    }
}
