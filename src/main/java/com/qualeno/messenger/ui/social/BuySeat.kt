/*
 * Buys a room seat for the selected duration, then updates screen state to match the result. On
 * success it marks the user premium, closes the paywall and reloads the hub through
 * PublicRoomsScreen_reload. On failure it writes a message to error. In both cases payBusy is
 * reset to false at the end.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun buySeat(
    social: SocialRepository,
    uuid: String,
    selectedDuration: MutableState<String>,
    isPremium: MutableState<Boolean>,
    showPaywall: MutableState<Boolean>,
    scope: CoroutineScope,
    honestyDismissed: MutableState<Boolean>,
    categories: MutableState<List<RoomCategoryDto>>,
    usingFallbackCategories: MutableState<Boolean>,
    showingSaved: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    firstPaintLogged: AtomicBoolean,
    favorites: MutableState<List<PublicRoomDto>>,
    hubQuota: MutableState<RoomsHubQuotaDto?>,
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    roomsUnreadTotal: MutableState<Int>,
    premiumPass: MutableState<PublicRoomDto?>,
    payBusy: MutableState<Boolean>,
) {
    // Exceptions from the purchase are caught here, so both outcomes fall through to the payBusy
    // reset below.
    runCatching { social.purchaseRoomSeat(uuid, selectedDuration.value) }
        .onSuccess {
            isPremium.value = true
            showPaywall.value = false
            // Refetches hub state after a successful purchase, with force = false.
            PublicRoomsScreen_reload(
                social, scope, honestyDismissed, categories, usingFallbackCategories,
                showingSaved, loading, firstPaintLogged, favorites, hubQuota, isPremium, refreshing,
                error, context, roomsUnreadTotal, premiumPass, force = false
            )
        }
        .onFailure {
            // Balance-related server errors get a friendlier top-up hint.
            val msg = ApiError.message(it)
            // Matches any of three words without regard to case. For example, "Insufficient funds"
            // becomes the fixed top-up hint, while any other message is shown unchanged.
            error.value = if (msg.contains("balance", ignoreCase = true) ||
                msg.contains("wallet", ignoreCase = true) ||
                msg.contains("insufficient", ignoreCase = true)
            ) {
                "Wallet balance too low. Top up Corvella wallet, then Retry."
            } else msg
        }
    // Runs after either branch, clearing the busy flag once the request has finished.
    payBusy.value = false
}
