/*
 * Supplies the label content for the incoming-requests chip.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.FriendshipDto

/**
 * The count is the size of the list given here, so three entries show Incoming (3).
 */
internal fun IncomingCountLabel(incoming: List<FriendshipDto>): @Composable () -> Unit =
    { Text("Incoming (${incoming.size})") }
