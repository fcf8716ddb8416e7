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

// Paints cached room data into the screen state and prefetches category rooms on fast networks.
private fun markPaint(painted: AtomicBoolean, cacheShown: Boolean) {
    // compareAndSet lets only the first caller record first paint, so repeated or overlapping
    // paints report the metric once.
    if (painted.compareAndSet(false, true)) {
        RoomsSpeedMetrics.markHubFirstPaint(cacheShown)
    }
}

private fun paintFromCache(
    repository: SocialRepository,
    categories: MutableState<List<RoomCategoryDto>>,
    loading: MutableState<Boolean>,
    cacheShown: MutableState<Boolean>,
    empty: MutableState<Boolean>,
    painted: AtomicBoolean,
    favorites: MutableState<List<PublicRoomDto>>,
    quota: MutableState<RoomsHubQuotaDto?>,
    hubPremium: MutableState<Boolean>,
) {
    val cachedCats = repository.cachedRoomCategories()
    val cachedFav = repository.cachedRoomFavorites()
    val cachedQuota = repository.cachedHubQuota()
    if (!cachedCats.isNullOrEmpty()) {
        categories.value = cachedCats
        loading.value = false
        cacheShown.value = true
        empty.value = false
        markPaint(painted, cacheShown = true)
    } else {
        categories.value = ensureCategories(loading, emptyList())
        empty.value = categories.value.isEmpty()
        if (categories.value.isNotEmpty()) {
            empty.value = false
            markPaint(painted, cacheShown = true)
        }
    }
    if (!cachedFav.isNullOrEmpty()) favorites.value = cachedFav
    if (cachedQuota != null) {
        quota.value = cachedQuota
        // The premium flag can only be switched on here; a cached quota without premium never
        // clears a value that is already true.
        hubPremium.value = cachedQuota.isPremium == true || hubPremium.value
    }
}

private fun prefetchColdCategories(
    context: Context,
    categories: MutableState<List<RoomCategoryDto>>,
    repository: SocialRepository,
    scope: kotlinx.coroutines.CoroutineScope,
) {
    if (!isWifiOrEthernet(context)) return
    // Only the first two categories are considered, and skipped ones are not replaced, so this may
    // launch zero, one or two fetches.
    categories.value
        .take(2)
        .forEach { category ->
            val key = category.key
            // Virtual categories have no room list of their own to prefetch.
            if (key == null || key in listOf("for_you", "trending")) return@forEach
            // Categories that already have cached rooms are not fetched again.
            if (!repository.cachedCategoryRooms(key).isNullOrEmpty()) return@forEach
            scope.launch {
                // Failures are swallowed, so a failed prefetch never cancels the scope.
                runCatching {
                    repository.publicRooms(
                        category = key,
                        limit = 40,
                    )
                }
            }
        }
}
