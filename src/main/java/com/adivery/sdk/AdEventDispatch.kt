/*
 * Routes placement events to listeners in two ways. The HashMap helpers look up the single
 * listener registered under the placement id and do nothing when there is none. The Set helpers
 * call every listener in the set with the same id and arguments. Each helper maps one event to the
 * matching PlacementStateListener method.
 */
package com.adivery.sdk

/**
 * A missing key yields null, so the safe call skips the event instead of throwing.
 */
internal fun HashMap<String, PlacementStateListener>.dispatchInterstitialClicked(placementId: String) {
    this[placementId]?.onInterstitialAdClicked(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchInterstitialClosed(placementId: String) {
    this[placementId]?.onInterstitialAdClosed(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchInterstitialLoaded(placementId: String) {
    this[placementId]?.onInterstitialAdLoaded(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchInterstitialShown(placementId: String) {
    this[placementId]?.onInterstitialAdShown(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchRewardedClicked(placementId: String) {
    this[placementId]?.onRewardedAdClicked(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchRewardedLoaded(placementId: String) {
    this[placementId]?.onRewardedAdLoaded(placementId)
}

internal fun HashMap<String, PlacementStateListener>.dispatchRewardedShown(placementId: String) {
    this[placementId]?.onRewardedAdShown(placementId)
}

/**
 * The completed flag is passed through unchanged, so the listener can tell a finished rewarded
 * view from an early close.
 */
internal fun HashMap<String, PlacementStateListener>.dispatchRewardedClosed(placementId: String, completed: Boolean) {
    this[placementId]?.onRewardedAdClosed(placementId, completed)
}

/**
 * Log reasons go only to this placement's listener, not to listeners of other placements.
 */
internal fun HashMap<String, PlacementStateListener>.dispatchLog(placementId: String, reason: String) {
    this[placementId]?.log(placementId, reason)
}

// Set-based broadcast

internal fun Set<PlacementStateListener>.broadcastInterstitialClicked(placementId: String) {
    // Listeners are called in the set's iteration order, and an exception from one stops the
    // remaining ones from being called.
    forEach { it.onInterstitialAdClicked(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastInterstitialClosed(placementId: String) {
    forEach { it.onInterstitialAdClosed(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastInterstitialLoaded(placementId: String) {
    forEach { it.onInterstitialAdLoaded(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastInterstitialShown(placementId: String) {
    forEach { it.onInterstitialAdShown(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastRewardedClicked(placementId: String) {
    forEach { it.onRewardedAdClicked(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastRewardedLoaded(placementId: String) {
    forEach { it.onRewardedAdLoaded(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastRewardedShown(placementId: String) {
    forEach { it.onRewardedAdShown(placementId) }
}

internal fun Set<PlacementStateListener>.broadcastRewardedClosed(placementId: String, completed: Boolean) {
    forEach { it.onRewardedAdClosed(placementId, completed) }
}

internal fun Set<PlacementStateListener>.broadcastLog(placementId: String, reason: String) {
    // With an empty set, this and every other broadcast does nothing.
    forEach { it.log(placementId, reason) }
}
