/*
 * Lists the user's communities and runs the join flow, replacing the list with a community's
 * detail or the create screen when detailUuid or createOpen is set. Joining goes through two
 * dialogs: the join dialog collects an invite link or code, Continue opens a confirm dialog, and
 * confirming calls performJoin, which strips the token from the text, calls the server, then shows
 * a banner, reloads the list and may open the joined community. All state is remembered
 * MutableState in CommunitiesScreen and passed to small action objects and setters, which write
 * it. CreateCommunityScreen loads the user's chats, keeps only groups for linking and hands the
 * new community's uuid back through onCreated.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.ConversationDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Communities list with create and join; the create screen and a community's detail open in place of
 * the list (createOpen, detailUuid).
 */
@Composable
fun CommunitiesScreen(
    repository: FeaturesRepository,
    chatRepository: ChatRepository,
    onBack: () -> Unit,
    onOpenChat: (String, String, String) -> Unit,
) {
    // The join flow uses joinOpen, joinCode, joinError, joinRetryPending, joinConfirmOpen,
    // joinBusy and joinBanner; the list uses communities, loading, error and loadRetryPending.
    val scope = rememberCoroutineScope()
    val communities = remember { mutableStateOf<List<CommunityDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val loadRetryPending = remember { mutableStateOf(false) }
    val joinOpen = remember { mutableStateOf(false) }
    val joinCode = remember { mutableStateOf("") }
    val joinError = remember { mutableStateOf<String?>(null) }
    val joinRetryPending = remember { mutableStateOf(false) }
    val joinConfirmOpen = remember { mutableStateOf(false) }
    val joinBusy = remember { mutableStateOf(false) }
    val joinBanner = remember { mutableStateOf<String?>(null) }
    val createOpen = remember { mutableStateOf(false) }
    val howItWorksOpen = remember { mutableStateOf(false) }
    val detailUuid = remember { mutableStateOf<String?>(null) }
    // Rebuilt on each recomposition from the same holders; LaunchedEffect, the Retry button and
    // the close lambdas all call it.
    val refresh = CommunitiesRefreshAction(scope, loading, repository, communities, error, loadRetryPending)

    // Keyed on Unit, so the first load runs once when the screen enters composition.
    LaunchedEffect(Unit) { refresh() }

    // The detail check comes before the create check, so if both are set the detail screen wins.
    val openUuid = detailUuid.value
    if (openUuid != null) {
        // Used for both back and deletion: clearing detailUuid returns to the list and the reload
        // drops a deleted community or shows changes.
        val close = { detailUuid.value = null; refresh() }
        CommunityDetailScreen(
            uuid = openUuid,
            features = repository,
            chat = chatRepository,
            onBack = close,
            onDeleted = close,
            onOpenChat = onOpenChat,
        )
        return
    }
    // onCreated closes the create screen, reloads, and opens the new community only when its uuid
    // is not blank; an empty uuid just returns to the list.
    if (createOpen.value) {
        CreateCommunityScreen(
            features = repository,
            chat = chatRepository,
            onBack = { setCreateOpen(createOpen, false) },
            onCreated = { uuid ->
                setCreateOpen(createOpen, false)
                refresh()
                if (uuid.isNotBlank()) detailUuid.value = uuid
            },
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Communities") },
                navigationIcon = { CommunitiesBackButton(onBack)() },
                actions = {
                    CommunitiesTopBarActions(
                        joinOpen, error, joinError, joinBanner, loading, joinBusy, scope, repository, communities, loadRetryPending,
                    )(this)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The join result banner sits above everything else in the list.
            joinBanner.value?.let { banner ->
                item { CommunitiesJoinBannerContent(banner, joinBanner)() }
            }
            error.value?.let { msg ->
                item {
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        Text(msg, color = MaterialTheme.colorScheme.error)
                        // Retry shows only after a failed load; other errors written to error
                        // appear without it.
                        if (loadRetryPending.value) TextButton(onClick = refresh) { Text("Retry") }
                    }
                }
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // New community is disabled while a join is in flight.
                    Button(onClick = CommunitiesOpenCreate(createOpen), enabled = !joinBusy.value) { Text("New community") }
                    TextButton(onClick = CommunitiesOpenHowItWorks(howItWorksOpen)) { Text("How it works") }
                }
            }
            // The empty message shows only when nothing is loading and no error is shown, so a
            // failed first load shows just the error.
            if (communities.value.isEmpty() && !loading.value && error.value == null) {
                item {
                    Text(
                        "No communities yet — create one or join with an invite.",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Key is the uuid, or the item's hash code as text when the uuid is null.
            items(communities.value, key = { it.uuid ?: it.hashCode().toString() }) { c ->
                val openDetail = { c.uuid?.let { detailUuid.value = it }; Unit }
                Column(
                    Modifier.fillMaxWidth().clickable(onClick = CommunitiesOpenDetailAction(openDetail)).padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text(c.name ?: "Community", fontWeight = FontWeight.SemiBold)
                    Text(
                        "${c.membersCount ?: 0} members · ${c.groupsCount ?: c.groups.size} groups" +
                            (c.myRole?.let { " · $it" } ?: ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The Announcements button appears only for a community with an announcement
                    // channel.
                    c.announcementChannel?.let { ann ->
                        TextButton(onClick = CommunitiesAnnouncementAction(ann, onOpenChat, openDetail)) { Text("Announcements") }
                    }
                }
            }
        }
    }

    // OK and an outside tap share the same dismiss action.
    if (howItWorksOpen.value) {
        AlertDialog(
            onDismissRequest = CommunitiesHowItWorksDismiss(howItWorksOpen),
            confirmButton = { TextButton(onClick = CommunitiesHowItWorksDismiss(howItWorksOpen)) { Text("OK") } },
            title = { Text("How communities work") },
            text = { Text("A community groups your groups under one announcements channel. Admins link groups and share an invite; members join by link or code.") },
        )
    }
    // Cancel and an outside tap share one close action, which is also given joinError and
    // joinRetryPending.
    if (joinOpen.value) {
        AlertDialog(
            onDismissRequest = CommunitiesCloseJoin(joinOpen, joinError, joinRetryPending),
            title = { Text("Join a community") },
            text = {
                Column {
                    OutlinedTextField(
                        value = joinCode.value,
                        onValueChange = CommunitiesJoinCodeChangeAction(joinCode),
                        label = { Text("Invite link or code") },
                        singleLine = true,
                    )
                    joinError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Shown after a failed join; Retry join reruns the join with the current code
                    // without going back through the confirm dialog.
                    if (joinRetryPending.value) {
                        Row {
                            TextButton(
                                onClick = CommunitiesRetryJoinAction(
                                    scope, joinCode, joinError, joinRetryPending, joinConfirmOpen, joinOpen, joinBusy,
                                    repository, joinBanner, error, loading, communities, loadRetryPending, detailUuid,
                                ),
                                enabled = !joinBusy.value,
                            ) { Text("Retry join") }
                            TextButton(onClick = CommunitiesClearJoinRetryAction(joinRetryPending)) { Text("Dismiss") }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = CommunitiesJoinCodeValidation(joinCode, joinError, joinRetryPending, error, joinConfirmOpen),
                    enabled = !joinBusy.value,
                ) { Text("Continue") }
            },
            dismissButton = { TextButton(onClick = CommunitiesCloseJoin(joinOpen, joinError, joinRetryPending)) { Text("Cancel") } },
        )
    }
    // Shows the trimmed code the user is about to join with.
    if (joinConfirmOpen.value) {
        AlertDialog(
            onDismissRequest = CommunitiesDismissJoinConfirm(joinConfirmOpen),
            title = { Text("Join this community?") },
            text = { Text(joinCode.value.trim()) },
            confirmButton = {
                Button(
                    onClick = CommunitiesPerformJoinAction(
                        scope, joinCode, joinError, joinRetryPending, joinConfirmOpen, joinOpen, joinBusy,
                        repository, joinBanner, error, loading, communities, loadRetryPending, detailUuid,
                    ),
                    enabled = !joinBusy.value,
                ) { CommunitiesJoinButtonLabel(joinBusy)(this) }
            },
            dismissButton = { TextButton(onClick = CommunitiesDismissJoinConfirm(joinConfirmOpen)) { Text("Cancel") } },
        )
    }
}

/** Loads the communities list into [communities]; a failure keeps the list and offers a retry. */
internal fun refreshCommunities(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    features: FeaturesRepository,
    communities: MutableState<List<CommunityDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    // Set before the launch, so the loading state is already true on the next frame.
    loading.value = true
    scope.launch {
        // Success replaces the list and clears both the error and the retry flag.
        runCatching { features.communities() }
            .onSuccess {
                communities.value = it
                error.value = null
                loadRetryPending.value = false
            }
            .onFailure {
                // A failed load keeps the previous communities and sets the retry flag behind the
                // Retry button.
                error.value = ApiError.message(it)
                loadRetryPending.value = true
            }
        loading.value = false
    }
}

/**
 * Joins by the invite link or code in [joinCode] (the token is its last path segment); on success the
 * dialogs close, the banner says how it went, the list reloads and a joined community opens.
 */
internal fun performJoin(
    scope: CoroutineScope,
    joinCode: MutableState<String>,
    joinError: MutableState<String?>,
    joinRetryPending: MutableState<Boolean>,
    joinConfirmOpen: MutableState<Boolean>,
    joinOpen: MutableState<Boolean>,
    joinBusy: MutableState<Boolean>,
    features: FeaturesRepository,
    joinBanner: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    communities: MutableState<List<CommunityDto>>,
    loadRetryPending: MutableState<Boolean>,
    detailUuid: MutableState<String?>,
) {
    val token = getJoinCode(joinCode).trim().substringAfterLast('/').substringAfterLast(':').substringBefore('?').trim()
    // Raised before the launch so Continue, Join and Retry join disable at once.
    joinBusy.value = true
    scope.launch {
        runCatching { features.communityJoinInvite(token) }
            .onSuccess { r ->
                setJoinConfirmOpen(joinConfirmOpen, false)
                setJoinOpen(joinOpen, false)
                setJoinRetryPending(joinRetryPending, false)
                joinCode.value = ""
                // The server's message wins; without one, status "pending" gives the
                // waiting-for-admin text and any other status "Joined <name>", falling back to
                // "the community".
                setJoinBanner(
                    joinBanner,
                    r.message ?: if (r.status == "pending") "Join request sent — waiting for an admin." else "Joined ${r.community?.name ?: "the community"}",
                )
                // The reload launches its own coroutine in the same scope, so the join finishes
                // without waiting for it.
                refreshCommunities(scope, loading, features, communities, error, loadRetryPending)
                // A pending join does not open a detail, since the user is not yet a member; other
                // statuses open the community when its uuid is present.
                if (r.status != "pending") r.community?.uuid?.let { detailUuid.value = it }
            }
            .onFailure {
                // Only the confirm dialog closes; the join dialog stays open with the error and a
                // Retry join button.
                setJoinConfirmOpen(joinConfirmOpen, false)
                setJoinError(joinError, ApiError.message(it))
                setJoinRetryPending(joinRetryPending, true)
            }
        // Cleared after success and failure alike.
        joinBusy.value = false
    }
}

/** Dismisses the join result banner. */
internal class CommunitiesDismissJoinBanner(
    private val joinBanner: MutableState<String?>,
) : () -> Unit {
    /**
     * Implementing () -> Unit lets an instance be passed straight as an onClick.
     */
    override fun invoke() {
        setJoinBanner(joinBanner, null)
    }
}

/**
 * Each setter writes the holder directly; a write schedules recomposition of everything that read
 * it.
 */
internal fun setJoinOpen(joinOpen: MutableState<Boolean>, value: Boolean) {
    joinOpen.value = value
}

internal fun setCommunitiesJoinOpen(joinOpen: MutableState<Boolean>, value: Boolean) {
    joinOpen.value = value
}

internal fun setJoinError(joinError: MutableState<String?>, value: String?) {
    joinError.value = value
}

internal fun setCommunitiesJoinError(joinError: MutableState<String?>, value: String?) {
    joinError.value = value
}

internal fun setCommunitiesError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setJoinBanner(joinBanner: MutableState<String?>, value: String?) {
    joinBanner.value = value
}

internal fun setCommunitiesJoinBanner(joinBanner: MutableState<String?>, value: String?) {
    joinBanner.value = value
}

internal fun setJoinRetryPending(joinRetryPending: MutableState<Boolean>, value: Boolean) {
    joinRetryPending.value = value
}

internal fun communitiesScreenSetJoinRetryPending(joinRetryPending: MutableState<Boolean>, value: Boolean) {
    joinRetryPending.value = value
}

internal fun setJoinConfirmOpen(joinConfirmOpen: MutableState<Boolean>, value: Boolean) {
    joinConfirmOpen.value = value
}

internal fun setCreateOpen(createOpen: MutableState<Boolean>, value: Boolean) {
    createOpen.value = value
}

internal fun setCommunitiesCreateOpen(createOpen: MutableState<Boolean>, value: Boolean) {
    createOpen.value = value
}

internal fun setHowItWorksOpen(howItWorksOpen: MutableState<Boolean>, value: Boolean) {
    howItWorksOpen.value = value
}

internal fun setCommunitiesHowItWorksOpen(howItWorksOpen: MutableState<Boolean>, value: Boolean) {
    howItWorksOpen.value = value
}

/**
 * Plain reads of the holders; performJoin reads the code through getJoinCode.
 */
internal fun getJoinBusy(joinBusy: MutableState<Boolean>): Boolean = joinBusy.value

internal fun getJoinCode(joinCode: MutableState<String>): String = joinCode.value

internal fun communitiesScreenSetJoinCode(joinCode: MutableState<String>, value: String) {
    joinCode.value = value
}

/**
 * New community: name, description and the groups to link (searchable); Create hands the new uuid to
 * [onCreated].
 */
@Composable
fun CreateCommunityScreen(
    features: FeaturesRepository,
    chat: ChatRepository,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    // uuids of the groups picked for linking.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val groups = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val loadingGroups = remember { mutableStateOf(false) }
    // True after a failed groups load; it shows Retry in the error row.
    val groupsLoadRetryPending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // True after a failed create; it shows Retry create in the error row.
    val createRetryPending = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // The trailing Unit gives the lambda the type () -> Unit rather than returning the Job, so it
    // can be passed as an onClick.
    val loadGroups = {
        loadingGroups.value = true
        scope.launch {
            // createCommunityRemoteGroups returns a Result that is handled here.
            createCommunityRemoteGroups(chat)
                .onSuccess {
                    // Only chats of type "group" are kept for linking.
                    groups.value = it.filter { c -> c.type == "group" }
                    error.value = null
                    groupsLoadRetryPending.value = false
                }
                .onFailure {
                    error.value = ApiError.message(it)
                    groupsLoadRetryPending.value = true
                }
            loadingGroups.value = false
        }
        Unit
    }
    // Loads groups once when the screen enters composition.
    LaunchedEffect(Unit) { loadGroups() }
    // Groups without a title match as "Group"; an empty query matches every group because every
    // string contains "".
    val filteredGroups = groups.value.filter { (it.title ?: "Group").contains(query.value.trim(), ignoreCase = true) }
    // Rebuilt on each recomposition; both the Create button and Retry create call it.
    val create = CreateCommunityScreenCreateAction(scope, name, error, createRetryPending, busy, onCreated, features, description, selected)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New community") },
                navigationIcon = { CommunitiesBackButton(onBack)() },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("Community name") },
                    singleLine = true,
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            item {
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text("Description (optional)") },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Load and create errors share one message row; each retry button shows only when its
            // own flag is set, so both can appear together.
            error.value?.let { msg ->
                item {
                    Text(msg, color = MaterialTheme.colorScheme.error)
                    Row {
                        if (groupsLoadRetryPending.value) TextButton(onClick = loadGroups) { Text("Retry") }
                        if (createRetryPending.value) TextButton(onClick = create, enabled = !busy.value) { Text("Retry create") }
                    }
                }
            }
            // Create needs a non-blank name and no request in flight.
            item {
                Button(
                    onClick = create,
                    enabled = !busy.value && name.value.isNotBlank(),
                    content = { with(CreateCommunityButtonLabel(busy)) { Content() } },
                )
            }
            item {
                // The count shows every selected group, including ones hidden by the search.
                Text("Link groups (${selected.value.size} selected)", fontWeight = FontWeight.SemiBold)
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    label = { Text("Search groups") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Receives the filtered groups and the selection holder, and adds the group rows to
            // this column.
            CreateCommunityScreenGroupsContent(filteredGroups, loadingGroups, groups, error, groupsLoadRetryPending, busy, selected)(this)
        }
    }
}

/** Creates the community from the form; a failure keeps the form and offers a retry. */
internal fun createCommunity(
    scope: CoroutineScope,
    name: MutableState<String>,
    error: MutableState<String?>,
    createRetryPending: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    onCreated: (String) -> Unit,
    features: FeaturesRepository,
    description: MutableState<String>,
    selected: MutableState<Set<String>>,
) {
    // busy is raised and the old error cleared before the launch, so the form disables at once.
    busy.value = true
    error.value = null
    scope.launch {
        // createCommunityResult reads name, description and selected from the form and returns a
        // Result.
        createCommunityResult(features, name, description, selected)
            .onSuccess {
                createRetryPending.value = false
                // A missing uuid is passed on as an empty string; the caller opens a detail only
                // for a non-blank uuid.
                onCreated(it.uuid.orEmpty())
            }
            .onFailure {
                error.value = ApiError.message(it)
                createRetryPending.value = true
            }
        // Cleared after either outcome, so the form can be used again after a failure.
        busy.value = false
    }
}
