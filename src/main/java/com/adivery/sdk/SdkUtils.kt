/*
 * Shared helpers for the rest of the SDK. They read device and screen facts, find the web and
 * system user agents, run work on the main thread, and keep the last request time and a recent
 * location in the private preferences file "com.adivery.sdk". Other helpers check ad view
 * visibility, hash URLs and format numbers. The only shared state is the main-thread handler, the
 * two cached user agent strings and that preferences file. The readers of the preferences file
 * return null, or report that a request is due, until the matching save method has stored a value.
 */
package com.adivery.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.NumberFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONException

internal object SdkUtils {
    /**
     * Bound to the main looper, so every runnable posted, delayed or removed through it runs on
     * the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stays null until a web user agent has been read. A failed read leaves it null, so the next
     * call tries again.
     */
    private var webUserAgent: String? = null

    /**
     * An empty value means the property has not been read yet. Each call to getSystemUserAgent
     * tries again until it gets a non-empty value.
     */
    internal var systemUserAgent = ""

    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()

        // Writes the display size in pixels into the point.
        wm.defaultDisplay.getSize(point)
        return point
    }

    fun getScreenDensityDpi(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        return metrics.densityDpi
    }

    fun getScreenOrientation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        // Rotation gives the turn of the display, and the configuration gives portrait or
        // landscape. Together they pick one of four activity orientations. For example, portrait
        // with ROTATION_180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT.
        val orientation = display.rotation
        val configOrientation = context.resources.configuration.orientation

        return when (configOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> when (orientation) {
                Surface.ROTATION_180, Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            Configuration.ORIENTATION_LANDSCAPE -> when (orientation) {
                Surface.ROTATION_180, Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> {
                // Covers configuration values other than portrait and landscape, such as
                // undefined.
                AdLogger.logInfo("Unknown screen orientation. Defaulting to portrait.")
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    fun getPackageInfo(context: Context): PackageInfo = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (exc: PackageManager.NameNotFoundException) {
        // Callers see only SdkException here, never the package manager's checked exception.
        throw SdkException("Internal error", exc)
    }

    fun getTimeZoneId(): String = TimeZone.getDefault().id

    fun getSystemLanguage(): String = Locale.getDefault().language

    fun isLastRequestOld(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("com.adivery.sdk", Context.MODE_PRIVATE)

        // A missing key reads as 0, so the elapsed time is the whole epoch and the first request
        // always counts as old.
        val historyLastRequestTime = sharedPreferences.getLong("last_request_time", 0)
        val currentTime = System.currentTimeMillis()

        // The elapsed time must be strictly more than 24 hours. Exactly 86,400,000 ms still counts
        // as recent.
        return TimeUnit.HOURS.toMillis(24) < currentTime - historyLastRequestTime
    }

    fun saveLastRequestTime(context: Context) =
        context.getSharedPreferences("com.adivery.sdk", Context.MODE_PRIVATE).edit()
            .putLong("last_request_time", System.currentTimeMillis())
            .apply()

    fun getWebUserAgent(context: Context): String? {
        val latch = CountDownLatch(1)

        // Cached value from an earlier successful load. It skips the main-thread round trip.
        if (webUserAgent != null) {
            return webUserAgent
        }

        // When called on the main thread, runOnMainThread runs the loader inline, so the latch is
        // already at zero and await returns at once. On other threads, the caller blocks until the
        // posted loader runs.
        runOnMainThread { loadWebUserAgent(context, latch) }

        try {
            latch.await()
        } catch (e1: InterruptedException) {
            e1.printStackTrace()
        }

        // TextUtils.isEmpty is true for null too, so a failed or empty web lookup falls back to
        // the http.agent system property.
        return if (TextUtils.isEmpty(webUserAgent)) getSystemUserAgent() else webUserAgent
    }

    fun getSystemUserAgent(): String {
        if (TextUtils.isEmpty(systemUserAgent)) {
            try {
                systemUserAgent = System.getProperty("http.agent", "")
            } catch (t: Throwable) {
                AdLogger.logInfo("Failed to obtain default HTTP agent string.", t)
            }
        }
        return systemUserAgent
    }

    private fun loadWebUserAgent(context: Context, latch: CountDownLatch) {
        try {
            // Below API 17 the only way to get the string is through a WebView's settings, which
            // needs a WebView instance. Newer releases read it without a view.
            webUserAgent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WebView(context).settings.userAgentString
            } else {
                WebSettings.getDefaultUserAgent(context)
            }
        } catch (t: Throwable) {
            AdLogger.logInfo("Failed to obtain HTTP agent string.", t)
        } finally {
            // Counting down in finally releases the waiting caller even when the lookup throws.
            // Without it, getWebUserAgent would block forever.
            latch.countDown()
        }
    }

    fun runOnMainThread(runnable: Runnable) {
        // Because of the wrapper, an exception in the runnable is logged and never reaches the
        // caller or the main looper.
        val safeRunnable = wrapRunnableSafely(runnable)

        // Runs inline when the caller is already on the main thread, so the work happens before
        // this method returns. Otherwise it is queued and runs later.
        when (Looper.getMainLooper().thread) {
            Thread.currentThread() -> safeRunnable.run()
            else -> mainHandler.post(safeRunnable)
        }
    }

    private fun wrapRunnableSafely(runnable: Runnable): Runnable {
        return Runnable { runSafely(runnable) }
    }

    fun runSafely(runnable: Runnable) {
        try {
            runnable.run()
        } catch (throwable: Throwable) {
            AdLogger.logError("Runnable error: ", throwable)
        }
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        // Unlike runOnMainThread, the runnable is not wrapped. The same instance can later be
        // passed to removeCallbacks to cancel it.
        mainHandler.postDelayed(runnable, delay)
    }

    fun removeCallbacks(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    fun openUrl(context: Context, url: String) {
        try {
            AdLogger.logInfo(String.format("Launching url: %s", url))
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Required when the context is not an activity, such as an application context.
            // Without it startActivity throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (t: Exception) {
            AdLogger.logWtf(String.format("Failed to launch url: %s", url), t)
        }
    }

    fun isDataCollectorAvailable(): Boolean {
        return try {
            // Checks by reflection whether the optional data collector class is on the classpath.
            // Nothing is instantiated.
            Class.forName("com.adivery.data.DataCollector")
            true
        } catch (e: ClassNotFoundException) {
            AdLogger.logDebug("data collector not found", e)
            false
        }
    }

    // One fiftieth of the volume's total size, kept between 30 MB and 100 MB
    fun calculateCacheSize(dir: File, defaultSize: Long): Long = try {
        val statfs = StatFs(dir.absolutePath)
        // Converting the block count to Long first keeps the multiplication from overflowing Int.
        // For example, a 64 GiB volume gives about 1.3 GiB, which the clamp cuts to 100 MiB, and a
        // 1 GiB volume gives about 20 MiB, which is raised to 30 MiB.
        statfs.blockCount.toLong() * statfs.blockSize / 50
    } catch (e: IllegalArgumentException) {
        AdLogger.logDebug("cannot calculate cache size")
        defaultSize
    }.coerceAtMost(100 * 1024 * 1024L).coerceAtLeast(30 * 1024 * 1024L)

    /**
     * Returns null when the application info or its metadata is missing, or when the key is
     * absent.
     */
    fun getAdMobAppId(context: Context): String? = getApplicationInfo(context)?.metaData?.getString(
        "com.google.android.gms.ads.APPLICATION_ID",
    )

    private fun getApplicationInfo(context: Context): ApplicationInfo? = try {
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA,
        )
    } catch (e: PackageManager.NameNotFoundException) {
        AdLogger.logError("failed to load application info", e)
        null
    }

    fun getLastKnownLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Passing false lets the best provider be one that is currently disabled. Its cached fix
        // can still exist.
        val bestProvider = locationManager.getBestProvider(Criteria(), false)

        if (bestProvider != null) {
            try {
                var location = locationManager.getLastKnownLocation(bestProvider)

                if (location == null) {
                    // When the best provider has no cached fix, the other providers are tried in
                    // list order and the first non-null fix is used.
                    val providers = locationManager.allProviders
                    if (providers.size > 1) {
                        for (provider in providers) {
                            if (provider != null && provider != bestProvider) {
                                location = locationManager.getLastKnownLocation(provider)
                                if (location != null) {
                                    break
                                }
                            }
                        }
                    }
                }

                return location
            } catch (ex: SecurityException) {
                return null
            } catch (ex: IllegalArgumentException) {
                return null
            }
        }

        return null
    }

    fun getSavedLocation(context: Context): Location? {
        val sharedPreferences = context.getSharedPreferences("com.adivery.sdk", Context.MODE_PRIVATE)

        // 0 means no location was saved. It pairs with saveLocation below, which writes this
        // timestamp.
        val savedTime = sharedPreferences.getLong("date", 0)

        // A saved location is only used for one day
        if (savedTime == 0L || System.currentTimeMillis() - savedTime > TimeUnit.DAYS.toMillis(1)) {
            return null
        }

        val location = Location("gps")
        // Coordinates are stored as strings because the preferences file has no double type. A
        // missing key parses as 0.
        location.latitude = sharedPreferences.getString("lat", "0")!!.toDouble()
        location.longitude = sharedPreferences.getString("lng", "0")!!.toDouble()
        location.accuracy = sharedPreferences.getString("acc", "0")!!.toFloat()
        location.altitude = sharedPreferences.getString("alt", "0")!!.toDouble()
        return location
    }

    fun saveLocation(context: Context, location: Location) =
        context.getSharedPreferences("com.adivery.sdk", Context.MODE_PRIVATE).edit()
            .putLong("date", System.currentTimeMillis())
            .putString("lat", location.latitude.toString())
            .putString("lng", location.longitude.toString())
            .putString("acc", location.accuracy.toString())
            .putString("alt", location.altitude.toString())
            .apply()

    /**
     * The 30 MiB default is used only when StatFs cannot read the directory. It also equals the
     * lower clamp.
     */
    fun getDefaultCacheSize(dir: File): Long = calculateCacheSize(dir, 30 * 1024 * 1024L)

    // Random offset of up to a tenth of the delay in either direction
    fun randomJitter(delay: Long): Double {
        // Integer division, so a 5000 ms delay gives a jitter of 500 and a result in [-500, 500).
        val jitter = delay / 10
        // Below 10 ms there is no range to draw from.
        if (jitter == 0L) return 0.0
        return Random.nextDouble(-jitter.toDouble(), jitter.toDouble())
    }

    // Packages of the apps that can open a market link
    fun getMarketAppPackages(context: Context): JSONArray {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.android.chrome"),
        )
        val packages = JSONArray()
        try {
            // Lists every activity that can handle a market details link. Any failure is swallowed
            // and yields an empty array.
            val resolves = context.packageManager.queryIntentActivities(intent, 0)
            for (resolveInfo in resolves) {
                val activityPackage = resolveInfo.activityInfo.packageName
                if (!TextUtils.isEmpty(activityPackage)) {
                    packages.put(activityPackage)
                }
            }
        } catch (ignored: Exception) {
        }
        return packages
    }

    fun getNetworkOperatorName(context: Context): String? = context.getSystemService(Context.TELEPHONY_SERVICE)
        .run { this as TelephonyManager }
        .networkOperatorName
        .run { if (TextUtils.isEmpty(this)) null else this }

    fun isViewSufficientlyVisible(view: View, thresholdPercent: Float): Boolean {
        return try {
            val currentVisibleRect = Rect()
            // False when no part of the view is on screen. The rect then holds the visible part in
            // screen coordinates.
            val localVisibleRect = view.getGlobalVisibleRect(currentVisibleRect)

            val isShown = view.isShown
            val hasWindowFocus = view.hasWindowFocus()
            val isTransparent = isViewTransparent(view)

            // The view must be shown, its window focused and its alpha not zero. If any of these
            // fails, the method returns false.
            if (localVisibleRect && isShown && hasWindowFocus && !isTransparent) {
                val totalViewArea = (view.width * view.height).toFloat()
                if (totalViewArea == 0f) {
                    return false
                }

                // This is a ratio, not a percent. For a 300x250 view with 300x125 visible, 37500 /
                // 75000 = 0.5, which passes a threshold of 0.5.
                val percentVisibleArea = currentVisibleRect.width() * currentVisibleRect.height() / totalViewArea
                if (percentVisibleArea < thresholdPercent) {
                    AdLogger.logVerbose("Ad View is not completely visible ($percentVisibleArea), show wasn't tracked")
                    return false
                }

                // A view detached from a View parent cannot be inside an activity's content, so it
                // counts as not visible.
                if (view.parent !is View) {
                    return false
                }

                // Walk up to the activity's content view
                var rootView = view.parent as View
                while (rootView.id != android.R.id.content) {
                    if (rootView.parent !is View) {
                        // Reaching the top of the hierarchy without finding android.R.id.content
                        // counts as not visible.
                        return false
                    }

                    rootView = rootView.parent as View
                }

                val screenRect = Rect()
                rootView.getGlobalVisibleRect(screenRect)

                // The visible part must overlap the content view's on-screen area.
                if (!Rect.intersects(currentVisibleRect, screenRect)) {
                    AdLogger.logVerbose("Ad View is out of current window, show wasn't tracked")
                    return false
                }

                return true
            }

            false
        } catch (exc: Exception) {
            AdLogger.logError("Unexpected visibility tracker error occurred.", exc)
            // Any unexpected error counts the view as visible.
            true
        }
    }

    fun isViewTransparent(view: View): Boolean {
        val alpha = view.alpha
        // Only a fully transparent alpha of exactly 0 counts. Partial alpha does not.
        return alpha == 0f
    }

    fun md5(bytes: ByteArray): ByteArray? {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(bytes)
            return md.digest()
        } catch (e: NoSuchAlgorithmException) {
            AdLogger.logWtf("MD5 hash is not supported.", e)
        }

        // Null is returned only when the platform has no MD5 provider.
        return null
    }

    // MD5 of the url written in base 36
    fun hashUrl(url: String): String = BigInteger(md5(url.toByteArray())!!).abs()
        .toString(36)

    /**
     * A null argument is ignored, and close failures are logged at debug level, never thrown.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                AdLogger.logDebug("Failed to close closeable.", e)
            }
        }
    }

    fun getInstallerPackageName(context: Context): String? {
        val pkg = context.packageName
        val pm = context.packageManager

        // On API 30 and newer, install source info is tried first. If it throws, the older
        // installer-name call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return pm.getInstallSourceInfo(pkg).installingPackageName
            } catch (e: Exception) {
                AdLogger.logInfo("Could not get package installation source info.")
            }
        }

        return try {
            pm.getInstallerPackageName(pkg)
        } catch (e: Exception) {
            AdLogger.logInfo("Could not get installer package name.")
            null
        }
    }

    /**
     * Negative values pass through unchanged. Otherwise the value is scaled by densityDpi over
     * 160. For example, 480 dpi gives a factor of 3, so 10 dp becomes 30 px.
     */
    fun dpToPx(dp: Float, context: Context): Float = if (dp < 0) {
        dp
    } else {
        dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun formatNumberWithArabicDigits(number: Double, digits: Int): String {
        // The US locale fixes the separators to a comma and a period before they are swapped.
        val numberFormat = NumberFormat.getNumberInstance(Locale.US)
        numberFormat.minimumFractionDigits = digits
        numberFormat.maximumFractionDigits = digits

        var formatted = numberFormat.format(number)

        val persian =
            charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹', '٬', '٫')
        val latin = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '.')

        // Swaps each Latin digit and separator for its counterpart at the same index. For example,
        // 1234.5 with 2 digits formats as "1,234.50" and becomes "۱٬۲۳۴٫۵۰".
        for (i in persian.indices) {
            formatted = formatted.replace(latin[i], persian[i])
        }

        return formatted
    }

    // Tries each landing config in turn until one opens
    fun openLandingUrls(context: Context, config: String) {
        try {
            // The map is eager, so every entry is parsed before any launch. A non-object entry
            // throws JSONException and nothing opens. The any call stops at the first launch that
            // returns true.
            JSONArray(config)
                .let { jsonArray -> (0 until jsonArray.length()).map { jsonArray.getJSONObject(it) } }
                .any { LandingUrlLauncher(it).launch(context) }
        } catch (e: JSONException) {
            AdLogger.logError("Cannot open landing url with config", e)
        }
    }

    fun readStreamToString(
        inputStream: InputStream,
    ): String = ByteArrayOutputStream()
        .apply {
            var read: Int
            val data = ByteArray(1024)
            // Copies up to 1024 bytes per read until end of stream. The stream is left open for
            // the caller to close.
            while (inputStream.read(data).also { read = it } != -1) {
                write(data, 0, read)
            }
        }
        .toString("UTF-8")
}
