/*
 * Controls the SDK's lifecycle through a Koin container. init starts Koin with the Application,
 * Context and config, and loads a second module of SDK services only while the SDK is enabled.
 * enableSDK and disableSDK flip an atomic flag, tell SdkController, and load the service module or
 * close and unload it. setupSdk does one-time work that is guarded so it runs once per instance,
 * even across re-enables. startTracking needs the loaded module and uses a counter so that
 * attribution and the reporter start once per load.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Context
import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.AttributionProviderImpl
import co.ab180.airbridge.internal.EventSender
import co.ab180.airbridge.internal.EventSenderImpl
import co.ab180.airbridge.internal.LocalDataSource
import co.ab180.airbridge.internal.LocalDataSourceImpl
import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.Reporter
import co.ab180.airbridge.internal.ReporterImpl
import co.ab180.airbridge.internal.RequestBuilder
import co.ab180.airbridge.internal.RequestBuilderImpl
import co.ab180.airbridge.internal.SdkController
import co.ab180.airbridge.internal.TrackingManager
import co.ab180.airbridge.internal.TrackingManagerImpl
import co.ab180.airbridge.internal.network.ApiClient
import co.ab180.airbridge.internal.network.ApiClientImpl
import co.ab180.airbridge.internal.network.ApiSettings
import co.ab180.airbridge.internal.device.CustomDomains
import co.ab180.airbridge.internal.device.DeviceInfoProvider
import co.ab180.airbridge.internal.device.DeviceInfoProviderImpl
import co.ab180.airbridge.internal.device.ReferrerClient
import co.ab180.airbridge.internal.device.ReferrerClientImpl
import co.ab180.airbridge.internal.device.UuidProvider
import co.ab180.airbridge.internal.device.UuidProviderImpl
import co.ab180.airbridge.internal.storage.event.EventDatabase
import co.ab180.airbridge.internal.storage.event.EventStore
import co.ab180.airbridge.internal.storage.event.EventStoreImpl
import co.ab180.airbridge.internal.storage.alias.DeviceAliasStore
import co.ab180.airbridge.internal.storage.alias.DeviceAliasStoreImpl
import co.ab180.airbridge.internal.registration.DeviceAliasRegistrar
import co.ab180.airbridge.internal.signature.SignatureManager
import co.ab180.dependencies.org.koin.core.Koin
import co.ab180.dependencies.org.koin.core.context.loadKoinModules
import co.ab180.dependencies.org.koin.core.context.startKoin
import co.ab180.dependencies.org.koin.core.context.unloadKoinModules
import co.ab180.dependencies.org.koin.core.module.Module
import co.ab180.dependencies.org.koin.dsl.binds
import co.ab180.dependencies.org.koin.dsl.module
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AirbridgeInstance : AirbridgeInterface {
    /**
     * Holds the currently loaded service module, or null after unloadDependencies, so a later load
     * builds a fresh set of singles.
     */
    private var koinModule: Module? = null
    private var _koin: Koin? = null
    private val sdkEnabled = AtomicBoolean(false)
    private val setupDone = AtomicBoolean(false)
    /**
     * Counts startTracking calls that reached TrackingManager since the last load; zero means the
     * next start is the first.
     */
    private val trackingStartCount = AtomicInteger(0)
    private val sdkController = SdkController()

    /**
     * Throws NullPointerException if read before init assigns _koin.
     */
    val koin: Koin
        get() = _koin!!

    private fun loadDependencies() {
        // The config comes from the module registered in init. The lambdas below capture this
        // value when the module is defined.
        val config = koin.get<AirbridgeConfig>()
        koinModule = module {
            single<DeviceAliasStore> { DeviceAliasStoreImpl() }
            single { EventDatabase(get()) }
            single<EventStore> { EventStoreImpl(get()) }
            single<ApiClient> { ApiClientImpl() }
            single<ApiSettings> { ApiSettings(config.name, config.token, get()) }
            // Binding to Closeable as well as its own type lets unloadDependencies find this
            // single through getAll<Closeable>; the other singles bound this way work the same.
            single<ReferrerClientImpl> {
                ReferrerClientImpl()
            } binds arrayOf(ReferrerClient::class, Closeable::class)
            single<DeviceInfoProvider> { DeviceInfoProviderImpl() }
            single<UuidProviderImpl> { UuidProviderImpl() } binds arrayOf(UuidProvider::class, Closeable::class)
            single { CustomDomains(config.customDomains) }
            single<LocalDataSource> { LocalDataSourceImpl() }
            single<ReporterImpl> { ReporterImpl() } binds arrayOf(Reporter::class, Closeable::class)
            single<RequestBuilder> { RequestBuilderImpl() }
            single<AttributionProviderImpl> { AttributionProviderImpl() } binds arrayOf(AttributionProvider::class, Closeable::class)
            single<EventSenderImpl> { EventSenderImpl() } binds arrayOf(EventSender::class, Closeable::class)
            single<TrackingManagerImpl> { TrackingManagerImpl() } binds arrayOf(TrackingManager::class, Closeable::class)
        }
        koinModule?.also { loadKoinModules(it) }
        // Resolving Reporter here creates it, so its log sink receives Logger output from this
        // point on.
        koin.get<Reporter>().let {
            Logger.addSink(it.logSink())
        }

        // Runs on every load, but the guard in setupSdk lets only the first call act.
        setupSdk()
    }

    /**
     * One-time setup; later calls do nothing.
     */
    private fun setupSdk() {
        // getAndSet marks setup as done before the work runs, so a second call returns early even
        // if the first call threw partway.
        if (setupDone.getAndSet(true)) {
            return
        }

        val config = koin.get<AirbridgeConfig>()

        if (config.isResetEventBufferEnabled) {
            // Deletes every row of the event table and then closes this handle.
            val db = koin.get<EventDatabase>().writableDatabase
            db.delete("event", null, null)
            db.close()
        }

        DeviceAliasRegistrar.register(
            koin.get<Context>(),
            koin.get<DeviceAliasStore>()
        )

        if (config.isSDKSignatureSecretEnabled) {
            SignatureManager.setSecret(config.secretId, config.secretKey)
        }
    }

    private fun unloadDependencies() {
        // Closes the services before their module is unloaded, while Koin can still resolve them.
        koin.getAll<Closeable>().forEach(Closeable::close)
        koin.get<Reporter>().let {
            // Removes the sink added in loadDependencies. This works because the Reporter single
            // is still the same instance.
            Logger.removeSink(it.logSink())
        }
        koinModule?.also { unloadKoinModules(it) }
        koinModule = null
        // The next module's reporter and attribution start afresh.
        trackingStartCount.set(0)
    }

    override fun disableSDK() {
        // Do nothing on already disabled SDK
        if (!sdkEnabled.getAndSet(false)) {
            return
        }

        // Application comes from the init module, which stays loaded while the service module is
        // removed.
        val app = koin.get<Application>()

        sdkController.setEnabled(app, false)
        unloadDependencies()
    }

    override fun enableSDK() {
        // Do nothing on already enabled SDK
        if (sdkEnabled.getAndSet(true)) {
            return
        }

        val app = koin.get<Application>()
        sdkController.setEnabled(app, true)
        loadDependencies()

        // With auto start, startTracking runs; otherwise TrackingManager is only prepared, and
        // tracking waits for an explicit startTracking.
        if (koin.get<AirbridgeConfig>().isAutoStartTrackingEnabled) {
            startTracking()
        } else {
            koin.get<TrackingManager>().prepareTracking()
        }
    }

    val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = koin.getOrNull<AirbridgeConfig>()?.lifecycleIntegration

    override fun init(app: Application, config: AirbridgeConfig) {
        val module = module {
            single { app }
            single<Context> { app }
        }

        // Two modules are registered: one with the Application and its Context binding, one with
        // the config. loadDependencies and setupSdk rely on both.
        _koin = startKoin { modules(module, module {
            single { config }
        }) }.koin

        Logger.setLevel(config.logLevel)

        // The flag is set before loadDependencies, so isSdkEnabled and startTracking see the
        // configured state.
        sdkEnabled.set(config.isSdkEnabled)
        // After this point, koin can be safely injected
        if (isSdkEnabled()) {
            loadDependencies()
            // In both branches the controller is initialized with the current flag. When enabled,
            // this happens after the module is loaded.
            sdkController.initialize(app, isSdkEnabled())
            if (config.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            sdkController.initialize(app, isSdkEnabled())
        }
    }

    fun isSdkEnabled() = sdkEnabled.get()
    /**
     * getOrNull returns false when the service module is unloaded, instead of throwing.
     */
    fun isTrackingStarted(): Boolean = koin.getOrNull<TrackingManager>()?.isRunning ?: false

    /**
     * Starts tracking if the SDK is enabled and tracking is not running yet.
     */
    override fun startTracking() {
        if (!sdkEnabled.get()) {
            return
        }

        // A start while tracking is running returns here before the counter, so it does not count.
        if (isTrackingStarted()) {
            Logger.log("Airbridge SDK already started tracking")
            return
        }

        koin.get<TrackingManager>().startTracking()
        // Attribution is requested and the reporter started only on the first successful start
        // with the loaded module. unloadDependencies resets the counter, so the first start after
        // disable/enable runs both again.
        if (trackingStartCount.getAndIncrement() == 0) {
            koin.get<AttributionProvider>().requestAttribution()
            koin.get<Reporter>().start()
        }
    }
}
