/*
 * AdiverySdk holds the SDK's shared state and forwards the public ad calls to an
 * AdPlacementManager. Each forwarding method does nothing, or returns false, until start has
 * created that manager. start checks its arguments, allows a repeat call only when the hourly
 * throttle says so, and then rebuilds the caps, lifecycle registration, media preloader and
 * location scheduling. It finishes by running module setup and adapter installation
 * asynchronously. The install result registers each network adapter with its config, and later
 * test-mode changes are passed on to every registered adapter.
 */
package com.adivery.sdk

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import java.util.concurrent.TimeUnit

class AdiverySdk {

    lateinit var application: Application
    /**
     * A non-null appId marks that start has already run once, which is what turns on the refresh
     * throttle.
     */
    var appId: String? = null
        private set
    var userId: String? = null
    /**
     * It starts at 0, so the first repeat call to start always refreshes, because now minus 0 is
     * far more than an hour.
     */
    private var lastSyncTime: Long = 0
    private var testMode: Boolean = false
    var mediaPreloader: MediaPreloader? = null
        private set
    var impressionCaps: ImpressionCap? = null
        private set
    private var adManager: AdPlacementManager? = null
    /**
     * Filled only by registerAdapter. findAdapter returns the first entry whose key matches.
     */
    private val adapters = arrayListOf<AdNetworkAdapter>()
    private var locationReceiver: LocationProviderReceiver? = null

    val lifecycleCallbacks = ActivityTracker()

