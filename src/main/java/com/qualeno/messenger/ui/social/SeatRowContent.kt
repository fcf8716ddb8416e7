/*
 * Draws one room seat as a row of title, status and end date with an Enter button that claims the
 * seat through the repository. The busy, summary, premium and error flags are MutableState objects
 * passed in, so a claim's results reach everything else that reads them.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomSeatDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeatRowContent(
    private val seat: RoomSeatDto,
    private val scope: CoroutineScope,
    private val seatsBusy: MutableState<Boolean>,
    private val social: SocialRepository,
    private val seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    private val isPremium: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val seat = seat
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(Modifier.weight(1f)) {
                // A missing title falls back to "Seat".
                Text(seat.title ?: "Seat", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // A missing status reads "active", endsAt keeps only its first ten characters, and
                // a null endsAt gives "active · ends —".
                Text(
                    "${seat.status ?: "active"} \u00B7 ends ${seat.endsAt?.take(10) ?: "\u2014"}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Disabled while seatsBusy is true, so this button cannot start a second claim before
            // the first finishes.
            TextButton(
                onClick = submitAction,
                enabled = !seatsBusy.value,
            ) { Text("Enter") }
        }
    }

    /**
     * A getter, so each read builds a fresh lambda; copying fields into locals first makes it
     * capture those objects instead of this.
     */
    private val submitAction: () -> Unit
        get() {
            val seat = seat
            val scope = scope
            val seatsBusy = seatsBusy
            val social = social
            val seatsSummary = seatsSummary
            val isPremium = isPremium
            val error = error
            return {
                scope.launch {
                    seatsBusy.value = true
                    error.value = null
                    // On success the returned summary replaces the seat state and the user is
                    // flagged premium; on failure the message, or a fixed fallback, goes to error.
                    social.claimRoomSeat(seat.id)
                        .onSuccess { s ->
                            seatsSummary.value = s
                            isPremium.value = true
                        }
                        .onFailure { e -> error.value = e.message ?: "Could not enter this housetop seat." }
                    // Runs after either outcome, which re-enables the Enter button.
                    seatsBusy.value = false
                }
            }
        }
}
