/*
 * Draws the public rooms top bar actions entirely from MutableState objects and callbacks passed
 * in by the caller, so the class keeps no state of its own. Every menu item first closes the menu.
 * It then does one of two things: it flips a flag owned by the caller, or it launches a
 * SocialRepository call in the given scope and writes the result or error message back into the
 * shared states. Callers must keep these states alive across recompositions for the menu, spinner
 * and dialogs to stay in sync.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Top bar actions: a spinner while refreshing, then the settings icon with its overflow menu. */
internal class PublicRoomsTopBarActions(
    private val refreshing: MutableState<Boolean>,
    private val showingSaved: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val onOpenPolicy: () -> Unit,
    private val showCreatorRequest: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val seatsBusy: MutableState<Boolean>,
    private val showSeats: MutableState<Boolean>,
    private val social: SocialRepository,
    private val seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    private val error: MutableState<String?>,
    private val isPremium: MutableState<Boolean>,
    private val premiumPass: MutableState<PublicRoomDto?>,
    private val pendingRoom: MutableState<PublicRoomDto?>,
    private val quote: MutableState<RoomMembershipQuoteResponse?>,
    private val selectedDuration: MutableState<String>,
    private val showPaywall: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The spinner is shown during either a refresh or a saved-list display, so both flags must
        // be false before it disappears.
        if (refreshing.value || showingSaved.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .size(18.dp),
                strokeWidth = 2.dp,
            )
        }
        Box {
            IconButton(
                onClick = {
                    menuOpen.value = true
                },
            ) {
                Icon(Icons.Default.Settings, contentDescription = "Airspace options")
            }
            // Expansion is driven only by menuOpen, so both the outside-tap dismissal and each
            // item's click have to reset it for the menu to close.
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                // This item only raises showCreatorRequest; this class draws nothing in response
                // to it.
                DropdownMenuItem(
                    text = { Text("Broadcast today") },
                    onClick = {
                        menuOpen.value = false
                        showCreatorRequest.value = true
                    },
                )
                DropdownMenuItem(
                    text = { Text("Listener seats") },
                    onClick = {
                        menuOpen.value = false
                        scope.launch {
                            // The busy flag brackets the whole request, and a stale message from
                            // an earlier action is cleared before the new attempt.
                            seatsBusy.value = true
                            error.value = null
                            // runCatching turns a thrown error into a failure result, so seatsBusy
                            // is reset below on both outcomes.
                            runCatching { social.myRoomMemberships() }
                                .onSuccess {
                                    seatsSummary.value = it
                                    // The seats view opens only after a summary has arrived; on
                                    // failure it stays closed and only error is set.
                                    showSeats.value = true
                                }
                                .onFailure { error.value = it.message }
                            seatsBusy.value = false
                        }
                    },
                )
                // Members who already have premium never see the pass offer.
                if (!isPremium.value) {
                    DropdownMenuItem(
                        text = { Text("Premium Page Pass") },
                        onClick = {
                            menuOpen.value = false
                            val br = premiumPass.value
                            if (br == null) {
                                // With no listed pass, no quote is requested and the paywall is
                                // not opened.
                                error.value = "No Page Pass is listed yet."
                            } else {
                                // The chosen pass is stored before the request starts, so
                                // pendingRoom is already set when the paywall opens.
                                pendingRoom.value = br
                                scope.launch {
                                    runCatching { social.roomMembershipQuote(br.uuid.orEmpty()) }
                                        .onSuccess {
                                            quote.value = it
                                            // Preselects the first listed plan's duration, or "1m"
                                            // when the quote contains no plans.
                                            selectedDuration.value =
                                                it.plans.firstOrNull()?.duration ?: "1m"
                                        }
                                        .onFailure {
                                            error.value = it.message
                                        }
                                }
                                // This runs right after launching the coroutine, not after it
                                // finishes. The paywall therefore opens at once while quote still
                                // holds its previous value until the request succeeds, and on
                                // failure quote stays unchanged with only error set.
                                showPaywall.value = true
                            }
                        },
                    )
                }
                // After closing the menu, the policy item hands control to the caller's callback.
                DropdownMenuItem(
                    text = { Text("House rules & policy") },
                    onClick = {
                        menuOpen.value = false
                        onOpenPolicy()
                    },
                )
            }
        }
    }
}
