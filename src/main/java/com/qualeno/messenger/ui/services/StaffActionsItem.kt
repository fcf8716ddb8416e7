/*
 * Renders a staff profile's action buttons as one lazy list item: a full-width message button, a
 * row with call and video call side by side, and a full-width favorite toggle. Each button only
 * forwards to a callback passed in, and the class holds no state of its own. Both call buttons are
 * disabled whenever staff.ownerUserId is null, while message and favorite stay enabled.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.R
import com.qualeno.messenger.data.api.BusinessDto

/** Message / call / favorite CTAs on staff profile. */
internal class StaffActionsItem(
    private val onMessage: () -> Unit,
    private val staff: BusinessDto,
    private val onCall: () -> Unit,
    private val onVideoCall: () -> Unit,
    private val onToggleFavorite: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        OutlinedButton(
            onClick = onMessage,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.staff_message), fontWeight = FontWeight.SemiBold) }
        // weight(1f) on both call buttons splits the row width equally between them, with 8dp
        // between.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Calls need a linked owner account
            OutlinedButton(
                onClick = onCall,
                modifier = Modifier.weight(1f),
                enabled = staff.ownerUserId != null,
            ) {
                // maxLines = 2 with centred labelMedium text lets a long translated label wrap
                // inside the half-width button instead of being held to one line.
                Text(
                    stringResource(R.string.staff_call),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            OutlinedButton(
                onClick = onVideoCall,
                modifier = Modifier.weight(1f),
                enabled = staff.ownerUserId != null,
            ) {
                Text(
                    stringResource(R.string.staff_video_call),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // The label comes from FavoriteLabel, which is given staff, so the text follows the staff
        // passed in. This button only calls onToggleFavorite and does not change staff itself.
        OutlinedButton(
            onClick = onToggleFavorite,
            modifier = Modifier.fillMaxWidth(),
        ) { FavoriteLabel(staff = staff) }
    }
}
