/*
 * Shows the user's custom chat lists and swaps in a create screen or one list's detail screen in
 * place of the list, driven by the createOpen and detailUuid states held in ChatListsScreen. Reads
 * and writes go through FeaturesRepository and ChatRepository. The actions here launch on a
 * coroutine scope handed in by the caller and report back only by writing MutableState holders
 * (lists, busy flags, error text, retry flags), which the composables read to redraw. Write
 * actions set a busy flag before launching and clear it when the call ends, keeping their buttons
 * disabled meanwhile. A failed load leaves the data loaded before in place and shows the error
 * beside it.
 */
package com.qualeno.messenger.ui.features

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChatListConversationDto
import com.qualeno.messenger.data.api.ChatListDto
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The custom chat lists (route `chat-lists`): the user's lists with search, create (a name and the
 * chats to put in), and delete; a row opens the list's detail, where a custom list is renamed and its
 * chats are edited, and a chat opens through [onOpenConversation] (uuid, title, type).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListsScreen(
    repository: FeaturesRepository,
    chatRepository: ChatRepository,
    onBack: () -> Unit,
    onOpenConversation: (String, String, String) -> Unit,
) {
    // All screen state lives in remembered MutableState holders so it survives recomposition; the
    // helper functions below receive these holders and write them rather than returning values.
    val scope = rememberCoroutineScope()
    val lists = remember { mutableStateOf<List<ChatListDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Written by chatListsScreenRefresh: true after a failed load, false after a successful one.
    val loadRetryPending = remember { mutableStateOf(false) }
    val createOpen = remember { mutableStateOf(false) }
    val listSearch = remember { mutableStateOf("") }
    // Non-null while that list's detail screen replaces this screen.
    val detailUuid = remember { mutableStateOf<String?>(null) }
    val deleteBusy = remember { mutableStateOf(false) }
    // The list waiting for delete confirmation; a non-null value shows the dialog, and
    // deleteChatList clears it whether the delete succeeds or fails.
    val deleteList = remember { mutableStateOf<ChatListDto?>(null) }

    // Loads once when the screen enters composition and again if a different repository instance
    // is passed; the load itself runs in the remembered scope.
    LaunchedEffect(repository) {
        chatListsScreenRefresh(scope, loading, repository, lists, error, loadRetryPending)
    }

    // The create screen takes over the whole route: the return below skips the list scaffold and
    // the delete dialog. A successful create closes it and sets detailUuid, so the user lands in
    // the new list's detail.
    if (createOpen.value) {
        // While the create screen is shown, system back closes it instead of leaving the chat
        // lists route.
        BackHandler { createOpen.value = false }
        CreateChatListScreen(
            features = repository,
            chat = chatRepository,
            onBack = { createOpen.value = false },
            onCreated = { uuid ->
                createOpen.value = false
                detailUuid.value = uuid
            },
        )
        return
    }
    // Copied to a local so the null check smart-casts to String.
    val openDetail = detailUuid.value
    if (openDetail != null) {
        // Leaving the detail both clears it and reloads the lists, so a rename or member change
        // made there appears in the list; back button and system back share this lambda.
        val closeDetail = {
            detailUuid.value = null
            chatListsScreenRefresh(scope, loading, repository, lists, error, loadRetryPending)
        }
        BackHandler(onBack = closeDetail)
        ChatListDetailScreen(
            features = repository,
            chat = chatRepository,
            listUuid = openDetail,
            onBack = closeDetail,
            onOpenConversation = onOpenConversation,
        )
        return
    }

    // The filter runs on each recomposition over the loaded lists. A blank query keeps every list;
    // a null name counts as empty, so it matches only the blank query. Example: the query " work "
    // trims to "work" and keeps a list named "Work chats" because the match ignores case.
    val q = listSearch.value.trim()
    val filteredLists = lists.value.filter { q.isEmpty() || it.name.orEmpty().contains(q, ignoreCase = true) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Chat lists") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    ChatListsTopBarActions(scope, loading, repository, lists, error, loadRetryPending, deleteBusy)(this)
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = remember { ChatListsCreateOpenAction(createOpen) }) {
                Icon(Icons.Filled.Add, contentDescription = "New list")
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            content = ChatListsLazyContent(
                filteredLists, loading, lists, error, scope, repository, loadRetryPending, createOpen, listSearch,
                detailUuid, deleteBusy, deleteList,
            ),
        )
    }

    // While deleteBusy is true the outside tap, Delete and Cancel are all disabled, so the dialog
    // stays until deleteChatList clears deleteList.
    val target = deleteList.value
    if (target != null) {
        AlertDialog(
            onDismissRequest = { if (!deleteBusy.value) deleteList.value = null },
            title = { Text("Delete list?") },
            text = { Text("\u201C${target.name.orEmpty()}\u201D is removed. Its chats stay in Chats.") },
            confirmButton = {
                TextButton(
                    onClick = { deleteChatList(scope, deleteBusy, deleteList, repository, lists, error) },
                    enabled = !deleteBusy.value,
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteList.value = null }, enabled = !deleteBusy.value) { Text("Cancel") }
            },
        )
    }
}