    /**
     * The new mode goes both to the logger and to every adapter registered so far. Adapters
     * registered later get it in registerAdapter.
     */
    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
        AdLogger.setEnabled(this.testMode)
        adapters.forEach { it.onTestModeChanged(this.testMode) }
    }

    fun showAd(placementId: String) {
        adManager?.showAd(placementId)
    }

    fun removePlacementListener(placementId: String) {
        adManager?.removePlacementListener(placementId)
    }

    fun preloadRewarded(context: Context, placementId: String) {
        adManager?.preloadRewarded(context, placementId)
    }

    /**
     * Returns false while adManager is still null, that is, before start.
     */
    fun isReady(placementId: String) = adManager?.isReady(placementId) ?: false

    fun removeListener(listener: AdEventListener) {
        adManager?.removeListener(listener)
    }

    fun addListener(listener: AdEventListener) {
        adManager?.addListener(listener)
    }

    fun addPlacementListener(placementId: String, listener: AdEventListener) {
        adManager?.addPlacementListener(placementId, listener)
    }

    fun preloadInterstitial(context: Context, placementId: String) {
        adManager?.preloadInterstitial(context, placementId)
    }

    fun loadBanner(context: Context, placementId: String, bannerSize: AdSize, callback: AdListenerAdapter, retryOnError: Boolean) {
        // The caller's callback is wrapped in MainThreadAdCallback before it reaches the manager.
        adManager?.loadBanner(context, placementId, bannerSize, MainThreadAdCallback(callback), retryOnError)
    }

    fun loadNative(context: Context, placementId: String, callback: SimpleAdListener, count: Int, retryOnError: Boolean) {
        adManager?.loadNative(context, placementId, MainThreadListener(callback), null, count, retryOnError)
    }

    internal fun findAdapter(key: String) = adapters.firstOrNull { it.key == key }

    /**
     * Reflection needs a public no-argument constructor. A failure there, an adapter whose class
     * is unavailable, or an adapter with no config whose key matches it in the result all leave
     * the adapter unregistered.
     */
    fun registerAdapter(result: AppInstaller.Result, cls: Class<*>) {
        val adapter = try {
            cls.newInstance() as AdNetworkAdapter
        } catch (e: Exception) {
            val message = String.format("Adapter instantiation failed for %s", cls.name)
            AdLogger.logWtf(message, e)
            return
        }

        if (!adapter.isClassAvailable()) {
            return
        }

        val config = result.configs.firstOrNull { it?.key == adapter.key }
        if (config != null) {
            adapter.initialize(this, config.params, result.isTestMode)
            // initialize receives the installer's test flag, and the line after it applies the
            // SDK's current testMode on top of that.
            adapter.onTestModeChanged(testMode)
            adapters.add(adapter)

            val message = String.format("Configured network %s", adapter.key)
            AdLogger.logInfo(message)
        }
    }

    @Synchronized
    fun start(application: Application?, appId: String?) {
        // TextUtils.isEmpty rejects both a null appId and an empty one, and both cases throw
        // NullPointerException.
        if (application == null) {
            throw NullPointerException("application parameter was null")
        } else if (TextUtils.isEmpty(appId)) {
            throw NullPointerException("appId parameter was null or empty")
        }

        // A repeat call returns early unless shouldRefresh reports that more than an hour has
        // passed. shouldRefresh also updates lastSyncTime as a side effect.
        if (this.appId != null && !shouldRefresh()) {
            return
        }

        // A fresh ImpressionCap is made on every start, while adManager is built only on the first
        // start and keeps the caps from that call.
        this.impressionCaps = ImpressionCap(application)

        if (adManager == null) {
            adManager = AdPlacementManager(impressionCaps!!, this)
        }

        // application must be assigned before scheduleLocationJob, because that method reads it.
        this.application = application
        // A refresh registers the callbacks again, so they are taken off first.
        this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        this.appId = appId

        // Replaced on each start, so loaders read whichever preloader is current when they run.
        this.mediaPreloader = MediaPreloader()

        // API 21 and up use a periodic job. Older versions listen for location provider changes
        // instead, through one receiver that a refresh keeps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleLocationJob()
        } else if (locationReceiver == null) {
            locationReceiver = LocationProviderReceiver()
            application.registerReceiver(locationReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        }

        // initAdapters runs only after initModules completes. An exception in either step ends in
        // logInitFailure, so start itself never sees it.
        AdFuture.supplyAsync { initModules(application) }
                .thenRun { initAdapters(application, appId, this@AdiverySdk) }
                .exceptionally { logInitFailure(it) }
    }

    /**
     * With lastSyncTime at 0 and now at two hours past it, the difference exceeds the one-hour
     * limit, so lastSyncTime becomes now and the method returns true. A call ten minutes later
     * returns false.
     */
    fun shouldRefresh(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastSyncTime > TimeUnit.HOURS.toMillis(1)) {
            lastSyncTime = now
            return true
        }

        return false
    }

    /**
     * Cancelling job id 1001 before scheduling replaces any earlier job, so repeated starts leave
     * one periodic job every 30 minutes that needs any network.
     */
    fun scheduleLocationJob() {
        val component = ComponentName(application, LocationJobService::class.java)
        val info = JobInfo.Builder(1001, component)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30))
                .build()
        val scheduler = application.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancel(1001)
        scheduler.schedule(info)
    }

    companion object {
        /**
         * Sets up the file cache, cookies and advertising id, all before adapters are installed.
         * FileCache in particular is what NativeAdImpl's images are later read from.
         */
        private fun initModules(application: Application) {
            FileCache.init(application)
            CookieManager.setContext(application)
            AdvertisingIdProvider.initialize(application)
        }

        private fun initAdapters(application: Application, appId: String?, sdk: AdiverySdk) {
            AppInstaller.install(object : AppInstaller.Listener {

                override fun onResult(result: AppInstaller.Result?) {
                    // Install results can only switch test mode on. A false flag leaves the
                    // current mode as it is.
                    if (result!!.isTestMode) {
                        sdk.setTestMode(true)
                    }

                    sdk.registerAdapter(result, AdiveryNetwork::class.java)
                    sdk.registerAdapter(result, MintegralAdapter::class.java)
                    sdk.registerAdapter(result, UnityAdsAdapter::class.java)
                    sdk.registerAdapter(result, ChartboostNetwork::class.java)
                    sdk.registerAdapter(result, IronSourceNetwork::class.java)
                }
            })

            // appId was checked as non-empty in start. The listener is passed in before the
            // installer starts, so it is in place before start is called.
            AppInstaller(application, appId!!).start()
        }

        /**
         * Returns null to fit the Void type that exceptionally expects, after logging the failure.
         */
        private fun logInitFailure(e: Throwable): Void? {
            val message = String.format("SDK initialization failed: %s", e.message)
            AdLogger.logError(message, e)
            return null
        }
    }
}
