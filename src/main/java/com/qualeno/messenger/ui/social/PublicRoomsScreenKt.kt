package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.RoomsSpeedMetrics
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// Reloads the Rooms hub: paints cached data first, keeps a fresh cache unless forced, and falls back
// to the inbox call and then to plain categories when the catalog sync fails.
private fun PublicRoomsScreen_reload(
repository: SocialRepository,
scope: CoroutineScope,
reloading: MutableState<Boolean>,
categories: MutableState<List<RoomCategoryDto>>,
usingFallbackCategories: MutableState<Boolean>,
showingSaved: MutableState<Boolean>,
loading: MutableState<Boolean>,
firstPaintLogged: AtomicBoolean,
favorites: MutableState<List<PublicRoomDto>>,
hubQuota: MutableState<RoomsHubQuotaDto?>,
isPremium: MutableState<Boolean>,
refreshing: MutableState<Boolean>,
errorText: MutableState<String?>,
context: Context,
roomsUnreadTotal: MutableState<Int>,
premiumPass: MutableState<PublicRoomDto?>,
force: Boolean,
) {
    // Merges hub metadata without wiping good state. Empty live categories keep the current list.
    // Null or empty live favorites fall back to cached favorites. Quota falls back from live to
    // cached to current. Premium can only switch on here, never off.
    fun applyHubMeta(
        liveCategories: List<RoomCategoryDto>,
        liveFavorites: List<PublicRoomDto>?,
        liveQuota: RoomsHubQuotaDto?,
        liveUnread: Int?,
        livePremium: Boolean?,
    ) {
        if (liveCategories.isNotEmpty()) {
            var merged = PublicRoomsScreen_ensureCategories(usingFallbackCategories, liveCategories)
            categories.value = merged
        }
        if (!liveFavorites.isNullOrEmpty()) {
            favorites.value = liveFavorites
        } else {
            val cachedFav = repository.cachedRoomFavorites().orEmpty()
            if (cachedFav.isNotEmpty()) favorites.value = cachedFav
        }
        var nextQuota = liveQuota ?: (repository.cachedHubQuota() ?: hubQuota.value)
        hubQuota.value = nextQuota
        if (liveUnread != null) roomsUnreadTotal.value = liveUnread
        // Any true source wins and a true current value is kept. A reload never revokes premium on
        // screen.
        isPremium.value = livePremium == true || hubQuota.value?.isPremium == true || isPremium.value
    }

    reloading.value = false
    if (categories.value.isEmpty()) {
        PublicRoomsScreen_paintFromCache(repository, categories, usingFallbackCategories, showingSaved, loading, firstPaintLogged, favorites, hubQuota, isPremium)
    }
    // Captured after the cache paint and before any network call. Phase 2 failure uses it to
    // decide whether saved Rooms can stay on screen.
    val hadUsableCategories = categories.value.isNotEmpty()

    // Fresh cache: keep it on screen and only sync the catalog in the background.
    if (!force && repository.isHubCacheFresh() && categories.value.isNotEmpty()) {
        loading.value = false
        refreshing.value = false
        showingSaved.value = true
        errorText.value = null
        // A missing cache age is reported as 0.
        RoomsSpeedMetrics.hubSyncSkipped(repository.hubCacheAgeMs() ?: 0L, 600_000L)
        PublicRoomsScreen_prefetchColdCategories(context, categories, repository, scope)
        // Catalog sync runs in the background with a 60 s cap. Its failure is ignored, so the
        // fresh cache stays as shown.
        scope.launch {
            runCatching {
                withTimeout(60_000L) {
                    PublicRoomsScreen_syncInboxFromPrimary(repository)
                }
            }
        }
        return
    }

    if (categories.value.isNotEmpty()) {
        loading.value = false
        refreshing.value = true
    } else {
        loading.value = true
    }
    // A non-forced reload keeps the previous error text until a phase below replaces or clears it.
    if (force) errorText.value = null

    scope.launch {
        // A forced reload retries harder and waits longer: 12 attempts and 45 s, against 2
        // attempts and 18 s.
        val maxAttempts = if (force) 12 else 2
        var sawFirstPaint = false
        var hasMoreCatalog = false

        // Phase 1: catalog sync.
        val phase1 = runCatching {
            // A timeout throws inside runCatching, so it is reported as failure and leads to phase
            // 2.
            withTimeout(if (force) 45_000L else 18_000L) {
                PublicRoomsScreen_syncInboxFromPrimary(
                    repository,
                    maxAttempts = maxAttempts,
                    resetBudgetIfExpired = true,
                )
            }
        }
        phase1.onSuccess { result ->
            sawFirstPaint = true
            // More catalog counts only when the server did not report the data as unchanged.
            hasMoreCatalog = result.hasMore == true && result.unchanged != true
            val meta = result.hubMeta
            val firstSync = meta?.categories ?: emptyList()
            // An empty category list from the sync falls back to the cached categories, so a good
            // screen is not emptied.
            val categoriesForFirstSync = if (firstSync.isNotEmpty()) {
                firstSync
            } else {
                repository.cachedRoomCategories().orEmpty()
            }
            applyHubMeta(
                liveCategories = categoriesForFirstSync,
                liveFavorites = meta?.favorites,
                liveQuota = meta?.hubQuota,
                liveUnread = meta?.roomsUnreadTotal,
                livePremium = meta?.isPremium,
            )
            showingSaved.value = false
            // Soft-error and default-category messages appear only on a forced reload. Otherwise
            // the error is cleared once categories exist.
            if (result.softError == true && force) {
                errorText.value = result.message ?: "Rooms temporarily limited. Tap Retry."
                RoomsSpeedMetrics.softError(errorText.value)
            } else if (usingFallbackCategories.value && force) {
                errorText.value =
                    "Rooms syncing — showing default categories. Tap Retry for live rooms."
            } else if (categories.value.isNotEmpty()) {
                errorText.value = null
            }
            PublicRoomsScreen_markPaint(firstPaintLogged, false)
            PublicRoomsScreen_prefetchColdCategories(context, categories, repository, scope)
        }

        // Phase 2: inbox call, then plain categories, when the catalog sync failed.
        if (!sawFirstPaint) {
            val secondPaint = runCatching {
                withTimeout(if (force) 30_000L else 16_000L) {
                    PublicRoomsScreen_syncRoomsInboxFallback(repository, resetBudgetIfExpired = force)
                }
            }
            secondPaint.onSuccess { inbox ->
                applyHubMeta(
                    liveCategories = inbox.categories,
                    liveFavorites = inbox.favorites.takeIf { it.isNotEmpty() },
                    liveQuota = inbox.hubQuota,
                    liveUnread = inbox.roomsUnreadTotal,
                    livePremium = inbox.isPremium,
                )
                // The inbox returned no categories, so the plain categories call fills them. A
                // failure of that call is ignored.
                if (inbox.categories.isEmpty()) {
                    runCatching { repository.roomCategories() }.onSuccess { fast ->
                        categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, fast.categories)
                        isPremium.value = fast.isPremium == true || isPremium.value
                        hubQuota.value = fast.hubQuota ?: hubQuota.value
                        roomsUnreadTotal.value = fast.roomsUnreadTotal ?: roomsUnreadTotal.value
                    }
                }
                premiumPass.value = inbox.premiumPass ?: premiumPass.value
                showingSaved.value = false
                if (inbox.softError == true && force) {
                    errorText.value = inbox.message ?: "Rooms temporarily limited. Tap Retry."
                    RoomsSpeedMetrics.softError(errorText.value)
                } else if (usingFallbackCategories.value && force) {
                    errorText.value =
                        "Rooms syncing — showing default categories. Tap Retry for live rooms."
                } else if (categories.value.isNotEmpty()) {
                    errorText.value = null
                }
                PublicRoomsScreen_markPaint(firstPaintLogged, false)
                PublicRoomsScreen_prefetchColdCategories(context, categories, repository, scope)
            }
            secondPaint.onFailure { e ->
                if (hadUsableCategories || categories.value.isNotEmpty()) {
                    showingSaved.value = true
                    if (force) {
                        errorText.value = "You're offline or Rooms hiccuped — showing saved Rooms. Tap Retry."
                        RoomsSpeedMetrics.softError(errorText.value)
                    } else {
                        errorText.value = null
                    }
                    categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, categories.value)
                    PublicRoomsScreen_markPaint(firstPaintLogged, true)
                    return@onFailure
                }
                runCatching { repository.roomCategories() }.onSuccess { fast ->
                    if (fast.categories.isNotEmpty()) {
                        categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, fast.categories)
                        isPremium.value = fast.isPremium == true || isPremium.value
                        hubQuota.value = fast.hubQuota ?: hubQuota.value
                        showingSaved.value = false
                        errorText.value = if (force) "Couldn't refresh all Rooms data. Tap a category or Retry." else null
                        PublicRoomsScreen_markPaint(firstPaintLogged, false)
                    } else {
                        errorText.value = roomsFriendlyError(e)
                        RoomsSpeedMetrics.softError(errorText.value)
                        categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, categories.value)
                        PublicRoomsScreen_markPaint(firstPaintLogged, false)
                    }
                }.onFailure { categoriesError ->
                    errorText.value = roomsFriendlyError(categoriesError)
                    RoomsSpeedMetrics.softError(errorText.value)
                    categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, categories.value)
                    PublicRoomsScreen_markPaint(firstPaintLogged, false)
                }
            }
        }

        // Runs after every path, including both phases failing.
        if (categories.value.isEmpty()) {
            categories.value = PublicRoomsScreen_ensureCategories(usingFallbackCategories, emptyList())
        }
        // Both spinners clear whatever the outcome.
        loading.value = false
        refreshing.value = false

        // Background sync runs only after phase 1 succeeded. On a forced reload it also needs more
        // catalog to remain.
        if (sawFirstPaint && (hasMoreCatalog || !force)) {
            scope.launch {
                PublicRoomsScreen_syncRoomsInboxBackground(repository)
            }
        }
    }
}