/** Loads the lists. A failure keeps the lists loaded before, shows the error and leaves a retry pending. */
internal fun chatListsScreenRefresh(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    features: FeaturesRepository,
    lists: MutableState<List<ChatListDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    // Clearing error at the start means a retry does not keep showing the previous message while
    // it loads.
    scope.launch {
        loading.value = true
        error.value = null
        // On failure lists is not touched, so a failed reload still shows the last loaded lists
        // next to the error.
        runCatching { features.chatLists() }
            .onSuccess {
                lists.value = it
                loadRetryPending.value = false
            }
            .onFailure {
                error.value = ApiError.message(it)
                loadRetryPending.value = true
            }
        // Runs after either outcome, so the spinner never stays on after a failure.
        loading.value = false
    }
}

/** Deletes the list picked for deletion and drops it from [lists]. */
internal fun deleteChatList(
    scope: CoroutineScope,
    deleteBusy: MutableState<Boolean>,
    deleteList: MutableState<ChatListDto?>,
    features: FeaturesRepository,
    lists: MutableState<List<ChatListDto>>,
    error: MutableState<String?>,
) {
    // Does nothing when no list is picked or the picked list has no uuid.
    val uuid = deleteList.value?.uuid ?: return
    // Set before the launch so the dialog buttons disable on the next frame, stopping a second tap
    // from sending another delete.
    deleteBusy.value = true
    scope.launch {
        runCatching { features.deleteChatList(uuid) }
            .onSuccess { lists.value = lists.value.filter { it.uuid != uuid } }
            .onFailure { error.value = it.friendlyDetailError("delete the list") }
        // Cleared after success and failure alike, closing the dialog; a failure stays visible
        // only through error.
        deleteList.value = null
        deleteBusy.value = false
    }
}

/**
 * Plain reads of the holders; when read during composition they subscribe the caller to later
 * changes.
 */
internal fun chatListsLoading(loading: MutableState<Boolean>): Boolean = loading.value

internal fun chatListsLists(lists: MutableState<List<ChatListDto>>): List<ChatListDto> = lists.value

internal fun chatListsError(error: MutableState<String?>): String? = error.value

internal fun chatListsLoadRetryPending(loadRetryPending: MutableState<Boolean>): Boolean = loadRetryPending.value

/**
 * Lazy item key: the uuid, or the name (empty when null) for a list without a uuid.
 */
internal fun ChatListItemKey(list: ChatListDto): Any = list.uuid ?: list.name.orEmpty()

@Composable
internal fun ChatListsRefreshingItem() {
    Text("Refreshing\u2026", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun ChatListsHintItem() {
    Text(
        "Pick a list under Chats \u2192 Lists to filter your inbox.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 8.dp),
    )
}

@Composable
internal fun ChatListsLoadingItem() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp)) { CircularProgressIndicator() }
}

@Composable
internal fun ChatListsFooterItem() {
    Spacer(Modifier.height(72.dp))
}

@Composable
internal fun ChatListsSearchItem(listSearch: MutableState<String>) {
    // Every keystroke is written as typed; ChatListsScreen trims it before filtering.
    OutlinedTextField(
        value = listSearch.value,
        onValueChange = { listSearch.value = it },
        placeholder = { Text("Search lists") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    )
}

@Composable
internal fun ChatListsNoResultsItem(listSearch: MutableState<String>) {
    // Shows the trimmed query, the same text the filter used.
    Text(
        "No lists match \u201C${listSearch.value.trim()}\u201D",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 16.dp),
    )
}

