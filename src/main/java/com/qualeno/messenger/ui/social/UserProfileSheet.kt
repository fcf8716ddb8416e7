/*
 * Shows one user's profile in a modal bottom sheet, filled first from the caller's seed and then
 * from the server's profile answer. The friendship status, id and direction live in states seeded
 * from the seed; refresh overwrites them, and the button area switches on them. Message, accept,
 * reject and add-friend buttons are handler objects built from the same shared states, so they can
 * update the sheet in place. messagePeer opens the direct chat or, on a 402, the plans. Errors
 * from loading and actions land in one error state shown under the header.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.IntroDmQuotaDto
import com.qualeno.messenger.data.api.RoomUserProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A user's profile as a bottom sheet, opened from rooms, friends and chats with the user's id and a
 * seed of what the caller already knows (name, avatar, friendship). It loads the public profile and
 * offers the friend actions the friendship allows (add friend, accept or reject a request), a
 * direct message, sharing the profile and the user's storefront. onOpenChat gets the conversation
 * uuid and title of the direct chat.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun UserProfileSheet(
    userId: Long?,
    seed: ProfileSheetSeed,
    social: SocialRepository,
    onDismiss: () -> Unit,
    onOpenChat: (roomId: String, roomName: String) -> Unit,
    onOpenStorefront: (String, String) -> Unit = UserProfileNoOpStrings,
    onOpenGeminiPlans: () -> Unit = UserProfileNoOpAction,
    onRequestMoney: () -> Unit = UserProfileNoOpSecondaryAction,
    onIntroQuota: (IntroDmQuotaDto) -> Unit = UserProfileNoOpQuota,
) {
    // Android context passed to the share action.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val profile = remember { mutableStateOf<RoomUserProfileDto?>(null) }
    // Seeded from the caller so the right buttons show before the profile loads; refresh replaces
    // all three with the server's values.
    val friendshipStatus = remember { mutableStateOf(seed.friendshipStatus) }
    val friendshipId = remember { mutableStateOf(seed.friendshipId) }
    val direction = remember { mutableStateOf(seed.direction) }
    // Null until a profile answer carries an intro quota, which keeps the quota line hidden.
    val introRemaining = remember { mutableStateOf<Int?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // Re-runs when userId changes, so the same sheet can switch users.
    LaunchedEffect(userId) {
        refresh(scope, loading, seed, userId, profile, friendshipStatus, friendshipId, direction, social, onIntroQuota, introRemaining, error)
    }

    // Both message handlers are remembered per userId and seed and get identical arguments; they
    // are rebuilt only when either key changes.
    val messagePrimary = remember(userId, seed) {
        UserProfileMessagePeerPrimary(userId, seed, scope, profile, social, onDismiss, onOpenChat, onOpenGeminiPlans, error)
    }
    val messageSecondary = remember(userId, seed) {
        UserProfileMessagePeerSecondary(userId, seed, scope, profile, social, onDismiss, onOpenChat, onOpenGeminiPlans, error)
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val p = profile.value
            // The loaded profile's name wins over the seed's, then "User".
            val name = p?.name ?: seed.name ?: "User"
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Avatar letter is the name's first character uppercased, e.g. "anna" gives
                    // "A"; an empty name shows "?".
                    Text(
                        (name.takeIf { it.isNotEmpty() } ?: "?").first().uppercaseChar().toString(),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(Modifier.weight(1f)) {
                    Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    p?.nickname?.takeIf { it.isNotBlank() }?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Blank city and area values are dropped, the rest joined with ", "; with none
                    // left, no line is drawn.
                    listOfNotNull(p?.city, p?.area).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.let {
                        Text(it.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The spinner follows loading, which refresh and the accept action's arguments can
                // set.
                if (loading.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            }
            p?.about?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // Shows both action failures and a soft error message from the profile load.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            introRemaining.value?.let {
                Text(
                    "Intro messages left today: $it",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            when {
                // The branches are checked in order. Accepted friends get message and
                // request-money buttons; an incoming request gets accept and reject; any other
                // pending request shows a disabled sent label; everything else gets add friend.
                friendshipStatus.value == "accepted" -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Friends", color = MaterialTheme.colorScheme.primary)
                    }
                    Button(onClick = messagePrimary, modifier = Modifier.fillMaxWidth()) {
                        UserProfileMessageLabel(friendshipStatus)
                    }
                    OutlinedButton(onClick = onRequestMoney, modifier = Modifier.fillMaxWidth(), content = userProfileRequestMoneyLabel)
                }
                friendshipStatus.value == "pending" && direction.value == "incoming" -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The accept handler receives the state and refresh arguments, so it can
                        // update the sheet in place.
                        Button(
                            onClick = remember(userId, seed) {
                                UserProfileSheetFriendshipAction(
                                    scope, friendshipId, social, onDismiss, loading, seed, userId, profile,
                                    friendshipStatus, direction, onIntroQuota, introRemaining, error,
                                )
                            },
                            modifier = Modifier.weight(1f),
                            content = userProfileAcceptLabel,
                        )
                        // Reject receives friendshipId, so it acts on the id loaded for this user.
                        OutlinedButton(
                            onClick = remember(userId, seed) { UserProfileSheetRejectFriend(scope, friendshipId, social, onDismiss, error) },
                            modifier = Modifier.weight(1f),
                            content = userProfileRejectLabel,
                        )
                    }
                    OutlinedButton(onClick = messageSecondary, modifier = Modifier.fillMaxWidth()) {
                        UserProfileMessageLabel(friendshipStatus)
                    }
                }
                // Reached for pending requests whose direction is not "incoming", including a null
                // direction.
                friendshipStatus.value == "pending" -> {
                    OutlinedButton(onClick = {}, enabled = false, modifier = Modifier.fillMaxWidth(), content = userProfileRequestSentLabel)
                    Button(onClick = messageSecondary, modifier = Modifier.fillMaxWidth()) {
                        UserProfileMessageLabel(friendshipStatus)
                    }
                }
                else -> {
                    // Only an explicit false hides Add friend, so before the profile loads the
                    // button is offered.
                    if (p?.acceptsFriendRequests == false) {
                        OutlinedButton(onClick = {}, enabled = false, modifier = Modifier.fillMaxWidth(), content = userProfileNotAcceptingLabel)
                    } else {
                        Button(
                            onClick = remember(userId) {
                                UserProfileSheetSendFriendRequest(scope, social, userId, error, friendshipStatus, direction, friendshipId)
                            },
                            enabled = userId != null,
                            modifier = Modifier.fillMaxWidth(),
                            content = userProfileAddFriendLabel,
                        )
                    }
                    OutlinedButton(onClick = messageSecondary, modifier = Modifier.fillMaxWidth()) {
                        UserProfileMessageLabel(friendshipStatus)
                    }
                }
            }

            // The storefront button appears only when the loaded profile has a non-blank business
            // uuid.
            p?.businessUuid?.takeIf { it.isNotBlank() }?.let { shopUuid ->
                OutlinedButton(
                    onClick = UserProfileStorefrontAction(onDismiss, onOpenStorefront, shopUuid, profile),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    UserProfileMarketplaceLabel(profile)
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Sharing needs the loaded profile, so the button is missing until refresh
                // succeeds; Close is always shown.
                if (p != null) {
                    TextButton(onClick = UserProfileShareAction(context, p), content = userProfileShareLabel)
                }
                TextButton(onClick = onDismiss, content = userProfileCloseLabel)
            }
        }
    }
}

/**
 * Loads the user's public profile into the sheet's states: the profile, the friendship (status, id
 * and direction; none when the answer has none) and the intro-message quota, which also goes to
 * onIntroQuota. Nothing loads without a user id.
 */
