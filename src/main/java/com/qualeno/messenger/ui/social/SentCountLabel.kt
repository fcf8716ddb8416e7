/*
 * Supplies the label content for the sent-requests chip.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.FriendshipDto

/**
 * Two sent entries render as Sent (2).
 */
internal fun SentCountLabel(sent: List<FriendshipDto>): @Composable () -> Unit =
    { Text("Sent (${sent.size})") }
