/*
 * Robolectric unit tests that each exercise one SDK helper in isolation, from async futures and
 * retrying loaders to cookies, caches and impression caps. Each test builds its helpers from the
 * Robolectric application. The impression-cap test relies on what one instance persists being
 * visible to a new instance.
 */
package com.adivery.sdk

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import java.io.File
import java.net.HttpCookie
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdiveryRulesTest {

    @Test
    fun futureFailuresReachTheHandlersWithTheirCauseAndCanBeRecovered() {
        val failed = AdFuture.supplyAsync<String> { throw AdException("No fill") }
        val seen = CopyOnWriteArrayList<Throwable>()
        // Runnable::run executes the mapping step inline. The failure skips that step and reaches
        // onError.
        val recovered = failed.thenApplyAsync({ "$it!" }, Runnable::run)
            .onError { seen.add(it); null }
            .exceptionally { "recovered from ${it.cause!!.message}" }
        assertEquals("recovered from No fill", recovered.await())
        // The handlers receive a wrapper whose cause is the thrown exception and whose message is
        // the cause's message.
        assertTrue(seen.single().cause is AdException)
        assertEquals("No fill", seen.single().message)
        // all waits for every future, and its failure is the first one's.
        val slow = AdFuture.supplyAsync { Thread.sleep(100); 1 }
        val error = runCatching { AdFuture.all(slow, failed).await() }.exceptionOrNull()
        assertTrue(error?.cause is AdException)
        // The slow future still finishes with its own value, even though the group failed.
        assertEquals(1, slow.await())
    }

    @Test
    fun aLoadThatFailsForGoodStopsWhileOtherFailuresRetry() {
        class Loader(private val error: Exception) : RetryableLoader<String, android.content.Context>() {
            var loads = 0
            val errors = CopyOnWriteArrayList<String>()
            override fun canLoad() = false
            override fun show(activity: android.content.Context, closeCallback: (() -> Unit)?) {}
            override fun notifyError(error: String) { errors.add(error) }
            /**
             * Every load counts itself and then fails with the loader's exception.
             */
            override fun buildLoad(): AdFuture<Void?> = AdFuture.of { loads++; throw error }
            override fun prepare(): AdFuture<Void?> = AdFuture.of { }
        }
        val unsupported = Loader(AdArgumentException("ADIVERY adapter does not support banner"))
        unsupported.loadWithRetry()
        assertEquals(1, unsupported.loads)
        // An argument error is final: there is one load, and afterwards the loader is no longer
        // active.
        assertFalse(unsupported.active)

        val network = Loader(SdkException("Network error"))
        network.loadWithRetry()
        assertTrue(network.active)
        // The retry is posted to the main looper, so it runs only when this line idles that
        // looper.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(2, network.loads)
    }

    @Test
    fun aBannerRaceFailsOnlyOnceEveryNetworkHasFailed() {
        val heard = CopyOnWriteArrayList<String>()
        val group = CallbackGroup()
        val delegate = object : AdListenerAdapter() {
            override fun onAdLoadFailed(reason: String) { heard.add(reason) }
            override fun onAdShowFailed(reason: String) { heard.add(reason) }
        }
        val first = group.wrapCallback(delegate, "ADIVERY")
        val second = group.wrapCallback(delegate, "UNITYADS")
        first.onAdLoadFailed("ADIVERY: no fill")
        // The first network's failure is held back while another network in the group is still
        // racing.
        assertTrue(heard.isEmpty())
        second.onAdLoadFailed("UNITYADS: no fill")
        // Once every wrapped network has failed, only the last reason is passed on.
        assertEquals(listOf("UNITYADS: no fill"), heard)
        // A show failure of the only network in a group reaches the delegate.
        CallbackGroup().wrapCallback(delegate, "ADIVERY").onAdShowFailed("ADIVERY: cannot show")
        assertEquals(listOf("UNITYADS: no fill", "ADIVERY: cannot show"), heard)
    }

    @Test
    fun aCookieSetForAUrlWithoutPathReturnsOnItsPaths() {
        val store = PersistentCookieStore(RuntimeEnvironment.getApplication())
        store.add(URI("http://ads.example"), HttpCookie("visitor", "1"))
        // A cookie stored for a URL with no path is returned for a path under the same host.
        assertEquals(listOf("visitor"), store.get(URI("http://ads.example/track")).map { it.name })
    }

    @Test
    fun aMediaContainerHiddenForAMissingImageShowsTheNextOne() {
        val container = object : AdMediaContainer(RuntimeEnvironment.getApplication()) {}
        // A null drawable hides the container, so the next real image must make it visible again.
        container.addImageView(null)
        container.addImageView(ColorDrawable(Color.GRAY))
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun diskCacheEvictsTheLeastRecentlyUsedAndDropsAbortedEdits() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "disk-cache-test")
        // Two 6-byte entries don't fit together, so storing the second one evicts an entry.
        val cache = DiskCache.open(dir, 1, 1, 10)
        fun put(key: String, bytes: Int) = cache.edit(key)!!.run {
            // Writes value index 0, which is stored as the file <key>.0.
            newOutputStream(0).use { it.write(ByteArray(bytes)) }
            commit()
        }
        put("old", 6)
        // Backdating its file makes old the least recently used entry.
        File(dir, "old.0").setLastModified(System.currentTimeMillis() - 60_000)
        put("new", 6)
        assertNull(cache.get("old"))
        assertEquals(6, cache.get("new")!!.getInputStream(0).use { it.readBytes().size })

        cache.edit("aborted")!!.run {
            newOutputStream(0).use { it.write(1) }
            abort()
        }
        assertNull(cache.get("aborted"))
        // The aborted edit leaves no file behind, and the evicted entry's file is gone.
        assertEquals(listOf("new.0"), dir.list()!!.toList())
    }

    @Test
    fun impressionCapsHoldAcrossRestartsAndSpareUncappedPlacements() {
        // The cap allows two impressions of this placement per period; other placements have no
        // cap.
        val caps = JSONArray().put(JSONObject().put("placement_id", "capped").put("count", 2).put("period", 3600))
        val first = ImpressionCap(RuntimeEnvironment.getApplication()).apply { load(caps) }
        first.recordImpression("capped")
        assertTrue(first.canShow("capped"))
        first.recordImpression("capped")
        first.recordImpression("free")
        // The second impression reaches the cap, while the uncapped placement is not affected.
        assertFalse(first.canShow("capped"))
        assertTrue(first.canShow("free"))
        // A new instance loads the counts that the first instance stored.
        val restarted = ImpressionCap(RuntimeEnvironment.getApplication()).apply { load(caps) }
        assertFalse(restarted.canShow("capped"))
    }
}
