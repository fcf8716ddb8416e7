/*
 * Renders the action row for one user on the friends screen: a profile button, then a single
 * friendship button chosen by the user's friendshipStatus. The class holds the user plus the
 * screen's MutableState holders and passes them unchanged to the click-handler objects it builds.
 * Those handlers therefore write into the same state the screen reads. Only the send-request
 * branch needs the full set of holders. The open-chat branch takes just the user, scope,
 * repository, callback, error and info.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * Implements a composable lambda so an instance can be passed as slot content. Each MutableState
 * field is a shared holder rather than a snapshot, so a write from any handler built here triggers
 * recomposition of whatever reads that holder.
 */
internal class FriendsScreenRowContent(
    private val user: com.qualeno.messenger.data.api.PublicUserDto,
    private val context: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val social: com.qualeno.messenger.data.SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: androidx.compose.runtime.MutableState<String>,
    private val info: androidx.compose.runtime.MutableState<String>,
    private val requestQuota: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.FriendRequestQuotaDto?>,
    private val premiumPass: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.PublicRoomDto?>,
    private val quote: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.RoomMembershipQuoteResponse?>,
    private val selectedDuration: androidx.compose.runtime.MutableState<String>,
    private val showPaywall: androidx.compose.runtime.MutableState<Boolean>,
    private val browseUsers: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val suggestions: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val identityHits: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val rows: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.FriendshipDto>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val browseLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val browsePage: androidx.compose.runtime.MutableState<Int>,
    private val browseHasMore: androidx.compose.runtime.MutableState<Boolean>,
    private val browseTotal: androidx.compose.runtime.MutableState<Int>,
    private val filterGender: androidx.compose.runtime.MutableState<String>,
    private val filterLookingFor: androidx.compose.runtime.MutableState<String>,
    private val filterPurpose: androidx.compose.runtime.MutableState<String>,
    private val filterSameCity: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The profile button's handler is built fresh on each recomposition and receives only
            // the context and this user.
            IconButton(
                onClick = FriendsScreenIconClick(context, user),
            ) {
                Icon(Icons.Default.Face, contentDescription = "Visit profile")
            }
            // Status strings are matched exactly. "accepted" shows the chat button and "pending"
            // shows a disabled hourglass. Any other value, for example "declined", falls through
            // to the send-request button.
            when (user.friendshipStatus) {
                "accepted" ->
                    Button(
                        onClick = FriendsScreenOpenChatAction(user, scope, social, onOpenChat, error, info),
                    ) {
                        Icon(Icons.Default.Chat, contentDescription = "Open chat")
                    }
                "pending" ->
                    OutlinedButton(
                        onClick = FriendsScreenNoOpAction,
                        enabled = false,
                    ) {
                        Icon(Icons.Default.HourglassEmpty, contentDescription = "Request pending")
                    }
                else ->
                    Button(
                        onClick = FriendsScreenSendRequestAction(
                            user,
                            scope,
                            social,
                            onOpenChat,
                            error,
                            info,
                            requestQuota,
                            premiumPass,
                            quote,
                            selectedDuration,
                            showPaywall,
                            browseUsers,
                            suggestions,
                            identityHits,
                            rows,
                            loading,
                            browseLoading,
                            query,
                            browsePage,
                            browseHasMore,
                            browseTotal,
                            filterGender,
                            filterLookingFor,
                            filterPurpose,
                            filterSameCity
                        ),
                    ) {
                        Icon(Icons.Default.PersonAdd, contentDescription = "Send friend request")
                    }
            }
        }
    }
}
