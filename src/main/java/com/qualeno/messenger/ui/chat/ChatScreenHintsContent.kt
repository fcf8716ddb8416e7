/*
 * Renders a status hint for a chat room and, when the room has topics, a horizontally scrolling
 * row of topic chips. The hint text comes from a prioritised set of conditions, so only the first
 * that applies is shown. Tapping a chip records the selection first, then loads that topic's
 * messages in the given coroutine scope and passes them to applyMessages. Because the selection is
 * stored before the request starts, a response is dropped if the user picked another chip before
 * it arrived. buildTopicChipLabel supplies each chip's text.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.RoomTopicDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most of the repository, crypto, outbox and list parameters are used only to forward them to
 * applyMessages when a topic chip is tapped.
 */
@Composable
internal fun ChatScreenHintsContent(
    modMuted: Boolean,
    premiumBlocked: Boolean,
    limitReached: Boolean,
    dailyLimit: Int,
    dailyEnabled: Boolean,
    todayRemaining: Int?,
    slowModeRemaining: Int,
    slowModeSeconds: Int,
    conversation: MutableState<ConversationDto?>,
    showPremiumHint: MutableState<Boolean>,
    roomTopics: MutableState<List<RoomTopicDto>>,
    selectedTopicUuid: MutableState<String?>,
    scope: CoroutineScope,
    chat: ChatRepository,
    uuid: String,
    isGroup: Boolean,
    messageOutbox: MessageOutbox,
    myE2eePrivate: MutableState<String?>,
    myE2eePublic: MutableState<String?>,
    peerE2eePublic: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    softSyncHint: MutableState<String?>,
    online: State<Boolean>,
) {
    Column(
        Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // Branches are checked in order and the first true one wins; for example, modMuted true
        // with slowModeRemaining 5 shows the muted text, not the slow-mode countdown.
        val text = when {
            modMuted -> "A moderator muted you in this room for now."
            premiumBlocked -> "Premium required to send in this proposal room. Free members can read."
            limitReached -> "Daily limit reached ($dailyLimit/day). Come back tomorrow."
            // The role falls back to "member" when the conversation is not loaded yet or has no
            // myRole.
            slowModeRemaining > 0 -> "Slow mode · wait ${slowModeRemaining}s · ${conversation.value?.myRole ?: "member"}"
            // A null todayRemaining is shown as 0; with dailyLimit 20 the text reads "0 of 20
            // messages left today".
            dailyEnabled -> "${todayRemaining ?: 0} of $dailyLimit messages left today · no phone numbers"
            // This fixed slow-mode notice appears only when no countdown is running, since
            // slowModeRemaining above 0 is checked earlier.
            slowModeSeconds > 0 -> "Slow mode ${slowModeSeconds}s · public room · no phone numbers"
            else -> "Public room · friend request to chat 1:1 · no phone numbers"
        }
        Text(text, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium)

        if (premiumBlocked) {
            // remember keeps one lambda instance across recompositions; tapping only sets
            // showPremiumHint to false.
            TextButton(onClick = remember { { showPremiumHint.value = false } }) { Text("OK") }
        }
        if (roomTopics.value.isNotEmpty()) {
            // horizontalScroll lets the chips run past the screen width instead of being squeezed.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (topic in roomTopics.value) {
                    // A topic without a uuid gets no chip, because loading its messages needs that
                    // id.
                    val topicUuid = topic.uuid ?: continue
                    // When no topic is selected yet, the chip whose slug is "general" is shown as
                    // selected by default.
                    FilterChip(
                        selected = topicUuid == selectedTopicUuid.value ||
                            (selectedTopicUuid.value == null && topic.slug == "general"),
                        onClick = {
                            selectedTopicUuid.value = topicUuid
                            scope.launch {
                                // Any exception from the fetch is caught, so a failed load never
                                // crashes the coroutine.
                                runCatching {
                                    // Loads messages for this conversation filtered to the tapped
                                    // topic.
                                    chat.messages(uuid, topicUuid = topicUuid)
                                }.onSuccess { r ->
                                    if (selectedTopicUuid.value != topicUuid) return@onSuccess
                                    // Runs only if the tapped topic is still selected, and
                                    // scrollBottom is true so the list jumps to the newest message
                                    // of that topic; on failure the error is likewise shown only
                                    // for the still-selected topic.
                                    applyMessages(
                                        list = r,
                                        uuid = uuid,
                                        isGroup = isGroup,
                                        scope = scope,
                                        messageOutbox = messageOutbox,
                                        myE2eePrivateState = myE2eePrivate,
                                        myE2eePublicState = myE2eePublic,
                                        peerE2eePublicState = peerE2eePublic,
                                        myUserId = myUserId,
                                        sentTextCache = sentTextCache,
                                        e2eeRatchet = e2eeRatchet,
                                        messagesState = messages,
                                        listState = listState,
                                        hasMoreOlderState = hasMoreOlder,
                                        scrollBottom = true,
                                    )
                                }.onFailure { e ->
                                    if (selectedTopicUuid.value == topicUuid) error.value = ApiError.message(e)
                                }
                            }
                        },
                        label = {
                            Text(buildTopicChipLabel(topic))
                        },
                    )
                }
            }
        }
    }
}

/** A topic chip's text: its title, else `#slug`, else "Topic". */
internal fun buildTopicChipLabel(topic: RoomTopicDto): String =
    topic.title?.takeIf { it.isNotBlank() } ?: topic.slug?.takeIf { it.isNotBlank() }?.let { "#$it" } ?: "Topic"
