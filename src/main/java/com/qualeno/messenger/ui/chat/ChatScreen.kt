package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.crypto.ChatE2eeText
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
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
    val chat = deps.chat
    val myUserId = deps.myUserId
    val chatContext = LocalContext.current
    val scope = rememberCoroutineScope()
    val container = remember(chatContext) { (chatContext.applicationContext as MessengerApp).container }
    val messageOutbox = container.messageOutbox
    val online = container.connectivity.online.collectAsState()
    val sentTextCache = remember(chatContext) { LocalSentTextCache(chatContext) }
    val e2eeRatchet = remember(chatContext) { E2eeRatchetStore(chatContext) }
    val e2eeKeyStore = remember(chatContext) { E2eeKeyStore(chatContext) }
    val chatGson = remember { Gson() }
    val listState = rememberLazyListState()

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
    val draft = remember(uuid) { mutableStateOf("") }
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
    val fullscreenVideo = remember(uuid) { mutableStateOf<Pair<String, String>?>(null) }

    val isGroup = type != "direct"
    val isPublicRoom = conversation.value?.isPublicRoom == true
    val peerId = conversation.value?.peer?.id

    // The saved copy is shown first; then conversation and messages load and the chat is marked
    // read.
    LaunchedEffect(uuid) {
        if (!isGroup) {
            runCatching { e2eeKeyStore.ensureKeyPair() }.getOrNull()?.let { (pub, priv) ->
                myE2eePublic.value = pub
                myE2eePrivate.value = priv
            }
        }
        val cached = runCatching { chat.cachedMessages(uuid) }.getOrNull()
        if (!cached.isNullOrEmpty()) {
            applyMessages(
                isGroup, messageOutbox, uuid, scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId,
                sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, cached, scrollBottom = true,
            )
            loading.value = false
        }
        chatScreenReload(
            scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate, myE2eePublic, peerE2eePublic,
            myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder, loading, selectedTopicUuid,
            error, softSyncHint, online, true,
        )
        MarkReadJob(chat, uuid).invoke(this)
    }

    // The peer's identity key, from the local cache or else the server, for encrypted direct chats.
    LaunchedEffect(uuid, peerId) {
        val pid = peerId ?: return@LaunchedEffect
        if (isGroup) return@LaunchedEffect
        peerE2eePublic.value = e2eeKeyStore.cachedPeerIdentity(pid)
            ?: runCatching { chat.peerKeys(pid).identityKey }.getOrNull()?.takeIf { it.isNotBlank() }
                ?.also { e2eeKeyStore.cachePeerIdentity(pid, it) }
    }

    // Every change of the outbox (queued, sent, failed) re-applies the list.
    LaunchedEffect(uuid) {
        messageOutbox.changes.collect(
            ChatScreenOutboxCollector(
                chat, uuid, outboxTick, isGroup, messageOutbox, scope, myE2eePrivate, myE2eePublic,
                peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder,
            ),
        )
    }

    // Typing, presence and new messages of this conversation.
    val realtime = deps.realtime
    if (realtime != null) {
        DisposableEffect(uuid) {
            realtime.subscribeConversation(uuid)
            onDispose { realtime.unsubscribeConversation(uuid) }
        }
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

    Scaffold(
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(conversation.value?.title?.takeIf { it.isNotBlank() } ?: title, maxLines = 1)
                        if (peerTyping.value) {
                            Text(
                                "typing…",
                                style = MaterialTheme.typography.labelSmall,
                                color = GlColors.Primary,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = actions.onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        bottomBar = {
            ChatComposerBar(
                conversationUuid = uuid,
                chat = chat,
                enabled = true,
                draft = draft.value,
                onDraftChange = { draft.value = it },
                sending = sending.value,
                onSendingChange = { sending.value = it },
                onSent = {
                    chatScreenReload(
                        scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate, myE2eePublic,
                        peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder,
                        loading, selectedTopicUuid, error, softSyncHint, online, true,
                    )
                },
                onError = { error.value = it },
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
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            val err = error.value
            if (err != null) {
                Text(
                    err,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            softSyncHint.value?.let {
                Text(
                    it,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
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

    val target = actionTarget.value
    if (target != null && !showReact.value && !showDelete.value && !showForward.value) {
        val mine = myUserId != null && (target.senderId == myUserId || target.sender?.id == myUserId)
        ChatMessageActionsSheet(
            message = target,
            mine = mine,
            canStar = false,
            onDismiss = { actionTarget.value = null },
            onReply = {
                ReplyToSetter(target, replyTo, editingMessage).invoke()
                actionTarget.value = null
            },
            onReact = {
                reactError.value = null
                showReact.value = true
            },
            onStar = {},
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
                    forwardTargets.value = runCatching { chat.cachedConversations() ?: chat.conversations() }
                        .getOrNull().orEmpty().filter { it.uuid != uuid }
                }
            },
            onDelete = { showDelete.value = true },
        )
    }
    if (target != null && showReact.value) {
        ChatReactDialog(
            busy = actionBusy.value,
            error = reactError.value,
            onPick = { emoji ->
                val msgUuid = target.uuid ?: return@ChatReactDialog
                actionBusy.value = true
                scope.launch {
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
    if (target != null && showDelete.value) {
        val mine = myUserId != null && (target.senderId == myUserId || target.sender?.id == myUserId)
        ChatDeleteMessageDialog(
            canDeleteEveryone = mine && target.canDeleteForEveryone != false,
            busy = actionBusy.value,
            onDeleteMe = {
                val msgUuid = target.uuid ?: return@ChatDeleteMessageDialog
                actionBusy.value = true
                scope.launch {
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
    if (target != null && showForward.value) {
        ChatForwardPickerDialog(
            conversations = forwardTargets.value,
            busy = actionBusy.value,
            error = forwardError.value,
            onForward = { uuids ->
                val msgUuid = target.uuid ?: return@ChatForwardPickerDialog
                actionBusy.value = true
                scope.launch {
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
}

internal fun setReplyTo(replyTo: MutableState<MessageDto?>, value: MessageDto?) {
    replyTo.value = value
}

internal fun setEditingMessage(editingMessage: MutableState<MessageDto?>, value: MessageDto?) {
    editingMessage.value = value
}

internal fun chatScreenConversation(conversation: MutableState<ConversationDto?>): ConversationDto? =
    conversation.value

internal fun setChatScreenConversation(conversation: MutableState<ConversationDto?>, value: ConversationDto?) {
    conversation.value = value
}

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
    val myPriv = myE2eePrivateState.value
    val myPub = myE2eePublicState.value
    val peerPub = peerE2eePublicState.value
    val shown = list.map { m ->
        if (isGroup || (m.isEncrypted != true && !ChatE2eeText.looksLikeCiphertext(m.body))) return@map m
        val mine = myUserId != null && (m.senderId == myUserId || m.sender?.id == myUserId)
        val clear = (if (mine) sentTextCache.lookup(m.clientMsgId) ?: sentTextCache.lookup(m.uuid) else null)
            ?: if (myPriv != null && myPub != null && peerPub != null) {
                runCatching {
                    ChatE2eeText.decryptBodyForDirectChat(m, myPriv, myPub, peerPub, e2eeRatchet, mine)
                }.getOrNull()
            } else {
                null
            }
        m.copy(body = clear ?: ChatE2eeText.honestyUnableToDecrypt())
    }
    val known = shown.mapNotNull { it.clientMsgId }.toSet()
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
    val next = (shown + pending)
        .distinctBy { MessageStableKey(it) }
        .sortedWith(compareBy<MessageDto>({ it.createdAt.orEmpty() }, { it.id ?: Long.MAX_VALUE }))
    messagesState.value = next
    if (resetPagination) hasMoreOlderState.value = list.size >= 30
    if (scrollBottom && next.isNotEmpty()) {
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
    val hadCache = messages.value.isNotEmpty()
    if (!hadCache) loading.value = true
    scope.launch {
        ReloadChatJob(
            20_000L, chat, uuid, selectedTopicUuid, conversation, messages, error, softSyncHint, scrollBottom,
            isGroup, messageOutbox, scope, myE2eePrivate, myE2eePublic, peerE2eePublic, myUserId, sentTextCache,
            e2eeRatchet, listState, hasMoreOlder, hadCache, online,
        ).invoke(this)
        loading.value = false
    }
}