/** A failure as the detail and create screens show it: the server's message, else "Couldn't <action>". */
internal fun Throwable.friendlyDetailError(action: String): String =
    ApiError.message(this).trim().ifBlank { "Couldn\u2019t $action. Try again." }

/** Sets the list's chats to the selected ones; editing ends when the server has them. */
internal fun saveMembers(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    features: FeaturesRepository,
    listUuid: String,
    selected: MutableState<Set<String>>,
    convs: MutableState<List<ChatListConversationDto>>,
    editing: MutableState<Boolean>,
) {
    // Set before the launch so the check boxes, rows and Save button disable at once.
    busy.value = true
    scope.launch {
        // The selected set is sent as a list; the reply replaces convs, and a null reply or null
        // conversations empties it.
        runCatching { features.syncChatListMembers(listUuid, selected.value.toList()) }
            .onSuccess { d ->
                convs.value = d?.conversations.orEmpty()
                error.value = null
                // Editing ends only on success; a failure keeps edit mode and the selection so
                // Save can be pressed again.
                editing.value = false
            }
            .onFailure { error.value = it.friendlyDetailError("save the chats") }
        busy.value = false
    }
}

/** Renames the list; the dialog closes when the server has the new name. */
internal fun renameChatList(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    features: FeaturesRepository,
    listUuid: String,
    renameDraft: MutableState<String>,
    title: MutableState<String>,
    renameOpen: MutableState<Boolean>,
) {
    // Disables the dialog's Save until the rename call returns.
    busy.value = true
    scope.launch {
        // The draft is sent as typed. The title becomes the name in the reply, or the trimmed
        // draft if the reply or its name is null. Example: draft "  Team " with a null reply sets
        // the title to "Team".
        runCatching { features.updateChatList(listUuid, renameDraft.value) }
            .onSuccess { l ->
                title.value = l?.name ?: renameDraft.value.trim()
                error.value = null
                // Only success closes the dialog; on failure it stays open with the message shown
                // inside it.
                renameOpen.value = false
            }
            .onFailure { error.value = it.friendlyDetailError("rename the list") }
        busy.value = false
    }
}

