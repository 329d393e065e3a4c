package pool

/**
 * Fixed-size pool of objects. Releasing into a full pool is rejected.
 *
 * @param maxAlloc the max amount of objects kept in the pool
 */
open class FixedPool<T : Any>(maxAlloc: Int) : Pool<T> {

    private val mPool: Array<Any?> //array storing the pooled objects

    private var mPoolSize = 0 //number of objects currently in the pool

    init {
        if (maxAlloc <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        mPool = arrayOfNulls(maxAlloc)
    }

    /**
     * Compares by identity, so equal but distinct objects can both be pooled.
     */
    private operator fun contains(instance: T): Boolean {
        for (i in 0 until mPoolSize) if (mPool[i] === instance) return true
        return false
    }

    override fun release(instance: T): Boolean {
        // A double release would hand the same instance to two callers, so it throws.
        if (instance in this) throw IllegalStateException("Already in the pool!")

        // A full pool returns false and keeps no reference to the instance.
        if (mPoolSize < mPool.size) {
            mPool[mPoolSize] = instance
            mPoolSize++
            return true
        }
        return false
    }

    /**
     * Returns the most recently released instance, or null when empty.
     */
    override fun acquire(): T? {
        return if (mPoolSize > 0) {
            mPoolSize--
            val res = mPool[mPoolSize]
            // Clears the slot so the pool holds no reference to objects handed out.
            mPool[mPoolSize] = null
            res as T
        } else null
    }
}
