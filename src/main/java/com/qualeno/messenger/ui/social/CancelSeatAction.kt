/*
 * Wraps a seat-cancel tap as a no-argument function, so a row can use it as its click handler.
 * invoke passes the captured seat, scope, repository and the busy, summary, premium and error
 * states to cancelSeat.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomSeatDto
import kotlinx.coroutines.CoroutineScope

/** Cancels this seat from its row. */
internal class CancelSeatAction(
    private val seat: RoomSeatDto,
    private val scope: CoroutineScope,
    private val seatsBusyState: MutableState<Boolean>,
    private val social: SocialRepository,
    private val seatsSummaryState: MutableState<RoomMembershipSummaryDto?>,
    private val isPremiumState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The MutableState objects themselves are passed, not their values, so cancelSeat writes
        // straight into the state the screen observes.
        cancelSeat(
            scope = scope,
            seatsBusy = seatsBusyState,
            repo = social,
            seatsSummary = seatsSummaryState,
            isPremium = isPremiumState,
            error = errorState,
            seat = seat,
        )
    }
}
