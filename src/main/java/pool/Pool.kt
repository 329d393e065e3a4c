package pool

/**
 * A pool of reusable objects.
 */
interface Pool<T : Any> {
    /** Takes an object out of the pool, or null when the pool is empty. */
    fun acquire(): T?

    /** Puts an object back; false when the pool has no room for it. */
    fun release(instance: T): Boolean
}
