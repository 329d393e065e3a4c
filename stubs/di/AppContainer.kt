// Stand-in for the ad SDK core (not served): the container of its services, set up by SdkCore.initialize.
package di

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.dalvorix.AdPageTracker
import concurrency.TaskScope
import java.util.concurrent.Executor

class AppContainer private constructor() {
    class Config(@JvmField val isTestMode: Boolean)

    /** The ad server's clock as this device sees it; with no server here, the local clock. */
    class TimeSync {
        private var offset = 0L
        val currentTime: Long get() = System.currentTimeMillis() + offset

        fun sync() {
            offset = 0L
        }
    }

    var application: Application? = null
        private set
    private var config: Config? = null
    private val timeSync = TimeSync()
    private val tasks = TaskScope(AppContainer::class.java)
    private val executor = Executor { Handler(Looper.getMainLooper()).post(it) }
    var disabled = false
    @JvmField var pageTracker: AdPageTracker? = null

    fun initialize(application: Application, testMode: Boolean) {
        val first = this.application !== application
        this.application = application
        config = Config(testMode)
        if (first) pageTracker = AdPageTracker(application)
    }

    fun verifyInitialized() {
        checkNotNull(application) { "The ad SDK is not initialized" }
    }

    fun config(): Config = config ?: Config(false)

    fun tasks(): TaskScope = tasks

    /** Runs listener calls on the main thread. */
    fun executor(): Executor = executor

    fun timeSync(): TimeSync = timeSync

    companion object {
        private val instance = AppContainer()

        @JvmStatic fun getInstance(): AppContainer = instance
    }
}
