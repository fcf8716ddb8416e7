/*
 * Builds the screen for a single conversation and the helpers that fill its state. ChatScreen
 * keeps all of its UI state in holders remembered per uuid. Its effects load the cached list and
 * then the server's, and they collect outbox, realtime and sync events. The same holders go to the
 * collectors and action classes it creates. When a cached, reloaded or refreshed list is shown
 * here, applyMessages turns it into the displayed list: it decrypts direct-chat bodies, merges
 * rows still queued in the outbox and sorts the whole. Dialogs for message actions, calls,
 * nicknames, muting, locking and disappearing timers appear when flags in those holders are set. A
 * lock gate returns before the Scaffold while the chat still needs its code.
 */
package com.qualeno.messenger.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.core.content.ContextCompat
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.OpenChatTracker
import com.qualeno.messenger.crypto.ChatE2eeText
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatLockSession
import com.qualeno.messenger.data.ChatLockStore
import com.qualeno.messenger.data.ChatNicknameStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.DraftStore
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageSearchHitDto
import com.qualeno.messenger.data.api.RoomTopicDto
import com.qualeno.messenger.ui.features.ViewOnceSession
import com.qualeno.messenger.ui.theme.GlColors
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The conversation [uuid] (route `chat/{uuid}?title=&type=&kind=`): its messages, newest at the
 * bottom, and the composer. Typing and new messages arrive through [ChatScreenDeps.realtime]; the
 * chat is marked read when it opens and when a message comes in. A long press on a message opens
 * its actions (reply, react, edit, forward, delete).
 */
