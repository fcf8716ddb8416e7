/*
 * Drives the public Rooms hub screen through functions that write results into Compose
 * MutableState holders passed in by the caller, so the UI sees results only through those states.
 * A reload paints cached data first. It then either keeps a fresh cache and syncs in the
 * background, or runs a catalog sync, then an inbox call, then a plain categories call, each later
 * step only when the earlier one failed or came back empty. Opening a room goes from openRoom to
 * proceedJoin to a join call. handleJoinGateError maps a failed join back into the same age and
 * rules dialog states that openRoom sets. proceedJoin uses openingKey to block a second join while
 * one is in flight.
 */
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
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.util.AppPermissions

// Reloads the Rooms hub: paints cached data first, keeps a fresh cache unless forced, and falls back
// to the inbox call and then to plain categories when the catalog sync fails.
internal fun PublicRoomsScreen_reload(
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
    // Writes one hub answer into the screen state without erasing what is already shown. Empty
    // categories or favourites leave the current values in place. Favourites fall back to the
    // repository cache, and the quota falls back to the cache and then to the current value.
    // isPremium is sticky: with livePremium false, no premium flag on the quota, and isPremium
    // already true, it stays true.
    fun applyHubMeta(
        liveCategories: List<RoomCategoryDto>,
        liveFavorites: List<PublicRoomDto>?,
        liveQuota: RoomsHubQuotaDto?,
        liveUnread: Int?,
        livePremium: Boolean?,
    ) {
        if (liveCategories.isNotEmpty()) {
            var merged = ensureCategories(usingFallbackCategories, liveCategories)
            categories.value = merged
        }
        if (!liveFavorites.isNullOrEmpty()) {
            favorites.value = liveFavorites
        } else {
            val cachedFav = repository.cachedRoomFavorites().orEmpty()
            if (cachedFav.isNotEmpty()) favorites.value = cachedFav
        }
        // The priority is live quota, then cached quota, then the quota already on screen, so a
        // missing quota never clears one that is showing.
        var nextQuota = liveQuota ?: (repository.cachedHubQuota() ?: hubQuota.value)
        hubQuota.value = nextQuota
        if (liveUnread != null) roomsUnreadTotal.value = liveUnread
        // This reads hubQuota.value after the assignment above, so the quota just chosen counts
        // toward premium.
        isPremium.value = livePremium == true || hubQuota.value?.isPremium == true || isPremium.value
    }

    reloading.value = false
    // The cache is painted only when nothing is on screen yet, so an existing list is not replaced
    // by saved data before the network answers.
    if (categories.value.isEmpty()) {
        paintFromCache(repository, categories, usingFallbackCategories, showingSaved, loading, firstPaintLogged, favorites, hubQuota, isPremium)
    }
    // Captured before any network phase, so the failure path in phase 2 still knows the screen had
    // categories when this reload began.
    val hadUsableCategories = categories.value.isNotEmpty()

    // Fresh cache: keep it on screen and only sync the catalog in the background.
    if (!force && repository.isHubCacheFresh() && categories.value.isNotEmpty()) {
        loading.value = false
        refreshing.value = false
        showingSaved.value = true
        errorText.value = null
        RoomsSpeedMetrics.hubSyncSkipped(repository.hubCacheAgeMs() ?: 0L, 600_000L)
        prefetchColdCategories(context, categories, repository, scope)
        scope.launch {
            runCatching {
                withTimeout(60_000L) {
                    syncInboxFromPrimary(repository)
                }
            }.onSuccess { premiumPass.value = premiumPassOf(repository) ?: premiumPass.value }
        }
        return
    }

    // With categories already shown, the refreshing indicator is used instead of the full loading
    // state.
    if (categories.value.isNotEmpty()) {
        loading.value = false
        refreshing.value = true
    } else {
        loading.value = true
    }
    // Only a forced reload clears the old error up front; otherwise it stays until a phase decides
    // what to show.
    if (force) errorText.value = null

    scope.launch {
        // withTimeout wraps the whole retry loop, so the timeout bounds all attempts together. A
        // forced reload gets 12 attempts inside 45 s; a normal one gets 2 inside 18 s.
        val maxAttempts = if (force) 12 else 2
        var sawFirstPaint = false
        var hasMoreCatalog = false
        // The pass is not in the sync: asked beside it, and set before the live categories show.
        val passCall = async { premiumPassOf(repository) }

        // Phase 1: catalog sync.
        val phase1 = runCatching {
            // An expired timeout throws inside runCatching and becomes a failed phase1, which
            // sends control into phase 2.
            withTimeout(if (force) 45_000L else 18_000L) {
                syncInboxFromPrimary(
                    repository,
                    maxAttempts = maxAttempts,
                    resetBudgetIfExpired = true,
                )
            }
        }
        phase1.onSuccess { result ->
            premiumPass.value = passCall.await() ?: premiumPass.value
            sawFirstPaint = true
            // A full page that the server marks unchanged does not count as more catalog. This
            // flag decides the background drain at the end.
            hasMoreCatalog = result.hasMore == true && result.unchanged != true
            val meta = result.hubMeta
            val firstSync = meta?.categories ?: emptyList()
            // When the sync carries no categories, the cached ones are used. If both are empty,
            // applyHubMeta leaves the current list alone.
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
            // Messages are chosen in this order: a soft error, then the default-categories notice,
            // both shown only on a forced reload. Otherwise the error is cleared, but only if
            // categories exist. A normal reload that ends with no categories keeps any earlier
            // error.
            if (result.softError == true && force) {
                errorText.value = result.message ?: "Rooms temporarily limited. Tap Retry."
                RoomsSpeedMetrics.softError(errorText.value)
            } else if (usingFallbackCategories.value && force) {
                errorText.value =
                    "Rooms syncing — showing default categories. Tap Retry for live rooms."
            } else if (categories.value.isNotEmpty()) {
                errorText.value = null
            }
            markPaint(firstPaintLogged, false)
            prefetchColdCategories(context, categories, repository, scope)
        }

        // Phase 2: inbox call, then plain categories, when the catalog sync failed.
        if (!sawFirstPaint) {
            val secondPaint = runCatching {
                withTimeout(if (force) 30_000L else 16_000L) {
                    syncRoomsInboxFallback(repository, resetBudgetIfExpired = force)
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
                // The inbox answered but without categories, so the plain categories call is
                // tried. Its failure is ignored, and the categories set by applyHubMeta stay.
                if (inbox.categories.isEmpty()) {
                    runCatching { repository.roomCategories() }.onSuccess { fast ->
                        categories.value = ensureCategories(usingFallbackCategories, fast.categories)
                        isPremium.value = fast.isPremium == true || isPremium.value
                        hubQuota.value = fast.hubQuota ?: hubQuota.value
                        roomsUnreadTotal.value = fast.roomsUnreadTotal ?: roomsUnreadTotal.value
                    }
                }
                // The inbox answer carries its own pass, so no separate pass call is needed on
                // this path.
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
                markPaint(firstPaintLogged, false)
                prefetchColdCategories(context, categories, repository, scope)
            }
            // Both the sync and the inbox call failed. If categories were shown before or are
            // shown now, they stay on screen as saved data. The return skips the categories call
            // below.
            secondPaint.onFailure { e ->
                if (hadUsableCategories || categories.value.isNotEmpty()) {
                    showingSaved.value = true
                    if (force) {
                        errorText.value = "You're offline or Rooms hiccuped — showing saved Rooms. Tap Retry."
                        RoomsSpeedMetrics.softError(errorText.value)
                    } else {
                        errorText.value = null
                    }
                    categories.value = ensureCategories(usingFallbackCategories, categories.value)
                    // true here, unlike every other markPaint call, which passes false.
                    markPaint(firstPaintLogged, true)
                    return@onFailure
                }
                // Nothing to show: the plain categories call is the last try. Non-empty results
                // are used. An empty result shows the inbox failure e, and a throw shows its own
                // error.
                runCatching { repository.roomCategories() }.onSuccess { fast ->
                    if (fast.categories.isNotEmpty()) {
                        categories.value = ensureCategories(usingFallbackCategories, fast.categories)
                        isPremium.value = fast.isPremium == true || isPremium.value
                        hubQuota.value = fast.hubQuota ?: hubQuota.value
                        showingSaved.value = false
                        errorText.value = if (force) "Couldn't refresh all Rooms data. Tap a category or Retry." else null
                        markPaint(firstPaintLogged, false)
                    } else {
                        errorText.value = roomsFriendlyError(e)
                        RoomsSpeedMetrics.softError(errorText.value)
                        categories.value = ensureCategories(usingFallbackCategories, categories.value)
                        markPaint(firstPaintLogged, false)
                    }
                }.onFailure { categoriesError ->
                    errorText.value = roomsFriendlyError(categoriesError)
                    RoomsSpeedMetrics.softError(errorText.value)
                    categories.value = ensureCategories(usingFallbackCategories, categories.value)
                    markPaint(firstPaintLogged, false)
                }
            }
        }

        // Reached only when every path above left the list empty; ensureCategories on an empty
        // list then supplies what is shown.
        if (categories.value.isEmpty()) {
            categories.value = ensureCategories(usingFallbackCategories, emptyList())
        }
        // Both indicators are cleared at the end whichever phase succeeded, including when all of
        // them failed.
        loading.value = false
        refreshing.value = false

        // The drain runs only after phase 1 succeeded. A forced reload with hasMore true and
        // unchanged false drains. A forced reload with hasMore false does not. A normal reload
        // always drains after phase 1 succeeds.
        if (sawFirstPaint && (hasMoreCatalog || !force)) {
            scope.launch {
                syncRoomsInboxBackground(repository)
            }
        }
    }
}

// Catalog sync from the primary rooms endpoint; retried up to maxAttempts times.
private suspend fun syncInboxFromPrimary(
    repository: SocialRepository,
    maxAttempts: Int = 1,
    resetBudgetIfExpired: Boolean = false,
): com.qualeno.messenger.data.api.RoomsCatalogSyncResponse {
    var last: Throwable? = null
    // coerceAtLeast makes a zero or negative count still try once. Attempts follow each other with
    // no delay, and the first success returns at once.
    repeat(maxAttempts.coerceAtLeast(1)) {
        try {
            return repository.syncRoomsCatalog()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            last = e
        }
    }
    // Reached only after every attempt failed, so last holds the final attempt's exception.
    throw last ?: IllegalStateException("Rooms sync failed")
}

// The Premium Page Pass, as the public-rooms answer sends it; null when the call fails.
private suspend fun premiumPassOf(repository: SocialRepository): PublicRoomDto? =
    runCatching { repository.publicRooms().premiumPass }.getOrNull()

// The rooms hub call (categories, favourites, quota and unread totals in one answer).
private suspend fun syncRoomsInboxFallback(
    repository: SocialRepository,
    resetBudgetIfExpired: Boolean = false,
): com.qualeno.messenger.data.api.PublicRoomsResponse =
    repository.publicRooms(includeTrending = true, includeUnread = true)

// Drains the remaining catalog pages in the background; failures are ignored.
private suspend fun syncRoomsInboxBackground(repository: SocialRepository) {
    // The result is discarded; callers launch this and never read it.
    runCatching { repository.syncRoomsCatalog(drainPages = true) }
}

// Maps a failed join to the matching gate (rules or age dialog) or to an error message.
internal fun handleJoinGateError(
    error: MutableState<String?>,
    ackedRoomUuids: MutableState<Set<String>>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    showRules: MutableState<Boolean>,
    ageConfirmedLocal: MutableState<Boolean>,
    room: PublicRoomDto,
    e: Throwable,
) {
    // The checks are case-insensitive and their order decides the branch. "frozen" wins over
    // everything. Any text containing "rules" goes to the rules branch before the age checks, so a
    // message naming both age and rules opens the rules dialog.
    val msg = ApiError.message(e)
    when {
        msg.contains("frozen", true) -> {
            error.value = "This room is temporarily frozen for safety review."
        }
        msg.contains("rules", true) || msg.contains("requires_rules", true) -> {
            // The rules were already acknowledged locally and the join still failed, so an error
            // is shown instead of the rules dialog again.
            if (roomRulesAckedLocal(ackedRoomUuids, room)) {
                error.value = "Couldn\u2019t join after rules \u2014 tap the room again."
            } else {
                pendingRoom.value = room
                // Only one dialog is shown at a time, so the age dialog is closed while rules
                // show.
                showAge.value = false
                showRules.value = true
            }
        }
        msg.contains("Confirm you are 18+", true) ||
            msg.contains("requires_age_confirm", true) ||
            (msg.contains("age", true) && msg.contains("confirm", true) && !msg.contains("rules", true)) -> {
            // The age dialog opens only when neither the local flag nor the room says confirmed.
            // Rooms passed by openRoom after the age gate carry ageConfirmed = true, so they land
            // in the else branch.
            if (!ageConfirmedLocal.value && room.ageConfirmed != true) {
                pendingRoom.value = room
                showAge.value = true
            } else {
                error.value = "Couldn\u2019t join after age confirm \u2014 tap the room again."
            }
        }
        // Premium and membership refusals are shown as the server's own text.
        msg.contains("Premium", true) || msg.contains("Membership", true) -> {
            error.value = msg
        }
        else -> {
            error.value = roomsFriendlyError(e)
        }
    }
}

/**
 * Asks for the microphone first, then ignores rooms without a uuid and taps made while a join is
 * in flight. An already joined room with a known conversation just opens. A room with a known
 * conversation but not joined opens at once and joins in the background. An unknown conversation
 * is opened only after the join answers. Join failures go to handleJoinGateError.
 */
internal fun proceedJoin(
    context: Context,
    scope: CoroutineScope,
    pendingRoomLocal: MutableState<PublicRoomDto?>,
    showAudioPermission: MutableState<Boolean>,
    openingKey: MutableState<String?>,
    error: MutableState<String?>,
    onOpenChat: (String, String, String) -> Unit,
    social: SocialRepository,
    ackedRoomUuids: MutableState<Set<String>>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    showRules: MutableState<Boolean>,
    ageConfirmedLocal: MutableState<Boolean>,
    room: PublicRoomDto,
) {
    // Rooms are audio rooms, so the microphone permission is asked for first.
    if (!AppPermissions.has(context, "android.permission.RECORD_AUDIO")) {
        pendingRoomLocal.value = room
        showAudioPermission.value = true
        return
    }
    val uuid = room.uuid ?: return
    // A non-null openingKey means a join is running, so further taps do nothing.
    if (openingKey.value != null) return
    error.value = null
    val conversationUuid = room.conversationUuid
    val title = room.title ?: "Room"
    if (!conversationUuid.isNullOrBlank() && room.joined == true) {
        openConversation(onOpenChat, conversationUuid, title)
        return
    }
    if (!conversationUuid.isNullOrBlank()) {
        // The conversation is known already: open it right away and join in the background.
        openConversation(onOpenChat, conversationUuid, title)
        // openingKey is set after the chat opens. A join failure can still raise a gate dialog or
        // error over the opened chat.
        openingKey.value = uuid
        scope.launch {
            runCatching {
                val slug = room.slug
                if (!slug.isNullOrBlank()) {
                    social.joinPublicRoomBySlug(slug)
                } else {
                    social.joinPublicRoom(uuid)
                }
            }.onFailure {
                handleJoinGateError(error, ackedRoomUuids, pendingRoom, showAge, showRules, ageConfirmedLocal, room, it)
            }
            // runCatching catches the join failure, so this line always runs and the key is
            // released.
            openingKey.value = null
        }
        return
    }
    openingKey.value = uuid
    scope.launch {
        runCatching {
            val slug = room.slug
            if (!slug.isNullOrBlank()) {
                social.joinPublicRoomBySlug(slug)
            } else {
                social.joinPublicRoom(uuid)
            }
        }.onSuccess { conversation ->
            openConversation(onOpenChat, conversation.uuid, conversation.title ?: title)
        }.onFailure {
            handleJoinGateError(error, ackedRoomUuids, pendingRoom, showAge, showRules, ageConfirmedLocal, room, it)
        }
        // Cleared after success or failure alike, since runCatching never lets the join exception
        // escape.
        openingKey.value = null
    }
}

/**
 * Runs the gates in order: frozen rooms are refused, then the age gate, then the rules gate, then
 * proceedJoin. An adult room not yet confirmed opens the age dialog. Once confirmed, it still
 * needs the rules dialog until rules are acknowledged locally, even when requiresRulesAck is
 * false.
 */
internal fun openRoom(
    error: MutableState<String?>,
    ageConfirmedLocal: MutableState<Boolean>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    ackedRoomUuids: MutableState<Set<String>>,
    showRules: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    pendingRoomLocal: MutableState<PublicRoomDto?>,
    showAudioPermission: MutableState<Boolean>,
    openingKey: MutableState<String?>,
    onOpenChat: (String, String, String) -> Unit,
    social: SocialRepository,
    room: PublicRoomDto,
) {
    if (room.isFrozen == true) {
        error.value = "This room is temporarily frozen for safety review."
        return
    }
    if (roomNeedsAdult(room) && room.ageConfirmed != true && !ageConfirmedLocal.value) {
        pendingRoom.value = room
        showAge.value = true
        return
    }
    // roomNeedsAdult on its own is enough to require the rules acknowledgement.
    if (!roomRulesAckedLocal(ackedRoomUuids, room) && (room.requiresRulesAck == true || roomNeedsAdult(room))) {
        pendingRoom.value = room
        showRules.value = true
    } else {
        // An adult room, already past the age gate, is passed with ageConfirmed = true, so a later
        // age error from the join shows a message rather than the age dialog again.
        proceedJoin(
            context, scope, pendingRoomLocal, showAudioPermission,
            openingKey, error, onOpenChat, social,
            ackedRoomUuids, pendingRoom, showAge, showRules,
            ageConfirmedLocal,
            if (roomNeedsAdult(room)) room.copy(ageConfirmed = true) else room
        )
    }
}