internal fun refresh(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    seed: ProfileSheetSeed,
    userId: Long?,
    profile: MutableState<RoomUserProfileDto?>,
    friendshipStatus: MutableState<String?>,
    friendshipId: MutableState<Long?>,
    direction: MutableState<String?>,
    social: SocialRepository,
    onIntroQuota: (IntroDmQuotaDto) -> Unit,
    introRemaining: MutableState<Int?>,
    error: MutableState<String?>,
) {
    // The loading flag is set before the coroutine starts, so the spinner appears in the same
    // frame.
    val id = userId ?: return
    loading.value = true
    scope.launch {
        runCatching { social.userProfile(id) }
            .onSuccess { resp ->
                profile.value = resp.user
                // A profile answer without a friendship clears status, id and direction, replacing
                // what the seed said.
                val f = resp.friendship
                friendshipStatus.value = f?.status
                friendshipId.value = f?.id
                direction.value = f?.direction
                // The quota goes both to the sheet's own line and to onIntroQuota; without one,
                // both are left untouched.
                resp.introDmQuota?.let { q ->
                    introRemaining.value = q.remaining
                    onIntroQuota(q)
                }
                // A soft error sets its message but the profile above is still applied; any other
                // success clears an earlier error.
                error.value = if (resp.softError == true) resp.message else null
            }
            .onFailure { setSheetError(error, it) }
        // Runs after both success and failure, so the spinner always stops.
        loading.value = false
    }
}

/**
 * Opens (or reuses) the direct chat with the sheet's user, closes the sheet and hands the chat to
 * onOpenChat. A 402 (no intro messages left on the plan) opens the plans instead.
 */
internal fun messagePeer(
    userId: Long?,
    seed: ProfileSheetSeed,
    scope: CoroutineScope,
    profile: MutableState<RoomUserProfileDto?>,
    social: SocialRepository,
    onDismiss: () -> Unit,
    onOpenChat: (roomId: String, roomName: String) -> Unit,
    onOpenGeminiPlans: () -> Unit,
    error: MutableState<String?>,
) {
    // Uses userId first, then the loaded profile's id; with neither, the tap does nothing.
    val peer = userId ?: profile.value?.id ?: return
    scope.launch {
        runCatching { social.startChatWithPeer(peer) }
            .onSuccess { conv ->
                onDismiss()
                // The chat title falls back from the loaded name to the seed's name to "Chat".
                onOpenChat(conv.uuid, profile.value?.name ?: seed.name ?: "Chat")
            }
            .onFailure { e ->
                if (ApiError.httpCode(e) == 402) {
                    // On a 402 the sheet closes and the plans open; no error is shown.
                    onDismiss()
                    onOpenGeminiPlans()
                } else {
                    setSheetError(error, e)
                }
            }
    }
}

/**
 * Sets only the error state; it does not touch the friendship or profile states.
 */
private fun setSheetError(error: MutableState<String?>, t: Throwable) {
    error.value = ApiError.message(t)
}
