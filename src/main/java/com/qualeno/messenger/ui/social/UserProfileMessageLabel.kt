/*
 * Label for the message button: "Message anyway" while the friendship status is exactly "pending",
 * and "Direct message" for any other value or null.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.UserProfileMessageLabel(friendshipStatus: MutableState<String?>) {
	Text(if (friendshipStatus.value == "pending") "Message anyway" else "Direct message")
}
