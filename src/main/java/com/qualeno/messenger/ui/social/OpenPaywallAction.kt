/*
 * Turns a tap into a switch from the seats view to the premium paywall. invoke hides the seats
 * first, then hands the captured states and repository to openPremiumPaywall.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope

/** Closes the seats view and opens the premium paywall. */
internal class OpenPaywallAction(
    private val showSeatsState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val premiumPassState: MutableState<PublicRoomDto?>,
    private val errorState: MutableState<String?>,
    private val pendingRoomState: MutableState<PublicRoomDto?>,
    private val social: SocialRepository,
    private val quoteState: MutableState<RoomMembershipQuoteResponse?>,
    private val selectedDurationState: MutableState<String>,
    private val showPaywallState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Hiding happens synchronously, before the paywall call, so it does not depend on anything
        // openPremiumPaywall does with the scope.
        setShowSeats(showSeatsState, false)
        openPremiumPaywall(
            scope = scope,
            selectedRoom = premiumPassState,
            error = errorState,
            paywallRoom = pendingRoomState,
            repository = social,
            quote = quoteState,
            selectedDuration = selectedDurationState,
            showPaywall = showPaywallState,
        )
    }
}

private fun setShowSeats(state: MutableState<Boolean>, value: Boolean) { state.value = value }
