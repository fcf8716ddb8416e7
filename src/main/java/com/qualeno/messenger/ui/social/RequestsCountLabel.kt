/*
 * Labels the requests entry with the size of the sent list, so two sent entries read "Requests
 * (2)".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.FriendshipDto

internal class RequestsCountLabel(private val sent: List<FriendshipDto>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Requests (${sent.size})")
    }
}
