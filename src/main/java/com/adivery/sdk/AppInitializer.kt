/*
 * Runs the app install step and then a placement fetch as one chain of futures on a shared
 * BackoffExecutor, and keeps a count of failed fetches. loadPlacementAsync first runs
 * AppInstaller.install through initializeAsync. Only once that stage completes does it fetch the
 * ad response, on the same executor. Each successful fetch resets the failure count to zero. Each
 * failed fetch raises the count and rethrows, so the returned future fails too.
 */
package com.adivery.sdk

import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

object AppInitializer {

    var failureCount = 0
        private set
    val executorQueue = LinkedBlockingQueue<Runnable>()
    private val executor = BackoffExecutor()

    /**
     * Guards failureCount for the reset and increment below.
     */
    val lock = ReentrantLock()

    fun resetFailureCount() {
        synchronized(lock) {
            failureCount = 0
        }
    }

    fun incrementFailureCount() {
        synchronized(lock) {
            // The count stops growing at the cap: from 7 it becomes 8, and later failures leave it
            // at 8.
            failureCount = minOf(failureCount + 1, 8)
        }
    }

    fun initializeAsync(context: Context, appId: String, adivery: AdiverySdk): AdFuture<Void?> {
        return AdFuture.runAsync({runInstall(context, appId)}, executor)
    }

    private fun runInstall(context: Context, appId: String) {
        AppInstaller (context, appId).install()
    }

    fun loadPlacementAsync(
        context: Context, adivery: AdiverySdk, placementId: String, placementType: String, count: Int
    ): AdFuture<AdRequest.AdResponse> {
        return initializeAsync(context, adivery.appId ?: "", adivery).thenApplyAsync({
            loadPlacementSync(context, placementType, placementId, adivery, count, it)
        }, executor)
    }

    private fun loadPlacementSync(
        context: Context, placementType: String, placementId: String, adivery: AdiverySdk, count: Int, void: Void?
    ): AdRequest.AdResponse {
        try {
            val response = AdRequest(
                context, placementType, placementId, adivery.userId, count
            ).fetch()
            resetFailureCount()
            return response
        } catch (e: Exception) {
            incrementFailureCount()
            throw e
        }
    }

}