/** One list: its chats, or (editing) every chat with a check box; Rename and Edit for custom lists. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatListDetailScreen(
    features: FeaturesRepository,
    chat: ChatRepository,
    listUuid: String,
    onBack: () -> Unit,
    onOpenConversation: (String, String, String) -> Unit,
) {
    // Detail state for one list; reloadChatList is handed title, renameDraft, listKind, convs and
    // selected, and selected holds the uuids of chats checked in edit mode.
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val renameDraft = remember { mutableStateOf("") }
    val renameOpen = remember { mutableStateOf(false) }
    val listKind = remember { mutableStateOf("") }
    val convs = remember { mutableStateOf<List<ChatListConversationDto>>(emptyList()) }
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val error = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf(false) }
    // Every chat available for picking in edit mode; filled the first time editing turns on.
    val allChats = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val loadingChats = remember { mutableStateOf(false) }
    val search = remember { mutableStateOf("") }

    // Reloads whenever a different list uuid is shown.
    LaunchedEffect(listUuid) {
        reloadChatList(scope, loading, features, listUuid, title, renameDraft, listKind, convs, selected, error)
    }
    // Keyed on editing, so it reruns each time editing flips; it builds the reload action and
    // calls it at once only when editing turns on with no chats loaded yet, so later edit sessions
    // reuse the first load.
    LaunchedEffect(editing.value) {
        if (editing.value && allChats.value.isEmpty()) ChatListDetailReloadChats(scope, loadingChats, chat, allChats, error)()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title.value) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = chatListDetailActions(
                    loading, busy, listKind, renameOpen, renameDraft, title, editing, features, listUuid, convs,
                    selected, error, scope,
                ),
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The error row comes first so it stays at the top in every state below.
            error.value?.let { err ->
                item { ChatListDetailErrorItem(err, loading, error, scope, features, listUuid, title, renameDraft, listKind, convs, selected)(this) }
            }
            item { ChatListDetailHintItem(listKind)(this) }
            // Three states: editing shows every chat with a check box; otherwise an empty list
            // that is not loading shows the empty content; otherwise the list's own chats.
            if (editing.value) {
                // Same rule as the list search: a blank query keeps all chats, and a match ignores
                // case against conversationTitle.
                val q = search.value.trim()
                val visible = allChats.value.filter { q.isEmpty() || conversationTitle(it).contains(q, ignoreCase = true) }
                item {
                    OutlinedTextField(
                        value = search.value,
                        onValueChange = ChatListDetailSearchChanged(search),
                        placeholder = { Text("Search chats") },
                        singleLine = true,
                        trailingIcon = { ChatListDetailClearSearchButton(search).invoke() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Select all is given only the uuids visible after the search, so chats
                        // hidden by the query are not added.
                        TextButton(onClick = ChatListDetailSelectVisible(visible.map { it.uuid }.toSet(), selected)) { Text("Select all") }
                        TextButton(onClick = ChatListDetailClearSelection(selected)) { Text("Clear") }
                        Spacer(Modifier.weight(1f))
                        // Save is disabled while a save runs or while the chats to pick from are
                        // still loading.
                        Button(
                            onClick = ChatListDetailChatsAction(
                                scope, allChats, loadingChats, chat, error, busy, features, listUuid, selected, convs, editing,
                            ),
                            enabled = !busy.value && !loadingChats.value,
                        ) { Text("Save") }
                    }
                }
                // The spinner shows only while the first load has nothing yet; a reload over
                // loaded chats keeps them on screen.
                if (loadingChats.value && allChats.value.isEmpty()) item { ChatListsLoadingItem() }
                items(visible, key = { it.uuid }) { c ->
                    val id = c.uuid
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = !busy.value) {
                            // Tapping the row toggles membership: a checked uuid is removed, an
                            // unchecked one added. The set is replaced, not mutated, so the state
                            // sees a new value and recomposes.
                            selected.value = if (id in selected.value) selected.value - id else selected.value + id
                        },
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                    ) {
                        Checkbox(
                            checked = id in selected.value,
                            onCheckedChange = { on -> selected.value = if (on) selected.value + id else selected.value - id },
                            enabled = !busy.value,
                        )
                        Text(conversationTitle(c))
                    }
                }
            } else if (convs.value.isEmpty() && !loading.value) {
                item {
                    with(EmptyChatListContent(error, listKind, scope, loading, features, listUuid, title, renameDraft, convs, selected, editing)) {
                        invoke()
                    }
                }
            } else {
                items(convs.value, key = { it.uuid.orEmpty() }) { c ->
                    Column(Modifier.fillMaxWidth().clickable(onClick = OpenChatAction(onOpenConversation, c)).padding(vertical = 12.dp)) {
                        // A chat without a title shows as "Chat".
                        Text(c.title ?: "Chat")
                        Text(
                            if (c.type == "group") "Group" else "Chat",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    HorizontalDivider()
                }
            }
        }
    }

    // The draft is not reset when the dialog opens here, so it holds whatever was last typed or
    // set by the reload.
    if (renameOpen.value) {
        AlertDialog(
            onDismissRequest = { renameOpen.value = false },
            title = { Text("Rename list") },
            text = {
                Column {
                    OutlinedTextField(
                        value = renameDraft.value,
                        onValueChange = { renameDraft.value = it },
                        label = { Text("List name") },
                        singleLine = true,
                    )
                    // The screen's error is repeated inside the dialog, since a failed rename
                    // keeps the dialog open over the list.
                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { renameChatList(scope, busy, error, features, listUuid, renameDraft, title, renameOpen) },
                    enabled = !busy.value,
                ) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { renameOpen.value = false }) { Text("Cancel") } },
        )
    }
}

/**
 * Falls back from the chat's title to the peer's name, then to "Chat"; example: a null title with
 * peer name "Sam" gives "Sam".
 */
private fun conversationTitle(c: ConversationDto): String = c.title ?: c.peer?.name ?: "Chat"