@Composable
fun ChatScreen(
    uuid: String,
    title: String,
    type: String,
    kind: String?,
    deps: ChatScreenDeps,
    actions: ChatScreenActions,
) {
    // Plain locals read again on each recomposition. The remembered helpers below are built again
    // only when the Context changes.
    val chat = deps.chat
    val myUserId = deps.myUserId
    val chatContext = LocalContext.current
    val scope = rememberCoroutineScope()
    // Assumes the application object is a MessengerApp. Any other Application type fails this
    // cast.
    val container = remember(chatContext) { (chatContext.applicationContext as MessengerApp).container }
    val messageOutbox = container.messageOutbox
    // collectAsState recomposes the screen whenever connectivity flips. Helpers that take online
    // read .value when they run, so they see the current state, not the state at composition.
    val online = container.connectivity.online.collectAsState()
    val sentTextCache = remember(chatContext) { LocalSentTextCache(chatContext) }
    val e2eeRatchet = remember(chatContext) { E2eeRatchetStore(chatContext) }
    val e2eeKeyStore = remember(chatContext) { E2eeKeyStore(chatContext) }
    val chatGson = remember { Gson() }
    val listState = rememberLazyListState()
    val draftStore = remember(chatContext) { DraftStore(chatContext) }
    val chatLockStore = remember(chatContext) { ChatLockStore(chatContext) }
    val nicknameStore = remember(chatContext) { ChatNicknameStore(chatContext) }
    val callSettingsPrefs = container.settingsPrefs

    // Each holder is keyed on uuid, so moving to another conversation starts from fresh state
    // rather than carrying over the previous chat's messages, dialogs or keys.
    val conversation = remember(uuid) { mutableStateOf<ConversationDto?>(null) }
    val messages = remember(uuid) { mutableStateOf<List<MessageDto>>(emptyList()) }
    val loading = remember(uuid) { mutableStateOf(true) }
    val loadingOlder = remember(uuid) { mutableStateOf(false) }
    val error = remember(uuid) { mutableStateOf<String?>(null) }
    val softSyncHint = remember(uuid) { mutableStateOf<String?>(null) }
    val hasMoreOlder = remember(uuid) { mutableStateOf(false) }
    val selectedTopicUuid = remember(uuid) { mutableStateOf<String?>(null) }
    val myE2eePrivate = remember(uuid) { mutableStateOf<String?>(null) }
    val myE2eePublic = remember(uuid) { mutableStateOf<String?>(null) }
    val peerE2eePublic = remember(uuid) { mutableStateOf<String?>(null) }
    val peerTyping = remember(uuid) { mutableStateOf(false) }
    val outboxTick = remember(uuid) { mutableStateOf(0) }
    // The draft is read from DraftStore only when the holder is first created for this uuid. Later
    // edits stay in memory until DraftSaveOnDispose writes them back.
    val draft = remember(uuid) { mutableStateOf(draftStore.get(uuid)) }
    val sending = remember(uuid) { mutableStateOf(false) }
    val replyTo = remember(uuid) { mutableStateOf<MessageDto?>(null) }
    val editingMessage = remember(uuid) { mutableStateOf<MessageDto?>(null) }
    val actionTarget = remember(uuid) { mutableStateOf<MessageDto?>(null) }
    val showReact = remember(uuid) { mutableStateOf(false) }
    val showDelete = remember(uuid) { mutableStateOf(false) }
    val showForward = remember(uuid) { mutableStateOf(false) }
    val actionBusy = remember(uuid) { mutableStateOf(false) }
    val reactError = remember(uuid) { mutableStateOf<String?>(null) }
    val forwardError = remember(uuid) { mutableStateOf<String?>(null) }
    val forwardTargets = remember(uuid) { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val friendBusyId = remember(uuid) { mutableStateOf<Long?>(null) }
    val friendInfo = remember(uuid) { mutableStateOf<String?>(null) }
    val viewOnceBusyUuid = remember(uuid) { mutableStateOf<String?>(null) }
    val viewOnceErrorUuid = remember(uuid) { mutableStateOf<String?>(null) }
    val viewOnceErrorText = remember(uuid) { mutableStateOf<String?>(null) }
    val viewOnceSession = remember(uuid) { mutableStateOf<ViewOnceSession?>(null) }
    val fullscreenImage = remember(uuid) { mutableStateOf<String?>(null) }
    // Holds a pair of strings for the fullscreen video viewer. It is declared here and passed to
    // the list and to ChatMediaViewers.
    val fullscreenVideo = remember(uuid) { mutableStateOf<Pair<String, String>?>(null) }
    // Top bar, more menu and their dialogs.
    val showMoreMenu = remember(uuid) { mutableStateOf(false) }
    val showSearch = remember(uuid) { mutableStateOf(false) }
    val searchQuery = remember(uuid) { mutableStateOf("") }
    val searchHits = remember(uuid) { mutableStateOf<List<MessageSearchHitDto>>(emptyList()) }
    val searchBusy = remember(uuid) { mutableStateOf(false) }
    val jumpToUuid = remember(uuid) { mutableStateOf("") }
    val localNickname = remember(uuid) { mutableStateOf(nicknameStore.get(uuid)) }
    val renameDraft = remember(uuid) { mutableStateOf("") }
    val showRenameDialog = remember(uuid) { mutableStateOf(false) }
    val showMuteDialog = remember(uuid) { mutableStateOf(false) }
    val muteBusy = remember(uuid) { mutableStateOf(false) }
    val muteError = remember(uuid) { mutableStateOf<String?>(null) }
    val chatLocked = remember(uuid) { mutableStateOf(chatLockStore.isLocked(uuid)) }
    // The unlock gate counts as passed when the chat is not locked, or when ChatLockSession
    // already marks it unlocked. A chat unlocked earlier in the same session therefore opens
    // without asking again.
    val chatUnlockGateDone = remember(uuid) { mutableStateOf(!chatLocked.value || ChatLockSession.isUnlocked(uuid)) }
    val unlockCode = remember(uuid) { mutableStateOf("") }
    val lockCodeDraft = remember(uuid) { mutableStateOf("") }
    val showLockCodeDialog = remember(uuid) { mutableStateOf(false) }
    val showDisappearPicker = remember(uuid) { mutableStateOf(false) }
    val disappearBusy = remember(uuid) { mutableStateOf(false) }
    // The pending call holders form a small state machine. pendingCallMode drives the confirm
    // dialog. The three Perm holders keep a call that waits for permissions until the launcher
    // result arrives or the user declines.
    val pendingCallMode = remember(uuid) { mutableStateOf<String?>(null) }
    val pendingCallPermMode = remember(uuid) { mutableStateOf<String?>(null) }
    val pendingCallPermPeerId = remember(uuid) { mutableStateOf<Long?>(null) }
    val pendingCallPermRoomMode = remember(uuid) { mutableStateOf<String?>(null) }
    val showCallPermRationale = remember(uuid) { mutableStateOf(false) }
    val showPremiumHint = remember(uuid) { mutableStateOf(false) }
    val roomTopics = remember(uuid) { mutableStateOf<List<RoomTopicDto>>(emptyList()) }
    val outboxQueuedTip = remember(uuid) { mutableStateOf<String?>(null) }

    // Any type other than the exact string "direct" is treated as a group. Groups skip key setup
    // and body decryption entirely.
    val isGroup = type != "direct"
    val isPublicRoom = conversation.value?.isPublicRoom == true
    val peerId = conversation.value?.peer?.id
    // Picks the first non-blank value from the peer name, then the conversation title, then the
    // route title. Example: peer name "" and title "Design" give "Design".
    val peerOriginalName = conversation.value?.peer?.name?.takeIf { it.isNotBlank() }
        ?: conversation.value?.title?.takeIf { it.isNotBlank() } ?: title
    // A local nickname wins even when it is blank, because only the server title is filtered with
    // takeIf. The route title is the last fallback.
    val displayTitle = localNickname.value
        ?: conversation.value?.title?.takeIf { it.isNotBlank() } ?: title

    // The saved copy is shown first; then conversation and messages load and the chat is marked
    // read.
    LaunchedEffect(uuid) {
        // Our key pair is created or loaded only for direct chats. If that fails, both key holders
        // stay null, and every peer message later shows the unable-to-decrypt text.
        if (!isGroup) {
            runCatching { e2eeKeyStore.ensureKeyPair() }.getOrNull()?.let { (pub, priv) ->
                myE2eePublic.value = pub
                myE2eePrivate.value = priv
            }
        }
        // The keys are set before the cached list is applied, so our own encrypted messages can be
        // read at once. Peer messages still need peerE2eePublic, which a separate effect fills in.
        // Until then they show the unable-to-decrypt text.
        val cached = runCatching { chat.cachedMessages(uuid) }.getOrNull()
        if (!cached.isNullOrEmpty()) {
            // With a non-empty cache, the screen shows it right away, scrolled to the bottom, and
            // drops the loading state. chatScreenReload then sees messages and does not set
            // loading again.
            applyMessages(
                isGroup, messageOutbox, uuid, scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId,
                sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, cached, scrollBottom = true,
            )
            loading.value = false
        }
        // chatScreenReload launches on the composition's scope and returns at once. The mark-read
        // job therefore runs without waiting for the server reload to finish.
        chatScreenReload(
            scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate, myE2eePublic, peerE2eePublic,
            myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, loading, selectedTopicUuid,
            error, softSyncHint, online, true,
        )
        // MarkReadJob runs inside this effect's coroutine. If the chat is left first, it is
        // cancelled along with the effect.
        MarkReadJob(chat, uuid).invoke(this)
    }

    // The peer's identity key, from the local cache or else the server, for encrypted direct chats.
    LaunchedEffect(uuid, peerId) {
        // Re-runs whenever peerId changes, for example from null to a value once the conversation
        // loads. The first pass, with a null peer, exits here.
        val pid = peerId ?: return@LaunchedEffect
        if (isGroup) return@LaunchedEffect
        // A cached identity key is used first. Otherwise the server is asked. A blank or failed
        // answer leaves the holder null, and only a non-blank server key is written to the cache.
        peerE2eePublic.value = e2eeKeyStore.cachedPeerIdentity(pid)
            ?: runCatching { chat.peerKeys(pid).identityKey }.getOrNull()?.takeIf { it.isNotBlank() }
                ?.also { e2eeKeyStore.cachePeerIdentity(pid, it) }
    }

    // Every change of the outbox (queued, sent, failed) re-applies the list.
    LaunchedEffect(uuid) {
        // collect suspends for as long as the effect is alive. Every outbox emission is handed to
        // the collector, which receives the same state holders as applyMessages.
        messageOutbox.changes.collect(
            ChatScreenOutboxCollector(
                chat, uuid, outboxTick, isGroup, messageOutbox, scope, myE2eePrivate, myE2eePublic,
                peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder,
            ),
        )
    }

    // Typing, presence and new messages of this conversation.
    val realtime = deps.realtime
    // The open chat is marked for the push service (no tray entry for it) and the sync (WS serves it).
    DisposableEffect(uuid) {
        // The open chat is recorded and its realtime subscription made on entry.
        // OpenChatDisposable is returned as this effect's dispose result, so it runs when uuid
        // changes or the screen leaves.
        OpenChatTracker.set(uuid)
        realtime?.subscribeConversation(uuid)
        OpenChatDisposable(uuid, realtime)
    }
    // With no realtime source, no event collector starts. Typing, presence and new-message updates
    // then come only from reloads, sync ticks and the outbox.
    if (realtime != null) {
        LaunchedEffect(uuid) {
            realtime.events.collect(
                ChatScreenEventCollector(
                    isGroup, isPublicRoom, this, myUserId, uuid, listState, chatContext, conversation, peerTyping,
                    messages, chatGson, messageOutbox, scope, myE2eePrivate, myE2eePublic, peerE2eePublic,
                    sentTextCache, e2eeRatchet, hasMoreOlder, chat,
                ),
            )
        }
    }

    // App-wide sync ticks (push, resume, outbox flush) refresh this chat.
    LaunchedEffect(uuid) {
        container.syncCoordinator.syncTicks.collect(
            ChatScreenSyncCollector(
                uuid, chat, deps, container.connectivity, this, outboxQueuedTip, outboxTick, isGroup, messageOutbox,
                scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages,
                listState, hasMoreOlder, softSyncHint,
            ),
        )
    }

    // Messages queued for the peer's keys are retried once the peer is known.
    LaunchedEffect(uuid, peerId) {
        // Runs only for a direct chat with a known peer while the outbox still reports messages
        // for this chat waiting on keys. In any other case it does nothing.
        if (isGroup || peerId == null || !messageOutbox.waitingForKeys(uuid)) return@LaunchedEffect
        chatScreenSyncAndRefresh(
            peerId, e2eeKeyStore, messageOutbox, uuid, chatContext, chat, peerE2eePublic, outboxTick, draftStore,
            scope, replyTo, editingMessage, draft, outboxQueuedTip, isGroup, myE2eePrivate, myE2eePublic, myUserId,
            sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, online,
        )
    }

    // Public rooms show their topics as chips.
    LaunchedEffect(uuid, isPublicRoom) {
        if (!isPublicRoom) return@LaunchedEffect
        // A failed topic fetch becomes an empty list, so the chips simply disappear instead of
        // showing an error.
        roomTopics.value = runCatching { chat.roomTopics(uuid).topics }.getOrDefault(emptyList())
    }

    // A search hit scrolls the list to its message.
    LaunchedEffect(jumpToUuid.value) {
        // The effect is keyed on the uuid string. Picking the same hit twice in a row does not
        // scroll again, because the key has not changed. A hit that is not in the loaded list does
        // nothing.
        val target = jumpToUuid.value.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        val index = messages.value.indexOfFirst { it.uuid == target }
        // While loadingOlder is true, the target index is shifted by one. With the hit at index 7,
        // the scroll goes to item 8.
        if (index >= 0) listState.animateScrollToItem(index + if (loadingOlder.value) 1 else 0)
    }

    // The draft (and the reply it answers) is kept when the chat closes.
    val editingLatest = rememberUpdatedState(editingMessage.value)
    val draftLatest = rememberUpdatedState(draft.value)
    val replyLatest = rememberUpdatedState(replyTo.value)
    DisposableEffect(uuid) {
        // The handler is returned as the DisposableEffect result, so the save happens when uuid
        // changes or the screen leaves composition.
        DraftSaveOnDispose(draftStore, uuid, editingLatest, draftLatest, replyLatest)
    }

    // A locked chat asks for its code before it shows.
    if (!chatUnlockGateDone.value) {
        // Dismissing or cancelling the dialog leaves the chat through actions.onBack. It never
        // reveals the messages.
        AlertDialog(
            onDismissRequest = actions.onBack,
            title = { Text("Chat locked") },
            text = {
                OutlinedTextField(
                    value = unlockCode.value,
                    onValueChange = { unlockCode.value = it },
                    label = { Text("Lock code") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (chatLockStore.matches(unlockCode.value)) {
                            // A correct code runs ChatUnlockSuccess, which receives the gate
                            // holder.
                            ChatUnlockSuccess(uuid, chatUnlockGateDone).invoke()
                        } else {
                            // A wrong code runs ChatUnlockFailure with the message text. The
                            // entered code is not cleared here.
                            ChatUnlockFailure(chatContext, actions).invoke("Wrong lock code")
                        }
                    },
                ) { Text("Unlock") }
            },
            dismissButton = { TextButton(onClick = actions.onBack) { Text("Cancel") } },
        )
        // Returning here skips the Scaffold and everything after it: the older-page loader, the
        // media viewers, the call launcher and all dialogs. The effects above have already
        // started, so loading and realtime still run behind the gate.
        return
    }

    // imePadding moves the whole scaffold, composer included, above the on-screen keyboard.
    Scaffold(
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = {
                    ChatHeaderRow(
                        isGroup, actions, localNickname, peerOriginalName, renameDraft, showRenameDialog, displayTitle,
                        callSettingsPrefs, isPublicRoom, conversation, online, loading, peerTyping,
                    ).invoke()
                },
                navigationIcon = { BackButtonContent(actions).invoke() },
                actions = {
                    ChatScreenTopBarRowContent(
                        isGroup, isPublicRoom, uuid, !isGroup && !isPublicRoom, peerId, showSearch, chatContext,
                        chatLockStore, scope, chatLocked, chat, lockCodeDraft, showLockCodeDialog, conversation, deps,
                        actions, callSettingsPrefs, pendingCallMode, pendingCallPermMode, pendingCallPermPeerId,
                        pendingCallPermRoomMode, showCallPermRationale, showMoreMenu, localNickname, peerOriginalName,
                        renameDraft, showRenameDialog, showMuteDialog, showDisappearPicker, myE2eePublic.value, peerE2eePublic.value,
                    )
                },
            )
        },
        bottomBar = {
            Column {
                // The composer gets the key holders through two callbacks. ensureMyPrivateKey
                // publishes our keys. refreshPeerPublicKey looks up the peer's identity for direct
                // chats. Both run in the Column's receiver scope.
                ChatComposerBar(
                    conversationUuid = uuid,
                    chat = chat,
                    enabled = true,
                    draft = draft.value,
                    onDraftChange = DraftChangeHandler(draft),
                    sending = sending.value,
                    onSendingChange = SendingChangeHandler(sending),
                    onSent = SoftRefreshAfterSendAction(
                        draftStore, uuid, scope, replyTo, editingMessage, draft, outboxQueuedTip, outboxTick, chat,
                        messageOutbox, isGroup, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache,
                        e2eeRatchet, messages, listState, hasMoreOlder, online,
                    ),
                    onError = ErrorMessageHandler(error, showPremiumHint, scope, chat, uuid, conversation),
                    replyTo = replyTo.value,
                    onClearReply = ClearReplyAction(replyTo),
                    editingMessage = editingMessage.value,
                    onClearEdit = ClearEditingAction(editingMessage),
                    onTypingChanged = TypingToggleHandler(scope, chat, uuid),
                    peerUserId = peerId,
                    isGroup = isGroup,
                    myPrivateKey = myE2eePrivate.value,
                    peerPublicKey = peerE2eePublic.value,
                    isOnline = online.value,
                    outbox = messageOutbox,
                    // Before an encrypted send: our keys published, and the peer's identity fetched when not known yet.
                    ensureMyPrivateKey = { PublishE2eeKeysCoroutine(this@Column, e2eeKeyStore, chat, myE2eePublic, myE2eePrivate).run() },
                    refreshPeerPublicKey = {
                        PeerIdentityCoroutine(
                            peerId, isGroup, isPublicRoom, e2eeKeyStore, this@Column, peerE2eePublic, chat, myE2eePrivate, e2eeRatchet,
                        ).run()
                    },
                )
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The search bar appears only while showSearch is true. Closing it and choosing a hit
            // both go through helper objects that also drive jumpToUuid.
            if (showSearch.value) {
                ChatSearchBar(
                    query = searchQuery,
                    hits = searchHits.value,
                    busy = searchBusy.value,
                    onSearch = {
                        val q = searchQuery.value.trim()
                        if (q.isNotEmpty()) {
                            // A blank or whitespace-only query never reaches the server.
                            // searchBusy is set only when a request actually starts.
                            searchBusy.value = true
                            scope.launch {
                                // On failure the old hits stay and the error banner shows the
                                // message. searchBusy is cleared on both paths, so the bar cannot
                                // stay stuck busy.
                                runCatching { chat.searchMessages(q, conversationUuid = uuid) }
                                    .onSuccess { searchHits.value = it }
                                    .onFailure { error.value = ApiError.message(it) }
                                searchBusy.value = false
                            }
                        }
                    },
                    onHit = JumpToSearchHit(showSearch, jumpToUuid),
                    onClose = HideSearch(showSearch),
                )
            }
            // Reading error.value into a local makes the banner render the same string the content
            // receives, even if the holder changes during composition.
            val err = error.value
            if (err != null) {
                Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer)) {
                    // The error content gets the same holders as chatScreenReload, so it can retry
                    // the full load from the banner.
                    ChatScreenErrorContent(
                        err, error, scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate, myE2eePublic,
                        peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, loading,
                        selectedTopicUuid, softSyncHint, online,
                    )
                }
            }
            // softSyncHint shows a small notice with a Refresh button. ReloadAction gets the hint
            // holder along with the full reload inputs.
            softSyncHint.value?.let {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the hint take the remaining width, so the Refresh button
                    // stays at its natural size at the end of the row.
                    Text(
                        it,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The reload runs with the same inputs as the initial load in the first
                    // effect.
                    TextButton(
                        onClick = ReloadAction(
                            softSyncHint, scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate,
                            myE2eePublic, peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState,
                            hasMoreOlder, loading, selectedTopicUuid, error, online,
                        ),
                    ) { Text("Refresh") }
                }
            }
            // Shows the queued-message tip set by chatScreenSoftRefreshAfterSend, such as waiting
            // for keys or for the network.
            outboxQueuedTip.value?.let {
                Text(
                    it,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Read once per composition, so the hints below all describe the same conversation
            // snapshot.
            val conv = conversation.value
            // A moderation mute counts only while its end time is still in the future. A value
            // that does not parse as an Instant counts as muted. A past time, or no value, gives
            // false.
            val modMuted = conv?.modMutedUntil?.let { until ->
                runCatching { Instant.parse(until).isAfter(Instant.now()) }.getOrDefault(true)
            } == true
            // Example: enabled with 0 remaining gives limitReached true. Enabled with null
            // remaining gives false, because an unknown quota is not treated as used up.
            val dailyEnabled = conv?.dailyLimitEnabled == true
            val todayRemaining = conv?.todayRemaining
            val limitReached = dailyEnabled && todayRemaining != null && todayRemaining <= 0
            // The hints block is composed only for a public room or when at least one restriction
            // or the premium hint applies. Slow-mode numbers alone do not show it.
            if (isPublicRoom || modMuted || showPremiumHint.value || limitReached) {
                // Missing limits and slow-mode values are passed as 0. todayRemaining stays
                // nullable, so the content can tell unknown apart from zero.
                ChatScreenHintsContent(
                    modMuted, showPremiumHint.value, limitReached, conv?.dailyMessageLimit ?: 0, dailyEnabled,
                    todayRemaining, conv?.slowModeRemaining ?: 0, conv?.slowModeSeconds ?: 0, conversation,
                    showPremiumHint, roomTopics, selectedTopicUuid, scope, chat, uuid, isGroup, messageOutbox,
                    myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages,
                    listState, hasMoreOlder, loading, error, softSyncHint, online,
                )
            }
            // In group chats, takeIf passes null as the peer id.
            ChatFriendRequestBanner(deps, scope, peerId.takeIf { !isGroup }, friendInfo)
            // weight(1f) gives the list all the height left between the banners and the bottom
            // bar. The lazy content is built by ChatScreenLazyColumn from the same holders.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                content = ChatScreenLazyColumn(
                    loadingOlder, loading, messages, error, myUserId, deps, actions, isGroup, isPublicRoom, peerId,
                    GlColors.SentBubble, messageOutbox, uuid, friendBusyId, viewOnceBusyUuid, viewOnceErrorUuid,
                    viewOnceErrorText, scope, friendInfo, fullscreenImage, fullscreenVideo, actionTarget, replyTo,
                    editingMessage, chat, chatContext, viewOnceSession,
                ),
            )
        }
    }

    // Older pages load when the list rests near the top; the media a message opens show full screen.
    LaunchedEffect(uuid) {
        // snapshotFlow emits whenever the first visible index or the scrolling flag changes. The
        // loader decides from each pair whether to fetch an older page.
        androidx.compose.runtime.snapshotFlow { listState.firstVisibleItemIndex to listState.isScrollInProgress }
            .collect(
                OlderMessagesLoader(
                    hasMoreOlder, loadingOlder, messages, scope, mutableStateOf(null), selectedTopicUuid, chat, uuid,
                    online, softSyncHint,
                ),
            )
    }
    // The viewers read the fullscreen image, video and view-once holders.
    ChatMediaViewers(fullscreenImage, fullscreenVideo, viewOnceSession, chat)

    // actionTarget stays set while a react, delete or forward dialog is open. The sheet is hidden
    // then, and each dialog's dismiss clears the target.
    val target = actionTarget.value
    // Only one surface shows at a time. The sheet appears only when none of the three follow-up
    // dialogs is up.
    if (target != null && !showReact.value && !showDelete.value && !showForward.value) {
        // A message is ours when either its senderId or its embedded sender id equals myUserId.
        // With no known user, nothing counts as ours.
        val mine = myUserId != null && (target.senderId == myUserId || target.sender?.id == myUserId)
        ChatMessageActionsSheet(
            message = target,
            mine = mine,
            canStar = deps.features != null && target.uuid != null,
            onDismiss = { actionTarget.value = null },
            onReply = {
                ReplyToSetter(target, replyTo, editingMessage).invoke()
                actionTarget.value = null
            },
            onReact = {
                reactError.value = null
                showReact.value = true
            },
            onStar = {
                val features = deps.features
                val msgUuid = target.uuid
                if (features != null && msgUuid != null) {
                    // actionBusy is set before the coroutine starts. toggleStar receives the busy
                    // holder, and clearing it is left to that function.
                    actionBusy.value = true
                    scope.launch {
                        // toggleStar also gets the full reload inputs, so it can refresh the list
                        // after a star change.
                        toggleStar(
                            target, features, msgUuid, actionTarget, scope, chat, uuid, conversation, isGroup,
                            messageOutbox, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache,
                            e2eeRatchet, messages, listState, hasMoreOlder, loading, selectedTopicUuid, error,
                            softSyncHint, online, actionBusy,
                        )
                    }
                }
            },
            onEdit = {
                // Editing loads the body into the composer; a reply in progress is dropped.
                editingMessage.value = target
                replyTo.value = null
                draft.value = target.body.orEmpty()
                actionTarget.value = null
            },
            onForward = {
                forwardError.value = null
                showForward.value = true
                scope.launch {
                    // Uses the cached conversation list when there is one, otherwise fetches it.
                    // The current chat is removed from the targets. A failure leaves an empty
                    // picker.
                    forwardTargets.value = runCatching { chat.cachedConversations() ?: chat.conversations() }
                        .getOrNull().orEmpty().filter { it.uuid != uuid }
                }
            },
            onDelete = { showDelete.value = true },
        )
    }
    // A message without a uuid cannot be reacted to. The pick returns early and leaves actionBusy
    // untouched.
    if (target != null && showReact.value) {
        ChatReactDialog(
            busy = actionBusy.value,
            error = reactError.value,
            onPick = { emoji ->
                val msgUuid = target.uuid ?: return@ChatReactDialog
                actionBusy.value = true
                scope.launch {
                    // reactToMessage receives the busy and error holders, and the dialog flags it
                    // may close.
                    reactToMessage(
                        chat, msgUuid, emoji, showReact, actionTarget, scope, uuid, conversation, isGroup, messageOutbox,
                        myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages,
                        listState, hasMoreOlder, loading, selectedTopicUuid, error, softSyncHint, online, reactError,
                        actionBusy,
                    )
                }
            },
            onDismiss = {
                showReact.value = false
                actionTarget.value = null
            },
        )
    }
    // mine is computed again here, the same way as for the sheet, because the sheet's local is out
    // of scope.
    if (target != null && showDelete.value) {
        val mine = myUserId != null && (target.senderId == myUserId || target.sender?.id == myUserId)
        // Delete for everyone is offered only on our own messages, and not when the server sets
        // canDeleteForEveryone to false. A null flag still allows it.
        ChatDeleteMessageDialog(
            canDeleteEveryone = mine && target.canDeleteForEveryone != false,
            busy = actionBusy.value,
            onDeleteMe = {
                val msgUuid = target.uuid ?: return@ChatDeleteMessageDialog
                actionBusy.value = true
                scope.launch {
                    // The boolean false selects deletion for this user only. The everyone case
                    // uses DeleteMessageForEveryone below.
                    deleteMessage(
                        chat, msgUuid, false, actions, showDelete, actionTarget, scope, uuid, conversation, isGroup,
                        messageOutbox, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache,
                        e2eeRatchet, messages, listState, hasMoreOlder, loading, selectedTopicUuid, error,
                        softSyncHint, online, actionBusy,
                    )
                }
            },
            onDeleteEveryone = {
                val msgUuid = target.uuid ?: return@ChatDeleteMessageDialog
                actionBusy.value = true
                scope.launch {
                    // Deletion for everyone takes the same reload inputs as deleteMessage, so the
                    // list refreshes from the server afterwards.
                    DeleteMessageForEveryone(
                        chat, msgUuid, showDelete, actionTarget, scope, uuid, conversation, isGroup, messageOutbox,
                        myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages,
                        listState, hasMoreOlder, loading, selectedTopicUuid, error, softSyncHint, online, actionBusy,
                    ).invoke()
                }
            },
            onDismiss = {
                showDelete.value = false
                actionTarget.value = null
            },
        )
    }
    // The picker lists forwardTargets, which may still be empty while the fetch started by
    // onForward is running.
    if (target != null && showForward.value) {
        ChatForwardPickerDialog(
            conversations = forwardTargets.value,
            busy = actionBusy.value,
            error = forwardError.value,
            onForward = { uuids ->
                val msgUuid = target.uuid ?: return@ChatForwardPickerDialog
                actionBusy.value = true
                scope.launch {
                    // ForwardMessage receives both the screen error and the dialog's own error
                    // holder, along with the flags it may reset.
                    ForwardMessage(chat, msgUuid, uuids, showForward, actionTarget, error, forwardError, actionBusy)
                        .invoke()
                }
            },
            onDismiss = {
                showForward.value = false
                actionTarget.value = null
            },
        )
    }

    // Calls: the confirmation (when the settings ask for it) and the permission rationale.
    val callPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val mode = pendingCallPermMode.value
        // The call starts only if both pending modes are still set and every requested permission
        // was granted. If mode is set but a permission was refused, a toast explains why.
        val roomMode = pendingCallPermRoomMode.value
        // all() on an empty result map is true. A result with no entries therefore still starts
        // the call when both modes are set.
        if (mode != null && roomMode != null && result.values.all { it }) {
            // The peer id may be null. It is passed to onStartCall as it is.
            actions.onStartCall(mode, pendingCallPermPeerId.value, roomMode)
        } else if (mode != null) {
            // No toast appears when mode was already null, which happens if the pending call was
            // cleared before the result came back.
            Toast.makeText(chatContext, "Calls need microphone access", Toast.LENGTH_SHORT).show()
        }
        // The pending permission state is cleared after every result, granted or not, so a later
        // request starts clean.
        pendingCallPermMode.value = null
        pendingCallPermPeerId.value = null
        pendingCallPermRoomMode.value = null
    }
    // A pending call mode shows the confirm dialog. Any value other than "video" is worded as a
    // voice call.
    val callMode = pendingCallMode.value
    if (callMode != null) {
        // Confirming runs StartP2pCall, which gets both the confirm holder and the permission
        // holders, so it can go on to the rationale when permissions are missing.
        AlertDialog(
            onDismissRequest = ClearPendingCallMode(pendingCallMode),
            title = { Text(if (callMode == "video") "Start video call?" else "Start voice call?") },
            text = { Text(displayTitle) },
            confirmButton = {
                TextButton(
                    onClick = StartP2pCall(
                        peerId, callMode, pendingCallMode, actions, chatContext, pendingCallPermMode,
                        pendingCallPermPeerId, pendingCallPermRoomMode, showCallPermRationale,
                    ),
                ) { Text("Call") }
            },
            dismissButton = { TextButton(onClick = ClearPendingCallMode(pendingCallMode)) { Text("Cancel") } },
        )
    }
    // The rationale is shown when startCallWithPermissions finds a missing permission. Continue
    // launches the system request.
    if (showCallPermRationale.value) {
        // With no pending mode, the rationale falls back to "audio" and asks only for the
        // microphone.
        val permMode = pendingCallPermMode.value ?: "audio"
        // "Not now" clears all three pending holders. The permission callback then has nothing to
        // start.
        AlertDialog(
            onDismissRequest = { showCallPermRationale.value = false },
            title = { Text("Allow call access") },
            text = {
                Text(
                    if (permMode == "video") {
                        "Video calls need the microphone and the camera."
                    } else {
                        "Calls need the microphone."
                    },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCallPermRationale.value = false
                        callPermLauncher.launch(callPermissions(permMode))
                    },
                ) { Text("Continue") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showCallPermRationale.value = false
                        pendingCallPermMode.value = null
                        pendingCallPermPeerId.value = null
                        pendingCallPermRoomMode.value = null
                    },
                ) { Text("Not now") }
            },
        )
    }

    // The nickname is stored in ChatNicknameStore.
    if (showRenameDialog.value) {
        // Saving reads the nickname back from the store instead of using the draft, so the title
        // shows whatever the store keeps.
        AlertDialog(
            onDismissRequest = HideRenameDialog(showRenameDialog),
            title = { Text("Nickname") },
            text = {
                OutlinedTextField(
                    value = renameDraft.value,
                    onValueChange = RenameDraftChange(renameDraft),
                    label = { Text("Shown only on this device") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        nicknameStore.set(uuid, renameDraft.value)
                        localNickname.value = nicknameStore.get(uuid)
                        HideRenameDialog(showRenameDialog).invoke()
                    },
                ) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Clear is shown only while a nickname exists. clearNicknameAction receives
                    // the store, the holder and the dialog flag.
                    if (localNickname.value != null) {
                        TextButton(onClick = clearNicknameAction(nicknameStore, uuid, localNickname, showRenameDialog)) {
                            Text("Clear")
                        }
                    }
                    // Cancel closes the dialog and leaves the draft and the stored nickname as
                    // they were.
                    TextButton(onClick = HideRenameDialog(showRenameDialog)) { Text("Cancel") }
                }
            },
        )
    }

    // All three mute paths set muteBusy before launching and clear it after their task returns,
    // whether it succeeded or not.
    if (showMuteDialog.value) {
        val conv = conversation.value
        // A blank mutedUntil produces no label. Otherwise the raw value is shown after "until".
        MuteNotificationsDialog(
            currentlyMuted = conv?.isMuted == true,
            mutedUntilLabel = conv?.mutedUntil?.takeIf { it.isNotBlank() }?.let { "until $it" },
            onDismiss = { showMuteDialog.value = false },
            onUnmute = {
                muteBusy.value = true
                scope.launch {
                    // The task gets the conversation holder, the dialog flag and the error holder.
                    unmuteConversationTask(chat, uuid, scope, conversation, showMuteDialog, muteError)
                    muteBusy.value = false
                }
            },
            onMuteDuration = { duration ->
                muteBusy.value = true
                scope.launch {
                    // The duration comes from the dialog's own choice and is passed through
                    // unchanged.
                    muteConversationForDurationTask(chat, uuid, duration, scope, conversation, showMuteDialog, muteError)
                    muteBusy.value = false
                }
            },
            onMuteUntilIso = { iso ->
                muteBusy.value = true
                scope.launch {
                    // The value is passed as an ISO string, exactly as the dialog produced it.
                    muteConversationUntilTask(chat, uuid, iso, scope, conversation, showMuteDialog, muteError)
                    muteBusy.value = false
                }
            },
            busy = muteBusy.value,
            error = muteError.value,
            onClearError = { muteError.value = null },
        )
    }

    // Shown by toggleChatLock when no lock code has been set yet.
    if (showLockCodeDialog.value) {
        AlertDialog(
            onDismissRequest = { showLockCodeDialog.value = false },
            title = { Text("Set a chat lock code") },
            text = {
                Column {
                    // The text tells the user the code rules: letters and digits, 4 to 12.
                    Text(
                        "Locked chats ask for this code when they open. Letters and digits, 4 to 12.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Typed input goes through LockCodeDraftFilter before it reaches the draft.
                    OutlinedTextField(
                        value = lockCodeDraft.value,
                        onValueChange = LockCodeDraftFilter(lockCodeDraft),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = PersistLockCodeAction(chatLockStore, uuid, actions, lockCodeDraft, showLockCodeDialog),
                    enabled = lockCodeDraft.value.length >= 4,
                ) { Text("Lock chat") }
            },
            dismissButton = { TextButton(onClick = { showLockCodeDialog.value = false }) { Text("Cancel") } },
        )
    }

    // The disappearing-timer picker offers fixed choices and marks the current one.
    if (showDisappearPicker.value) {
        // disappearingTimerSeconds is used first, then disappearingTimer, then 0, which means Off.
        val current = conversation.value?.disappearingTimerSeconds ?: conversation.value?.disappearingTimer ?: 0
        // Tapping outside closes the picker only when no change is in flight.
        AlertDialog(
            onDismissRequest = { if (!disappearBusy.value) showDisappearPicker.value = false },
            title = { Text("Disappearing messages") },
            text = {
                Column {
                    // Each option is a seconds value with a label. Example: with current equal to
                    // 604_800, "✓ 7 days" is shown. A current value not in this list marks no
                    // option.
                    listOf(0 to "Off", 86_400 to "24 hours", 604_800 to "7 days", 7_776_000 to "90 days").forEach { (secs, label) ->
                        Text(
                            if (secs == current) "✓ $label" else label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !disappearBusy.value) {
                                    // Options are disabled while busy, which prevents overlapping
                                    // timer updates. setDisappearingTask gets the busy holder.
                                    disappearBusy.value = true
                                    scope.launch {
                                        // setDisappearingTask gets the picker flag and the error
                                        // holder along with the chosen seconds.
                                        setDisappearingTask(
                                            chat, uuid, secs, conversation, showDisappearPicker, error, disappearBusy,
                                        )
                                    }
                                }
                                .padding(vertical = 10.dp),
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showDisappearPicker.value = false }, enabled = !disappearBusy.value) {
                    // Close is disabled while a change is in flight, just like tapping outside.
                    Text("Close")
                }
            },
        )
    }
}

/**
 * Small accessors over the screen's MutableState holders, for helpers that are handed a holder
 * rather than a value.
 */
internal fun setReplyTo(replyTo: MutableState<MessageDto?>, value: MessageDto?) {
    replyTo.value = value
}

internal fun setEditingMessage(editingMessage: MutableState<MessageDto?>, value: MessageDto?) {
    editingMessage.value = value
}

/**
 * Returns the current conversation snapshot, which may be null before the first load.
 */
internal fun chatScreenConversation(conversation: MutableState<ConversationDto?>): ConversationDto? =
    conversation.value

internal fun setChatScreenConversation(conversation: MutableState<ConversationDto?>, value: ConversationDto?) {
    conversation.value = value
}

/**
 * Returns the list as applyMessages last wrote it, sorted oldest first.
 */
internal fun chatScreenMessages(messages: MutableState<List<MessageDto>>): List<MessageDto> = messages.value

internal fun setChatScreenPeerTyping(peerTyping: MutableState<Boolean>, value: Boolean) {
    peerTyping.value = value
}

/**
 * Shows [list] (server messages, in any order) as the chat: encrypted direct-chat bodies are
 * shown in clear (own ones from [sentTextCache], the peer's decrypted with the keys), messages
 * still queued in [messageOutbox] for this chat are added as `outbox_` rows, and the whole is
 * ordered oldest first. [resetPagination] sets whether older pages may exist from the page size;
 * [scrollBottom] scrolls to the newest message.
 */
internal fun applyMessages(
    isGroup: Boolean,
    messageOutbox: MessageOutbox,
    uuid: String,
    scope: CoroutineScope,
    myE2eePrivateState: MutableState<String?>,
    myE2eePublicState: MutableState<String?>,
    peerE2eePublicState: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messagesState: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlderState: MutableState<Boolean>,
    list: List<MessageDto>,
    scrollBottom: Boolean = false,
    resetPagination: Boolean = true,
) {
    // The three keys are read once, so every message in this pass is decrypted against the same
    // key set.
    val myPriv = myE2eePrivateState.value
    val myPub = myE2eePublicState.value
    val peerPub = peerE2eePublicState.value
    // Each server row either passes through unchanged or is copied with a readable body. The input
    // list itself is never modified.
    val shown = list.map { m ->
        // A row without the encrypted flag and without a payload nonce is plain, however its body looks.
        if (isGroup || (m.isEncrypted != true &&
                (m.payload?.nonce.isNullOrBlank() || !ChatE2eeText.looksLikeCiphertext(m.body)))
        ) return@map m
        // Only our own messages are looked up in the sent-text cache. Peer messages always go
        // through decryption.
        val mine = myUserId != null && (m.senderId == myUserId || m.sender?.id == myUserId)
        // The cache is tried by clientMsgId first, then by server uuid. Our own bodies can
        // therefore show even when the ratchet cannot decrypt them.
        val clear = (if (mine) sentTextCache.lookup(m.clientMsgId) ?: sentTextCache.lookup(m.uuid) else null)
            ?: if (myPriv != null && myPub != null && peerPub != null) {
                runCatching {
                    // Any exception from decryption becomes null, so one bad row cannot stop the
                    // rest of the list.
                    ChatE2eeText.decryptBodyForDirectChat(m, myPriv, myPub, peerPub, e2eeRatchet, mine)
                }.getOrNull()
            } else {
                null
            }
        // When nothing could be read, the body is replaced by ChatE2eeText's unable-to-decrypt
        // text.
        m.copy(body = clear ?: ChatE2eeText.honestyUnableToDecrypt())
    }
    // Client ids that already arrived from the server. Outbox items that match one are not shown
    // twice.
    val known = shown.mapNotNull { it.clientMsgId }.toSet()
    // Outbox items become rows that use the item id as uuid and our id as sender, with "text" when
    // no kind is set. Their time comes from createdAtMs as an ISO string.
    val pending = messageOutbox.forConversation(uuid)
        .filter { it.clientMsgId !in known }
        .map { item ->
            MessageDto(
                uuid = item.id,
                type = item.kind ?: "text",
                body = item.body,
                senderId = myUserId,
                createdAt = Instant.ofEpochMilli(item.createdAtMs).toString(),
                clientMsgId = item.clientMsgId,
                conversationUuid = uuid,
            )
        }
    // distinctBy keeps the first row for each key. Because server rows come first, a server row
    // wins over a pending one with the same key.
    val next = (shown + pending)
        .distinctBy { MessageStableKey(it) }
        .sortedWith(compareBy<MessageDto>({ it.createdAt.orEmpty() }, { it.id ?: Long.MAX_VALUE }))
    messagesState.value = next
    // The page-size check uses the server list, not the merged one. 30 or more rows means older
    // messages may exist. Example: 12 rows means there are none.
    if (resetPagination) hasMoreOlderState.value = list.size >= 30
    if (scrollBottom && next.isNotEmpty()) {
        // The scroll is launched separately and any failure in it is swallowed. An empty result
        // never scrolls.
        scope.launch { runCatching { listState.scrollToItem(next.lastIndex) } }
    }
}

/** [applyMessages] under the names the realtime collector passes. */
internal fun chatScreenApplyMessages(
    isGroup: Boolean,
    messageOutbox: MessageOutbox,
    uuid: String,
    scope: CoroutineScope,
    myE2eePrivateDelegate: MutableState<String?>,
    myE2eePublicDelegate: MutableState<String?>,
    peerE2eePublicDelegate: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    next: List<MessageDto>,
    scrollToEnd: Boolean,
) = applyMessages(
    isGroup, messageOutbox, uuid, scope, myE2eePrivateDelegate, myE2eePublicDelegate, peerE2eePublicDelegate,
    myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, next, scrollToEnd,
    resetPagination = false,
)

/**
 * Loads conversation and newest messages again ([ReloadChatJob]); [loading] is set while nothing
 * is shown yet. [scrollBottom] scrolls to the newest message afterwards.
 */
internal fun chatScreenReload(
    scope: CoroutineScope,
    chat: ChatRepository,
    uuid: String,
    conversation: MutableState<ConversationDto?>,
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
    selectedTopicUuid: MutableState<String?>,
    error: MutableState<String?>,
    softSyncHint: MutableState<String?>,
    online: State<Boolean>,
    scrollBottom: Boolean,
) {
    // hadCache records whether anything was already on screen before the reload.
    val hadCache = messages.value.isNotEmpty()
    // A spinner is shown only over an empty list. Messages that are already visible stay on screen
    // during the reload.
    if (!hadCache) loading.value = true
    scope.launch {
        // The job runs in the child coroutine launched above. It gets hadCache and the soft-hint
        // holder, so it can handle a reload failure differently when messages are already on
        // screen.
        ReloadChatJob(
            20_000L, chat, uuid, selectedTopicUuid, conversation, messages, error, softSyncHint, scrollBottom,
            isGroup, messageOutbox, scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache,
            e2eeRatchet, listState, hasMoreOlder, hadCache, online,
        ).invoke(this)
        loading.value = false
    }
}

/**
 * Plain setters for flags and drafts held by ChatScreen. Each one writes its value straight
 * through.
 */
internal fun setShowMoreMenu(showMoreMenu: MutableState<Boolean>, value: Boolean) {
    showMoreMenu.value = value
}

internal fun setShowDisappearPicker(showDisappearPicker: MutableState<Boolean>, value: Boolean) {
    showDisappearPicker.value = value
}

internal fun setDraft(draft: MutableState<String>, value: String) {
    draft.value = value
}

internal fun setSending(sending: MutableState<Boolean>, value: Boolean) {
    sending.value = value
}

internal fun setError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setShowPremiumHint(showPremiumHint: MutableState<Boolean>, value: Boolean) {
    showPremiumHint.value = value
}

internal fun setShowRenameDialog(showRenameDialog: MutableState<Boolean>, value: Boolean) {
    showRenameDialog.value = value
}

internal fun setRenameDraft(renameDraft: MutableState<String>, value: String) {
    renameDraft.value = value
}

internal fun getLocalNickname(localNickname: MutableState<String?>): String? = localNickname.value

internal fun setShowSearch(showSearch: MutableState<Boolean>, value: Boolean) {
    showSearch.value = value
}

internal fun setJumpToUuid(jumpToUuid: MutableState<String>, value: String) {
    jumpToUuid.value = value
}

internal fun setLockCodeDraft(lockCodeDraft: MutableState<String>, value: String) {
    lockCodeDraft.value = value
}

internal fun setShowMuteDialog(showMuteDialog: MutableState<Boolean>, value: Boolean) {
    showMuteDialog.value = value
}

internal fun getChatLocked(chatLocked: MutableState<Boolean>): Boolean = chatLocked.value

internal fun isStarredOnly(starredOnly: MutableState<Boolean>): Boolean = starredOnly.value

internal fun setStarredOnly(starredOnly: MutableState<Boolean>, value: Boolean) {
    starredOnly.value = value
}

internal fun isStarredBusy(starredBusy: MutableState<Boolean>): Boolean = starredBusy.value

internal fun starredUuids(starredUuids: MutableState<Set<String>>): Set<String> = starredUuids.value

/** Loads the conversation again (daily quota, slow mode, mute state) into [conversation]. */
internal fun reloadQuota(
    scope: CoroutineScope,
    chat: ChatRepository,
    uuid: String,
    conversation: MutableState<ConversationDto?>,
) {
    // On failure the conversation holder keeps its last value, so the quota and mute display stay
    // as they were.
    scope.launch {
        runCatching { reloadConversation(chat, uuid) }.onSuccess { conversation.value = it }
    }
}

/**
 * Locks or unlocks chat [convId] on this device (and on the server, best effort). Locking needs a
 * lock code: without one, the code dialog opens first ([persistLockCode] then locks).
 */
internal fun toggleChatLock(
    context: Context,
    chatLockStore: ChatLockStore,
    convId: String,
    scope: CoroutineScope,
    chatLocked: MutableState<Boolean>,
    chat: ChatRepository,
    lockCodeDraft: MutableState<String>,
    showLockCodeDialog: MutableState<Boolean>,
) {
    // Unlocking updates the local store and the holder first, then tells the server in the
    // background. A failed server call does not undo the local unlock.
    if (chatLocked.value) {
        chatLockStore.setLocked(convId, false)
        chatLocked.value = false
        scope.launch { unlockChat(chat, convId) }
        Toast.makeText(context, "Chat unlocked", Toast.LENGTH_SHORT).show()
    } else if (chatLockStore.lockCode == null) {
        // With no lock code yet, the dialog opens with an empty draft and the chat stays unlocked.
        // persistLockCode then locks it.
        lockCodeDraft.value = ""
        showLockCodeDialog.value = true
    } else {
        // Locks locally before the server call, just as unlocking does.
        chatLockStore.setLocked(convId, true)
        // The chat stays open now; the code is asked the next time the app starts.
        ChatLockSession.markUnlocked(convId)
        chatLocked.value = true
        // The server call runs in the background and its result is not checked here.
        scope.launch { lockChat(chat, convId) }
        Toast.makeText(context, "Chat locked", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Saves the code typed in the lock-code dialog (at least 4 characters), locks chat [uuid] with it
 * and leaves the chat.
 */
internal fun persistLockCode(
    chatLockStore: ChatLockStore,
    uuid: String,
    actions: ChatScreenActions,
    lockCodeDraft: MutableState<String>,
    showLockCodeDialog: MutableState<Boolean>,
) {
    // The code comes straight from the draft. Which characters are allowed is decided by the
    // filter the dialog uses.
    val code = lockCodeDraft.value
    // A code shorter than 4 returns early, and the dialog stays open with its draft.
    if (code.length < 4) return
    // The code is stored on the store object, then this chat is marked locked with it.
    chatLockStore.lockCode = code
    chatLockStore.setLocked(uuid, true)
    // The draft is cleared so the typed code does not stay in memory in the holder.
    lockCodeDraft.value = ""
    showLockCodeDialog.value = false
    // The chat is left right after locking. ChatLockSession is not marked here, so opening it
    // again goes through the gate unless something else has marked it.
    actions.onBack()
}

/** The runtime permissions a call of [type] needs: the microphone, and the camera for video. */
internal fun callPermissions(type: String): Array<String> =
    if (type == "video") {
        // A video call asks for both the microphone and the camera.
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    } else {
        // Any type other than "video" asks only for the microphone.
        arrayOf(Manifest.permission.RECORD_AUDIO)
    }

/**
 * Starts a call of [type] ("audio"/"video") with [peerId] in [roomMode] ("p2p"/"sfu") when the
 * permissions are granted; otherwise keeps the call as pending and shows the permission rationale.
 */
internal fun startCallWithPermissions(
    actions: ChatScreenActions,
    context: Context,
    pendingCallPermMode: MutableState<String?>,
    pendingCallPermPeerId: MutableState<Long?>,
    pendingCallPermRoomMode: MutableState<String?>,
    showCallPermRationale: MutableState<Boolean>,
    type: String,
    peerId: Long?,
    roomMode: String,
) {
    // Every permission must be granted. Example: a video call with the microphone granted but the
    // camera denied goes to the rationale.
    val granted = callPermissions(type).all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (granted) {
        actions.onStartCall(type, peerId, roomMode)
    } else {
        // The call request is stored so the permission launcher can start it once the result
        // arrives.
        pendingCallPermMode.value = type
        pendingCallPermPeerId.value = peerId
        pendingCallPermRoomMode.value = roomMode
        showCallPermRationale.value = true
    }
}

/**
 * After a send: drops reply/edit ([clearReplyAndEdit]), stores the composer draft ([persistDraft]),
 * notes a message queued for the peer's keys ([allowE2eeDeferred]) in [outboxQueuedTip], and loads
 * the newest page without the loading state. [loadOlderIconOnly] keeps the "older messages" state
 * as it is; [onRefreshed] runs once the page is shown.
 */
internal fun chatScreenSoftRefreshAfterSend(
    draftStore: DraftStore,
    uuid: String,
    scope: CoroutineScope,
    replyTo: MutableState<MessageDto?>,
    editingMessage: MutableState<MessageDto?>,
    draft: MutableState<String>,
    outboxQueuedTip: MutableState<String?>,
    outboxTick: MutableState<Int>,
    chat: ChatRepository,
    messageOutbox: MessageOutbox?,
    isGroup: Boolean,
    myE2eePrivate: MutableState<String?>,
    myE2eePublic: MutableState<String?>,
    peerE2eePublic: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    online: State<Boolean>,
    loadOlderIconOnly: Boolean = false,
    clearReplyAndEdit: Boolean = true,
    onRefreshed: (() -> Unit)? = null,
    persistDraft: Boolean = false,
    allowE2eeDeferred: Boolean = false,
) {
    // Clearing happens before the draft is saved. With both flags on, the saved reply fields are
    // therefore null.
    if (clearReplyAndEdit) {
        replyTo.value = null
        editingMessage.value = null
    }
    if (persistDraft) {
        // Reads the reply after the optional clear. A reply is saved along with the draft only
        // when clearReplyAndEdit is false.
        val reply = replyTo.value
        // Along with the draft, the reply's uuid, preview and type are stored so the reply can be
        // restored later.
        draftStore.set(uuid, draft.value, reply?.uuid, reply?.let { chatMessagePreview(it) }, reply?.type)
    }
    // The waiting-for-keys tip wins over the offline tip. With neither condition, any earlier tip
    // is cleared.
    outboxQueuedTip.value = when {
        allowE2eeDeferred && messageOutbox?.waitingForKeys(uuid) == true ->
            "Queued — sends once the recipient's encryption keys arrive."
        // Offline with anything queued for this chat shows the offline tip. A null outbox shows
        // nothing.
        !online.value && messageOutbox?.forConversation(uuid)?.isNotEmpty() == true ->
            "Queued — sends when you're back online."
        else -> null
    }
    // Bumped on every call, so anything keyed on outboxTick sees a change even when the message
    // list does not.
    outboxTick.value += 1
    scope.launch {
        // A failed fetch ends quietly. The list stays as it was and onRefreshed does not run.
        val fresh = runCatching { chat.messages(uuid) }.getOrNull() ?: return@launch
        // With an outbox, the full merge, decrypt and sort runs. loadOlderIconOnly keeps
        // hasMoreOlder by skipping the pagination reset.
        if (messageOutbox != null) {
            applyMessages(
                isGroup, messageOutbox, uuid, scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId,
                sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, fresh, scrollBottom = true,
                resetPagination = !loadOlderIconOnly,
            )
        } else {
            // Without an outbox, the fresh list is shown as it is, sorted only by createdAt. No
            // decryption, merge or scroll happens, and hasMoreOlder is not touched.
            messages.value = fresh.sortedBy { it.createdAt.orEmpty() }
        }
        // Runs only after a successful fetch, once the new list is in place.
        onRefreshed?.invoke()
    }
}
