/*
 * Starts the premium purchase for one room when the pay button is tapped. invoke raises the shared
 * busy flag, then launches in the given scope the suspend block built by PayForPremiumRun. That
 * block passes every captured state on to buySeat positionally, so its argument order must match
 * buySeat's parameters. The flag is set synchronously, before the coroutine is scheduled, so the
 * label can switch to its spinner immediately; nothing in this file lowers it again, and buySeat
 * receives payBusyState as its final argument. The hub states (categories, favourites, quota,
 * loading, refreshing, unread total) are carried here only to be handed to buySeat.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** "Pay & unlock Premium": marks the payment busy and launches the payment for this room with the selected duration. */
internal class PayForPremiumAction(
    private val room: PublicRoomDto,
    private val scope: CoroutineScope,
    private val payBusyState: MutableState<Boolean>,
    private val social: SocialRepository,
    private val selectedDurationState: MutableState<String>,
    private val isPremiumState: MutableState<Boolean>,
    private val showPaywallState: MutableState<Boolean>,
    private val honestyDismissedState: MutableState<Boolean>,
    private val categoriesState: MutableState<List<RoomCategoryDto>>,
    private val usingFallbackCategoriesState: MutableState<Boolean>,
    private val showingSavedState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val firstPaintLogged: AtomicBoolean,
    private val favoritesState: MutableState<List<PublicRoomDto>>,
    private val hubQuotaState: MutableState<RoomsHubQuotaDto?>,
    private val refreshingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val context: Context,
    private val roomsUnreadTotalState: MutableState<Int>,
    private val premiumPassState: MutableState<PublicRoomDto?>
) : () -> Unit {
    override fun invoke() {
        // Without a uuid the tap is ignored: the flag stays as it was and no coroutine starts,
        // which is why this return comes before setPayBusy.
        val uuid = room.uuid ?: return
        // Raised here rather than inside the coroutine, so the busy state shows even before the
        // launched block has started.
        setPayBusy(payBusyState, true)
        // launch returns at once and the purchase runs as a child of scope, so cancelling that
        // scope also cancels the run; the room's uuid reaches it as a non-null String.
        scope.launch(
            block = PayForPremiumRun(
            social = social,
            roomUuid = uuid,
            selectedDurationState = selectedDurationState,
            isPremiumState = isPremiumState,
            showPaywallState = showPaywallState,
            scope = scope,
            honestyDismissedState = honestyDismissedState,
            categoriesState = categoriesState,
            usingFallbackCategoriesState = usingFallbackCategoriesState,
            showingSavedState = showingSavedState,
            loadingState = loadingState,
            firstPaintLogged = firstPaintLogged,
            favoritesState = favoritesState,
            hubQuotaState = hubQuotaState,
            refreshingState = refreshingState,
            errorState = errorState,
            context = context,
            roomsUnreadTotalState = roomsUnreadTotalState,
            premiumPassState = premiumPassState,
            payBusyState = payBusyState
            )
        )
    }
}

/**
 * Only ever called with true in this file; whatever resets the flag to false is outside it.
 */
private fun setPayBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// The purchase run launched by the Pay button: buys the seat, then reloads the hub on success.
private fun PayForPremiumRun(
    social: SocialRepository,
    roomUuid: String,
    selectedDurationState: MutableState<String>,
    isPremiumState: MutableState<Boolean>,
    showPaywallState: MutableState<Boolean>,
    scope: CoroutineScope,
    honestyDismissedState: MutableState<Boolean>,
    categoriesState: MutableState<List<RoomCategoryDto>>,
    usingFallbackCategoriesState: MutableState<Boolean>,
    showingSavedState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    firstPaintLogged: AtomicBoolean,
    favoritesState: MutableState<List<PublicRoomDto>>,
    hubQuotaState: MutableState<RoomsHubQuotaDto?>,
    refreshingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    context: Context,
    roomsUnreadTotalState: MutableState<Int>,
    premiumPassState: MutableState<PublicRoomDto?>,
    payBusyState: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    buySeat(
        social, roomUuid, selectedDurationState, isPremiumState, showPaywallState, scope, honestyDismissedState,
        categoriesState, usingFallbackCategoriesState, showingSavedState, loadingState, firstPaintLogged,
        favoritesState, hubQuotaState, refreshingState, errorState, context, roomsUnreadTotalState,
        premiumPassState, payBusyState,
    )
}