/** A new list: its name and the chats to put in it; [onCreated] gets the new list's uuid. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateChatListScreen(
    features: FeaturesRepository,
    chat: ChatRepository,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val conversations = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // True after a failed create; it relabels Create as Retry and is cleared by the next success.
    val retryCreates = remember { mutableStateOf(false) }

    // Loads the pickable chats once, and again if a different ChatRepository is passed.
    LaunchedEffect(chat) { loadCreateChatListConversations(scope, loading, error, chat, conversations) }

    val q = search.value.trim()
    // A blank query keeps every chat; otherwise the trimmed query must occur in conversationTitle,
    // ignoring case.
    val filtered = conversations.value.filter { q.isEmpty() || conversationTitle(it).contains(q, ignoreCase = true) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New list") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    TextButton(
                        onClick = CreateChatListScreenCreateAction(scope, busy, error, retryCreates, features, name, selected, onCreated),
                        enabled = !busy.value,
                    ) { Text(if (retryCreates.value) "Retry" else "Create") }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("List name") },
                    singleLine = true,
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The error is placed at the top only once chats are loaded; with none loaded, this
            // spot shows nothing.
            if (conversations.value.isNotEmpty()) {
                error.value?.let { err -> item { Text(err, color = MaterialTheme.colorScheme.error) } }
            }
            item {
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    placeholder = { Text("Search chats") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                )
            }
            // CreateChatListScreenContent receives the filtered chats and the shared holders and
            // adds its items to this column.
            CreateChatListScreenContent(filtered, loading, conversations, error, scope, retryCreates, chat, search, busy, selected)(this)
        }
    }
}

/** Creates the list with the selected chats; a blank name is refused before anything is sent. */
internal fun createList(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    retryCreates: MutableState<Boolean>,
    features: FeaturesRepository,
    name: MutableState<String>,
    selected: MutableState<Set<String>>,
    onCreated: (String) -> Unit,
) {
    // A blank or whitespace-only name sets an error and sends nothing; busy is never raised on
    // this path.
    if (name.value.isBlank()) {
        error.value = "Enter a name for the list."
        return
    }
    // Raised before the launch so Create and the name field disable at once, stopping a second
    // submit.
    busy.value = true
    error.value = null
    scope.launch {
        // The name is trimmed before sending, and the selected uuids go as a list.
        runCatching { features.createChatList(name.value.trim(), selected.value.toList()) }
            .onSuccess { l ->
                retryCreates.value = false
                busy.value = false
                // busy is cleared before onCreated so the flag is reset before the caller swaps
                // screens; a reply without a uuid reaches onCreated as an empty string.
                onCreated(l?.uuid.orEmpty())
            }
            .onFailure {
                error.value = it.friendlyDetailError("create the list")
                // Relabels the top bar button to Retry, which calls createList again with the
                // current name and selection.
                retryCreates.value = true
                busy.value = false
            }
    }
}

internal fun loadCreateChatListConversations(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    chat: ChatRepository,
    conversations: MutableState<List<ConversationDto>>,
) {
    // Clears the error at each start, so a Retry from CreateChatListEmptyState removes the old
    // message during the load.
    scope.launch {
        loading.value = true
        error.value = null
        // On failure conversations keeps its previous value, and only error changes.
        runCatching { chat.conversations() }
            .onSuccess { conversations.value = it }
            .onFailure { error.value = it.friendlyDetailError("load chats") }
        loading.value = false
    }
}

/**
 * Lazy item key for a chat row: its uuid.
 */
internal fun conversationKey(dto: ConversationDto): Any = dto.uuid

/** No chats to pick from: why, and Retry after a failed load. */
@Composable
internal fun CreateChatListEmptyState(
    error: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    retryCreates: MutableState<Boolean>,
    chat: ChatRepository,
    conversations: MutableState<List<ConversationDto>>,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val err = error.value
        // Without an error it says there are no chats; with one it shows the message.
        Text(err ?: "No chats yet \u2014 start a chat first.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Retry appears only after a failed load and reruns the same loader, which clears the
        // error first.
        if (err != null) {
            TextButton(onClick = { loadCreateChatListConversations(scope, loading, error, chat, conversations) }) { Text("Retry") }
        }
    }
}

@Composable
internal fun CreateChatListNoResults(search: MutableState<String>) {
    Text(
        "No chats match \u201C${search.value.trim()}\u201D",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 16.dp),
    )
}

/** A grey placeholder row while the chats load. */
@Composable
internal fun FlatListRowSkeleton(trailing: Boolean) {
    // Every placeholder block uses the theme's surfaceVariant colour.
    val shade = MaterialTheme.colorScheme.surfaceVariant
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // A 40dp circle stands in for the avatar, then a 14dp bar that takes the remaining width
        // for the title.
        Box(Modifier.size(40.dp).background(shade, CircleShape))
        Spacer(Modifier.width(12.dp))
        Box(Modifier.weight(1f).height(14.dp).background(shade))
        // When trailing is true, a 20dp square is added at the row's end.
        if (trailing) {
            Spacer(Modifier.width(12.dp))
            Box(Modifier.size(20.dp).background(shade))
        }
    }
}
