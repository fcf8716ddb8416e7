/*
 * Shows one community and lets its owner or admins manage it. CommunityDetailScreen keeps all
 * screen state in remembered MutableState holders and passes the holders themselves into action
 * objects and helpers. Those launch coroutines and write results back, which recomposes the
 * screen. reloadCommunityDetail loads the community first and then, one after another, the
 * linkable groups, the events and the announcements. CommunityAdminPanel keeps its own member and
 * join-request lists and refills them through communityAdminPanelReload when the mode or pending
 * count changes; it receives the screen's reload as onEventPosted. The small functions at the end
 * each read or write a single holder.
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.CommunityEventDto
import com.qualeno.messenger.data.api.CommunityJoinRequestDto
import com.qualeno.messenger.data.api.CommunityMemberDto
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One community: announcements, events and linked groups for everyone; for owners and admins the name
 * and description, group links, invite link and the admin panel. Owners delete, others leave; both hand
 * back through [onDeleted].
 */
@Composable
fun CommunityDetailScreen(
    uuid: String,
    features: FeaturesRepository,
    chat: ChatRepository,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    onOpenChat: (String, String, String) -> Unit,
) {
    val context = LocalContext.current
    // The cast means the application object must be a MessengerApp. Because it is inside remember,
    // the container lookup happens once for this composition rather than on every recomposition.
    val tokenStore = remember { (context.applicationContext as MessengerApp).container.tokenStore }
    val scope = rememberCoroutineScope()
    // Stays null until the first successful load, so every section that needs community data
    // checks for null.
    val community = remember { mutableStateOf<CommunityDto?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Shared by Save, Update groups and the leave and delete buttons, so only one of those runs at
    // a time. Invite calls use their own inviteBusy flag and do not block these buttons.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // True only after the community itself failed to load. The Retry button under the error
    // depends on it, so errors written by other actions show no Retry.
    val loadRetryPending = remember { mutableStateOf(false) }
    // Seeded from the token store once, when this state is first remembered.
    val mutedLocal = remember { mutableStateOf(tokenStore.isCommunityMuted(uuid)) }
    val inviteBanner = remember { mutableStateOf<String?>(null) }
    val inviteBusy = remember { mutableStateOf(false) }
    val lastInviteUrl = remember { mutableStateOf<String?>(null) }
    val lastShareText = remember { mutableStateOf<String?>(null) }
    // These three warnings are drawn in the muted colour inside their own sections. A failed side
    // load never reaches the red error line.
    val eventsSoftWarning = remember { mutableStateOf<String?>(null) }
    val groupsSoftWarning = remember { mutableStateOf<String?>(null) }
    val announcementsSoftWarning = remember { mutableStateOf<String?>(null) }
    // Editable copies of the loaded name and description; the settings fields edit these, not the
    // community object.
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // Uuids of the groups chosen for linking, reset to the community's current groups on each
    // successful load.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val allGroups = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val events = remember { mutableStateOf<List<CommunityEventDto>>(emptyList()) }
    val announcements = remember { mutableStateOf<List<MessageDto>>(emptyList()) }
    val leaveConfirmOpen = remember { mutableStateOf(false) }
    val deleteConfirmOpen = remember { mutableStateOf(false) }
    // Rebuilt on every recomposition from the same holders, so any copy of it writes to the same
    // state. It is also handed to the admin panel as onEventPosted.
    val reload = ReloadCommunityAction(
        uuid, scope, error, loadRetryPending, loading, eventsSoftWarning, groupsSoftWarning, features, community,
        name, description, selected, chat, allGroups, events, announcements, announcementsSoftWarning,
    )
    // Keyed on uuid, so it runs on first composition and again only if a different community is
    // shown, never on plain recomposition.
    LaunchedEffect(uuid) { reload() }

    // A snapshot read for this composition. Later writes to community cause a recomposition that
    // reads it again.
    val c = community.value
    // Role strings from the server. isAdmin includes the owner; while c is null both flags are
    // false. For example, myRole "admin" gives isOwner false and isAdmin true: the settings and
    // admin panel appear, and the bottom row offers Leave, not Delete.
    val isOwner = c?.myRole == "owner"
    val isAdmin = isOwner || c?.myRole == "admin"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { CommunityHeaderTitle(community, mutedLocal)() },
                navigationIcon = { CommunitiesBackButton(onBack)() },
                actions = {
                    CommunityDetailTopBarActions(
                        busy, loading, tokenStore, uuid, mutedLocal, inviteBanner, scope, error, loadRetryPending,
                        eventsSoftWarning, groupsSoftWarning, features, community, name, description, selected, chat,
                        allGroups, events, announcements, announcementsSoftWarning,
                    )(this)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            inviteBanner.value?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
            // Any failure message set by loading or by an action appears here at the top of the
            // list.
            error.value?.let { msg ->
                item {
                    Text(msg, color = MaterialTheme.colorScheme.error)
                    // Retry appears only when loadRetryPending marks the error as a failed load.
                    if (loadRetryPending.value) {
                        TextButton(
                            onClick = RetryReloadAction(
                                uuid, scope, error, loadRetryPending, loading, eventsSoftWarning, groupsSoftWarning, features,
                                community, name, description, selected, chat, allGroups, events, announcements,
                                announcementsSoftWarning,
                            ),
                        ) { Text("Retry") }
                    }
                }
            }
            // A null or blank description adds no row at all.
            c?.description?.takeIf { it.isNotBlank() }?.let { item { Text(it) } }
            // The button appears only when the server reports an announcement channel; the list
            // below is shown either way.
            if (c?.announcementChannel != null) {
                item { OutlinedButton(onClick = AnnouncementsOpener(onOpenChat, community)) { Text("Open announcements") } }
            }
            item { Text("Announcements", fontWeight = FontWeight.SemiBold) }
            announcementsSoftWarning.value?.let { item { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) } }
            // A null body is drawn as empty text, so the row still takes its padding.
            items(announcements.value) { m ->
                Text(m.body ?: "", modifier = Modifier.padding(vertical = 4.dp))
            }
            // Unlike the Announcements header, the Events section disappears entirely when there
            // are no events and no warning.
            if (events.value.isNotEmpty() || eventsSoftWarning.value != null) {
                item { Text("Events", fontWeight = FontWeight.SemiBold) }
                eventsSoftWarning.value?.let { item { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) } }
                items(events.value) { ev -> EventDetailsContent(ev) }
            }
            item { Text("Groups", fontWeight = FontWeight.SemiBold) }
            // The hint appears only once a community has loaded with no groups. Before the load,
            // only the Groups header shows.
            if (c != null && c.groups.isEmpty()) item { AdminHint(isAdmin) }
            items(c?.groups.orEmpty()) { g ->
                Text(
                    g.title ?: "Group",
                    modifier = Modifier.fillMaxWidth().clickable(onClick = GroupChatOpener(onOpenChat, g)).padding(vertical = 8.dp),
                )
            }
            // Everything in this block is only for owners and admins; plain members never see the
            // settings, group links, invite link or panel.
            if (isAdmin) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Settings", fontWeight = FontWeight.SemiBold)
                        OutlinedTextField(
                            value = name.value,
                            onValueChange = NameChangeCallback(name),
                            label = { Text("Name") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OutlinedTextField(
                            value = description.value,
                            onValueChange = DescriptionChangeCallback(description),
                            label = { Text("Description") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Save is disabled while the shared busy flag is set.
                        Button(
                            onClick = SaveCommunityAction(scope, busy, features, uuid, name, description, community, error),
                            enabled = !busy.value,
                        ) { Text("Save") }
                    }
                }
                item { Text("Add or remove groups", fontWeight = FontWeight.SemiBold) }
                // Called directly in the list builder rather than inside an item, so the rows it
                // adds take part in the lazy list.
                CommunityGroupsList(allGroups, groupsSoftWarning, selected, onOpenChat)
                item {
                    Button(
                        onClick = { communitySyncAction(scope, features, uuid, community, selected, busy, error) },
                        enabled = !busy.value,
                    ) { UpdateGroupsButtonLabel(busy) }
                }
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Invite link", fontWeight = FontWeight.SemiBold)
                        // Shows the most recent invite URL kept in lastInviteUrl, if one is
                        // stored.
                        lastInviteUrl.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The copy, share and reset buttons share inviteBusy, so only one
                            // invite call can be enabled at a time.
                            OutlinedButton(
                                onClick = CommunityInviteClick(
                                    scope, community, inviteBusy, features, context, error, lastInviteUrl, lastShareText,
                                    inviteBanner, uuid, loadRetryPending, loading, eventsSoftWarning, groupsSoftWarning,
                                    name, description, selected, chat, allGroups, events, announcements,
                                    announcementsSoftWarning,
                                ),
                                enabled = !inviteBusy.value,
                                content = copyButtonLabel(inviteBusy),
                            )
                            OutlinedButton(
                                onClick = CommunityShareInviteAction(
                                    scope, community, inviteBusy, context, lastShareText, features, lastInviteUrl,
                                    inviteBanner, error,
                                ),
                                enabled = !inviteBusy.value,
                            ) { CommunityShareInviteLabel(inviteBusy)(this) }
                            TextButton(
                                onClick = CommunityInviteResetAction(
                                    scope, community, inviteBusy, features, lastInviteUrl, lastShareText, inviteBanner,
                                    error, uuid, loadRetryPending, loading, eventsSoftWarning, groupsSoftWarning, name,
                                    description, selected, chat, allGroups, events, announcements,
                                    announcementsSoftWarning,
                                ),
                                enabled = !inviteBusy.value,
                            ) { Text("Reset") }
                        }
                    }
                }
                item {
                    // A blank membershipMode is shown as "open" by the panel, and a missing
                    // pending count is passed as 0.
                    CommunityAdminPanel(
                        features = features,
                        communityUuid = uuid,
                        membershipMode = c?.membershipMode.orEmpty(),
                        pendingCount = c?.pendingJoinRequestCount ?: 0,
                        onModeChanged = CommunityModeUpdater(community),
                        onBanner = InviteBannerSetter(inviteBanner),
                        onError = ErrorSetter(error),
                        onEventPosted = reload,
                    )
                }
            }
            item {
                Row(Modifier.padding(vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The owner gets Delete and any other loaded member gets Leave. Before the
                    // community loads, the row is empty.
                    if (isOwner) {
                        OutlinedButton(onClick = OpenDeleteConfirm(deleteConfirmOpen), enabled = !busy.value) { Text("Delete community") }
                    } else if (c != null) {
                        OutlinedButton(onClick = { openLeaveConfirm(leaveConfirmOpen) }, enabled = !busy.value) { Text("Leave community") }
                    }
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold and show whenever their flag is true. Both titles fall
    // back to "community" when c or its name is null.
    if (leaveConfirmOpen.value) {
        AlertDialog(
            onDismissRequest = CloseLeaveConfirmAction(leaveConfirmOpen),
            title = { Text("Leave ${c?.name ?: "community"}?") },
            confirmButton = {
                Button(
                    onClick = CommunityLeaveAction(scope, busy, features, uuid, onDeleted, leaveConfirmOpen, error),
                    enabled = !busy.value,
                ) { LeaveButtonLabel(busy)(this) }
            },
            dismissButton = { TextButton(onClick = CloseLeaveConfirmAction(leaveConfirmOpen)) { Text("Cancel") } },
        )
    }
    if (deleteConfirmOpen.value) {
        AlertDialog(
            onDismissRequest = CloseDeleteConfirm(deleteConfirmOpen)::invoke,
            title = { Text("Delete ${c?.name ?: "community"}?") },
            text = { Text("The community and its announcements go for everyone; linked groups stay.") },
            confirmButton = {
                Button(
                    onClick = CommunityDeleteAction(scope, busy, features, uuid, onDeleted, deleteConfirmOpen, error),
                    enabled = !busy.value,
                ) { with(DeleteButtonLabel(busy)) { invoke() } }
            },
            dismissButton = { TextButton(onClick = CloseDeleteConfirm(deleteConfirmOpen)::invoke) { Text("Cancel") } },
        )
    }
}

/**
 * Admin panel: who can join, members (promote, demote, remove), join requests (approve, reject), and
 * posting announcements and events.
 */
@Composable
fun CommunityAdminPanel(
    features: FeaturesRepository,
    communityUuid: String,
    membershipMode: String,
    pendingCount: Int,
    onModeChanged: (String) -> Unit,
    onBanner: (String) -> Unit,
    onError: (String) -> Unit,
    onEventPosted: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on membershipMode, so a new value from the screen replaces the local choice. A blank
    // value becomes "open": for example, "" gives mode "open".
    val mode = remember(membershipMode) { mutableStateOf(membershipMode.ifBlank { "open" }) }
    val members = remember { mutableStateOf<List<CommunityMemberDto>>(emptyList()) }
    val membersLoading = remember { mutableStateOf(false) }
    val membersError = remember { mutableStateOf<String?>(null) }
    val membersRetryPending = remember { mutableStateOf(false) }
    val requests = remember { mutableStateOf<List<CommunityJoinRequestDto>>(emptyList()) }
    val requestsLoading = remember { mutableStateOf(false) }
    val requestsError = remember { mutableStateOf<String?>(null) }
    val requestsRetryPending = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val announcementDraft = remember { mutableStateOf("") }
    val eventTitle = remember { mutableStateOf("") }
    val eventDescription = remember { mutableStateOf("") }
    val eventLocation = remember { mutableStateOf("") }
    // Passes the panel's own holders, so the members and request lists refresh without reloading
    // the whole screen.
    val reload = {
        communityAdminPanelReload(
            communityUuid, scope, membersError, membersRetryPending, membersLoading, pendingCount, features, members,
            mode, requests, requestsLoading, requestsError, requestsRetryPending,
        )
    }
    // Like a group's join-request section: the lists follow the mode and the server's pending count.
    LaunchedEffect(communityUuid, mode.value, pendingCount) { reload() }
    // Runs one admin call with the panel marked busy; the call clears busy itself.
    val run: (suspend () -> Unit) -> Unit = { block ->
        busy.value = true
        scope.launch { block() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Admin", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two membership modes, as server key and chip label.
            listOf("open" to "Open", "approval" to "Require approval").forEach { (key, label) ->
                FilterChip(
                    selected = mode.value == key,
                    enabled = !busy.value,
                    onClick = {
                        run {
                            // Sends only the new membership mode. Any failure is caught here and
                            // reported through onError.
                            runCatching { features.updateCommunity(communityUuid, null, null, membershipMode = key) }
                                .onSuccess {
                                    // The local mode changes only on success, and onModeChanged
                                    // passes the new key up to the screen.
                                    mode.value = key
                                    onModeChanged(key)
                                }
                                .onFailure { onError(ApiError.message(it)) }
                            // Runs after either outcome, because runCatching has already caught
                            // the failure.
                            busy.value = false
                        }
                    },
                    label = { Text(label) },
                )
            }
        }
        OutlinedTextField(
            value = announcementDraft.value,
            onValueChange = { announcementDraft.value = it },
            label = { Text("Announcement") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Enabled only for a non-blank draft while no other admin call runs.
        Button(
            onClick = { run { postAnnouncementLambda(communityUuid, features, onError, onBanner, announcementDraft, onEventPosted, busy) } },
            enabled = !busy.value && announcementDraft.value.isNotBlank(),
        ) { Text("Post announcement") }
        OutlinedTextField(
            value = eventTitle.value,
            onValueChange = { eventTitle.value = it },
            label = { Text("Event title") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = eventLocation.value,
            onValueChange = { eventLocation.value = it },
            label = { Text("Event location") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = eventDescription.value,
            onValueChange = { eventDescription.value = it },
            label = { Text("Event details") },
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = {
                run {
                    // Given a setter lambda instead of the busy holder, so it can clear busy when
                    // it finishes.
                    postCommunityEvent(
                        features, communityUuid, eventTitle, eventDescription, eventLocation, onBanner, onEventPosted,
                        onError, { busy.value = it },
                    )
                }
            },
            enabled = !busy.value && eventTitle.value.isNotBlank(),
        ) { Text("Post event") }

        Text("Join requests", fontWeight = FontWeight.SemiBold)
        requestsError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Retry reruns the whole panel reload, members and requests together.
        if (requestsRetryPending.value) TextButton(onClick = reload) { Text("Retry") }
        // Also shown when requests were never fetched, for example in "open" mode with a pending
        // count of 0.
        if (!requestsLoading.value && requests.value.isEmpty()) {
            Text("No pending requests", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        requests.value.forEach { r ->
            val id = r.id ?: return@forEach
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The name is preferred, then the phone number, then the word "User".
                Text(r.user?.name ?: r.user?.phone ?: "User", modifier = Modifier.weight(1f).padding(top = 12.dp))
                TextButton(
                    enabled = !busy.value,
                    onClick = {
                        run {
                            // Receives the panel's list state holders and busy along with the
                            // request id.
                            approveJoinRequest(
                                features, communityUuid, id, onBanner, scope, membersError, membersRetryPending, membersLoading,
                                pendingCount, members, mode, requests, requestsLoading, requestsError, requestsRetryPending, onError, busy,
                            )
                        }
                    },
                ) { Text("Approve") }
                TextButton(
                    enabled = !busy.value,
                    onClick = {
                        run {
                            rejectJoinRequest(
                                features, communityUuid, id, onBanner, scope, membersError, membersRetryPending, membersLoading,
                                pendingCount, members, mode, requests, requestsLoading, requestsError, requestsRetryPending, onError, busy,
                            )
                        }
                    },
                ) { Text("Reject") }
            }
        }

        Text("Members", fontWeight = FontWeight.SemiBold)
        membersError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (membersRetryPending.value) TextButton(onClick = reload) { Text("Retry") }
        members.value.forEach { m ->
            val uid = m.user?.id ?: return@forEach
            val role = m.role ?: "member"
            Column {
                Text(m.user.name ?: m.user.phone ?: "User")
                RoleChipLabel(role, MaterialTheme.colorScheme.primary)
                Row {
                    // Members can be promoted and admins demoted; owners, and any other role
                    // string, get no role button.
                    when (role) {
                        "member" -> TextButton(
                            enabled = !busy.value,
                            onClick = {
                                run {
                                    promoteMemberToAdmin(
                                        features, communityUuid, uid, onBanner, scope, membersError, membersRetryPending, membersLoading,
                                        pendingCount, members, mode, requests, requestsLoading, requestsError, requestsRetryPending, onError, busy,
                                    )
                                }
                            },
                        ) { Text("Make admin") }
                        "admin" -> TextButton(
                            enabled = !busy.value,
                            onClick = { run { demoteAdminLambda(communityUuid, uid, features, onError, busy, onBanner, reload) } },
                        ) { Text("Demote") }
                    }
                    // Anyone except the owner can be removed, including admins.
                    if (role != "owner") {
                        TextButton(
                            enabled = !busy.value,
                            onClick = { run { removeMemberLambda(communityUuid, uid, features, onError, busy, onBanner, reload) } },
                        ) { Text("Remove") }
                    }
                }
            }
        }
    }
}

/**
 * Loads the community; then, each on its own so one failing only leaves a soft warning, the groups
 * that can be linked, the events and the announcements.
 */
internal fun reloadCommunityDetail(
    uuid: String,
    scope: CoroutineScope,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    eventsSoftWarning: MutableState<String?>,
    groupsSoftWarning: MutableState<String?>,
    features: FeaturesRepository,
    community: MutableState<CommunityDto?>,
    name: MutableState<String>,
    description: MutableState<String>,
    selected: MutableState<Set<String>>,
    chat: ChatRepository,
    allGroups: MutableState<List<ConversationDto>>,
    events: MutableState<List<CommunityEventDto>>,
    announcements: MutableState<List<MessageDto>>,
    announcementsSoftWarning: MutableState<String?>,
) {
    // Set before the coroutine starts, so the loading state is visible at once. It is cleared at
    // the end on both paths.
    loading.value = true
    scope.launch {
        val loaded = runCatching { features.community(uuid) }
            .onSuccess { c ->
                setCommunity(community, c)
                setName(name, c?.name.orEmpty())
                setDescription(description, c?.description.orEmpty())
                // Overwrites any unsaved group toggles. Groups without a uuid are dropped; for
                // example, uuids "a", null and "b" give {"a", "b"}.
                selected.value = c?.groups?.mapNotNull { it.uuid }?.toSet() ?: emptySet()
                // A successful load clears any earlier error, even one set by another action, and
                // hides Retry.
                error.value = null
                loadRetryPending.value = false
            }
            .onFailure {
                error.value = ApiError.message(it)
                loadRetryPending.value = true
            }
        // The side loads run only after the community loads. After a failed load, the previous
        // groups, events and announcements stay as they were.
        if (loaded.isSuccess) {
            // The three side loads run one after another in this coroutine. Each one catches its
            // own failure, so one failing does not stop the next.
            runCatching { chat.conversations() }
                .onSuccess { list ->
                    allGroups.value = list.filter { it.type == "group" }
                    groupsSoftWarning.value = null
                }
                .onFailure { groupsSoftWarning.value = "Groups unavailable — ${ApiError.message(it)}" }
            runCatching { features.communityEvents(uuid) }
                .onSuccess {
                    events.value = it
                    eventsSoftWarning.value = null
                }
                .onFailure { eventsSoftWarning.value = "Events unavailable — ${ApiError.message(it)}" }
            runCatching { features.communityAnnouncements(uuid) }
                .onSuccess {
                    announcements.value = it
                    // An empty result uses the warning slot to show "No announcements yet".
                    announcementsSoftWarning.value = if (it.isEmpty()) "No announcements yet" else null
                }
                .onFailure { announcementsSoftWarning.value = "Announcements unavailable — ${ApiError.message(it)}" }
        }
        loading.value = false
    }
}

/** Reloads the admin panel's members, and its join requests while approval is on or some are pending. */
internal fun communityAdminPanelReload(
    communityUuid: String,
    scope: CoroutineScope,
    membersError: MutableState<String?>,
    membersRetryPending: MutableState<Boolean>,
    membersLoading: MutableState<Boolean>,
    pendingCount: Int,
    features: FeaturesRepository,
    members: MutableState<List<CommunityMemberDto>>,
    mode: MutableState<String>,
    requests: MutableState<List<CommunityJoinRequestDto>>,
    requestsLoading: MutableState<Boolean>,
    requestsError: MutableState<String?>,
    requestsRetryPending: MutableState<Boolean>,
) {
    // membersLoading covers only the members call and is cleared before join requests are fetched.
    membersLoading.value = true
    scope.launch {
        runCatching { features.communityMembers(communityUuid) }
            .onSuccess {
                members.value = it
                membersError.value = null
                membersRetryPending.value = false
            }
            .onFailure {
                membersError.value = ApiError.message(it)
                membersRetryPending.value = true
            }
        membersLoading.value = false
        // Requests are fetched when approval is on, when the server reports pending ones, or when
        // some are already shown, so an existing list still refreshes. For example, mode "open", a
        // count of 0 and an empty list make no request call.
        if (mode.value == "approval" || pendingCount > 0 || requests.value.isNotEmpty()) {
            requestsLoading.value = true
            runCatching { features.communityJoinRequests(communityUuid) }
                .onSuccess {
                    // A request with a null status counts as pending. Every other status is
                    // filtered out.
                    requests.value = it.filter { r -> r.status == null || r.status == "pending" }
                    requestsError.value = null
                    requestsRetryPending.value = false
                }
                .onFailure {
                    requestsError.value = ApiError.message(it)
                    requestsRetryPending.value = true
                }
            requestsLoading.value = false
        }
    }
}

/** The share job of [CommunityInviteLinkAction]: opens the share sheet with the invite text. */
internal class CommunityInviteLinkJob(
    private val context: android.content.Context,
    private val lastShareText: MutableState<String?>,
    private val features: FeaturesRepository,
    private val uuid: String,
    private val lastInviteUrl: MutableState<String?>,
    private val inviteBanner: MutableState<String?>,
    private val error: MutableState<String?>,
    private val inviteBusy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Delegates to shareInviteLink with the values stored at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        shareInviteLink(context, lastShareText, features, uuid, lastInviteUrl, inviteBanner, error, inviteBusy)
    }
}

/**
 * This and the following functions each write or read one state holder. A write schedules
 * recomposition of whatever reads that holder.
 */
internal fun communityDetailScreenSetBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun communityDetailScreenIsBusy(busy: MutableState<Boolean>): Boolean = busy.value

internal fun communityDetailScreenSetError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun communityDetailScreenSetLeaveConfirmOpen(leaveConfirmOpen: MutableState<Boolean>, value: Boolean) {
    leaveConfirmOpen.value = value
}

internal fun communityDetailScreenSetDeleteConfirmOpen(deleteConfirmOpen: MutableState<Boolean>, value: Boolean) {
    deleteConfirmOpen.value = value
}

/**
 * Has the same effect as communityDetailScreenSetDeleteConfirmOpen.
 */
internal fun setDeleteConfirmOpen(deleteConfirmOpen: MutableState<Boolean>, value: Boolean) {
    deleteConfirmOpen.value = value
}

internal fun setName(name: MutableState<String>, value: String) {
    name.value = value
}

internal fun setDescription(description: MutableState<String>, value: String) {
    description.value = value
}

/**
 * Passing null makes every community-dependent section act as if nothing has loaded.
 */
internal fun setCommunity(community: MutableState<CommunityDto?>, value: CommunityDto?) {
    community.value = value
}

/**
 * Returns the current value. When called during composition, that composition also subscribes to
 * later changes.
 */
internal fun readCommunity(community: MutableState<CommunityDto?>): CommunityDto? = community.value

internal fun readLastShareText(lastShareText: MutableState<String?>): String? = lastShareText.value

internal fun writeLastShareText(lastShareText: MutableState<String?>, value: String?) {
    lastShareText.value = value
}

internal fun writeLastInviteUrl(lastInviteUrl: MutableState<String?>, value: String?) {
    lastInviteUrl.value = value
}

internal fun writeInviteBanner(inviteBanner: MutableState<String?>, value: String?) {
    inviteBanner.value = value
}

/**
 * Writing false here re-enables all three invite buttons.
 */
internal fun writeInviteBusy(inviteBusy: MutableState<Boolean>, value: Boolean) {
    inviteBusy.value = value
}

internal fun writeError(error: MutableState<String?>, value: String?) {
    error.value = value
}
