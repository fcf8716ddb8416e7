/*
 * Renders the action controls for one user and carries out the friend request they can trigger. A
 * row shows a profile button plus one button chosen by the user's friendship status: accepted
 * opens a direct chat, pending does nothing, and anything else sends a request. Sending runs in
 * the caller's coroutine scope. On success it refreshes the user lists and the request quota; on
 * an HTTP 402 it loads the premium paywall and then decides whether to show it. Every outcome is
 * reported through the shared error and info message states that the callers pass in.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.qualeno.messenger.R
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun FriendActionRow(
    user: PublicUserDto,
    ctx: android.content.Context,
    scope: CoroutineScope,
    social: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    errorMsg: MutableState<String>,
    infoMsg: MutableState<String>,
    requestQuota: MutableState<FriendRequestQuotaDto?>,
    premiumPass: MutableState<PublicRoomDto?>,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
    browseUsers: MutableState<List<PublicUserDto>>,
    suggestions: MutableState<List<PublicUserDto>>,
    identityHits: MutableState<List<PublicUserDto>>,
    rows: MutableState<List<FriendshipDto>>,
    loading: MutableState<Boolean>,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int?>,
    filterGender: MutableState<String>,
    filterLookingFor: MutableState<String>,
    filterPurpose: MutableState<String>,
    filterSameCity: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = OpenFriendProfileAction(ctx, user)) {
            Icon(Icons.Default.Person, contentDescription = stringResource(R.string.friend_profile_view))
        }
        // Status strings are matched exactly, so null, unknown or differently cased values all
        // fall through to the add-friend button.
        when (user.friendshipStatus) {
            "accepted" -> Button(onClick = AcceptedFriendAction(user, scope, social, onOpenChat, errorMsg, infoMsg)) {
                Text(stringResource(R.string.friend_chat))
            }
            "pending" -> OutlinedButton(onClick = PendingAction) { Text(stringResource(R.string.friend_pending)) }
            else -> Button(
                onClick = {
                    sendFriendRequest(
                        scope = scope,
                        social = social,
                        onOpenChat = onOpenChat,
                        errorMsg = errorMsg,
                        infoMsg = infoMsg,
                        requestQuota = requestQuota,
                        premiumPass = premiumPass,
                        quote = quote,
                        selectedDuration = selectedDuration,
                        showPaywall = showPaywall,
                        browseUsers = browseUsers,
                        suggestions = suggestions,
                        identityHits = identityHits,
                        rows = rows,
                        loading = loading,
                        browseLoading = browseLoading,
                        query = query,
                        browsePage = browsePage,
                        browseHasMore = browseHasMore,
                        browseTotal = browseTotal,
                        filterGender = filterGender,
                        filterLookingFor = filterLookingFor,
                        filterPurpose = filterPurpose,
                        filterSameCity = filterSameCity,
                        user = user,
                    )
                },
            ) { Text(stringResource(R.string.friend_add)) }
        }
    }
}

/**
 * Returns at once: the request runs in a coroutine launched on scope, so its results arrive later
 * through the state holders rather than as a return value.
 */
private fun sendFriendRequest(
    scope: CoroutineScope,
    social: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    errorMsg: MutableState<String>,
    infoMsg: MutableState<String>,
    requestQuota: MutableState<FriendRequestQuotaDto?>,
    premiumPass: MutableState<PublicRoomDto?>,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
    browseUsers: MutableState<List<PublicUserDto>>,
    suggestions: MutableState<List<PublicUserDto>>,
    identityHits: MutableState<List<PublicUserDto>>,
    rows: MutableState<List<FriendshipDto>>,
    loading: MutableState<Boolean>,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int?>,
    filterGender: MutableState<String>,
    filterLookingFor: MutableState<String>,
    filterPurpose: MutableState<String>,
    filterSameCity: MutableState<Boolean>,
    user: PublicUserDto,
) {
    scope.launch {
        // An empty message is passed through setActionErrorMsg before the call, so each attempt
        // starts from a blank message instead of showing the previous one.
        setActionErrorMsg(errorMsg, infoMsg, "")
        // runCatching routes any Throwable from the send into onFailure, so nothing thrown here
        // escapes the coroutine.
        runCatching { social.sendFriendRequest(user.id) }
            .onSuccess {
                // The user lists are refreshed first; the quota fetch is wrapped on its own, so if
                // it fails the old quota stays and the sent message is still shown.
                refreshFriendUsersAfterSend(social, browseUsers, suggestions, identityHits, rows)
                runCatching { social.getFriendRequestQuota() }.onSuccess { requestQuota.value = it }
                setInfo(infoMsg, ctxString(infoMsg, R.string.friend_request_sent))
            }
            .onFailure { e ->
                if (e is ApiException && e.status == 402) {
                    loadPremiumPaywall(scope, social, requestQuota, premiumPass, quote, selectedDuration)
                    // showPaywall turns true only when both premiumPass and quote hold values at
                    // this point; if either is null, a paywall load-failed message is set instead.
                    if (premiumPass.value == null || quote.value == null) setActionErrorMsg(errorMsg, infoMsg, ctxString(errorMsg, R.string.room_paywall_load_failed))
                    else showPaywall.value = true
                } else {
                    // Other failures show the exception's own message, or a generic
                    // operation-failed string when that message is null.
                    setActionErrorMsg(errorMsg, infoMsg, e.message ?: ctxString(errorMsg, R.string.room_operation_failed))
                }
            }
    }
}

/**
 * Click handler for the profile icon that holds its context and user, so each click opens that
 * user's profile.
 */
private class OpenFriendProfileAction(
    private val ctx: android.content.Context,
    private val user: PublicUserDto,
) : () -> Unit {
    override fun invoke() {
        openProfile(ctx, user)
    }
}

/**
 * Opens the direct chat with an accepted friend, then passes the chat id, a display name and the
 * type "direct" to onOpenChat.
 */
private class AcceptedFriendAction(
    private val user: PublicUserDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val errorMsg: MutableState<String>,
    private val infoMsg: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching { social.openDmWithUser(user.id) }
                .onSuccess { d ->
                    onOpenChat(
                        d.id,
                        "${user.firstName.orEmpty()} ${user.lastName.orEmpty()}".trim().ifBlank {
                            user.email.orEmpty()
                        },
                        "direct",
                    )
                }
                .onFailure { setActionErrorMsg(errorMsg, infoMsg, it.message ?: m(infoMsg, R.string.direct_chat_open)) }
        }
    }
}

/**
 * Click handler for the pending button, which stays enabled but does nothing when pressed.
 */
private object PendingAction : () -> Unit {
    override fun invoke() {
    }
}
