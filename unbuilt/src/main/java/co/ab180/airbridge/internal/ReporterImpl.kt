/*
 * Collects error logs and flushes events on its own TaskRunner, with config and data source
 * resolved lazily through Koin. report() queues a flush. The interceptor forwards a record to
 * LocalDataSource.log only after three guards pass.
 */
package co.ab180.airbridge.internal

import android.util.Log
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.runner.TaskRunner
import co.ab180.dependencies.org.koin.java.KoinJavaComponent.inject
import java.util.concurrent.atomic.AtomicBoolean

class ReporterImpl : Reporter {
    private val airbridgeConfig: AirbridgeConfig by inject(AirbridgeConfig::class.java)
    private val localDataSource: LocalDataSource by inject(LocalDataSource::class.java)
    /**
     * Once set by close(), this stays true, and the interceptor drops every later record.
     */
    private val closed = AtomicBoolean(false)
    private val runner = TaskRunner("report-runner")

    override fun close() {
        // The flag is set before cancelling, so log calls arriving during shutdown return early
        // instead of launching onto the runner.
        closed.set(true)
        runner.cancel()
    }

    override fun report() = runner.launch {
        localDataSource.flushEvents()
    }

    override fun getInterceptor(): Logger.LogInterceptor {
        return interceptor
    }

    private val interceptor: Logger.LogInterceptor = object : Logger.LogInterceptor() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (!airbridgeConfig.isErrorLogCollectionEnabled) {
                return
            }

            // Log.ERROR is 6, so ERROR and ASSERT (7) pass while VERBOSE through WARN are dropped.
            if (priority < Log.ERROR) {
                return
            }

            if (closed.get()) {
                return
            }

            runner.launch {
                localDataSource.log(priority, tag, message, t)
            }
        }
    }
}
