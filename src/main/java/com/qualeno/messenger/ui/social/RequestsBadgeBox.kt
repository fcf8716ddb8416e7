/*
 * Draws a badge holding the number of incoming entries, so two entries show "2"; the badge is
 * drawn even when the list is empty, and then it reads "0".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.FriendshipDto

internal class RequestsBadgeBox(private val incoming: List<FriendshipDto>) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        Badge { Text(incoming.size.toString()) }
    }
}
