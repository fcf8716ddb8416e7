/*
 * Reads the device's contacts, sends their phone numbers and emails to SocialRepository to find
 * matching accounts, and lists the matches with add-friend, open-chat and bulk "add all" actions.
 * ContactsScreen keeps all screen state in remembered mutable states and hands setter and getter
 * lambdas to the top-level helpers, which launch coroutines on the screen's scope and write
 * results back through those lambdas. On first composition the permission is checked: if it is
 * granted a sync runs; if not, a rationale dialog leads to the permission launcher, and a grant
 * there starts the same sync. Pull-to-refresh runs the sync again, and the loading flag drives
 * both the centre spinner and the end of the refresh indicator.
 */
package com.qualeno.messenger.ui.social

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MatchedContactDto
import com.qualeno.messenger.ui.common.PermissionRationaleDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full contact-matching screen. onOpenChat receives the conversation uuid, a display name and the
 * literal "direct" from openChat, and onBack is called by the back arrow only while search is
 * closed.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ContactsScreen(
    social: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Coroutines started by the helpers run in this composition-bound scope, so they are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Replaced as a whole by each sync or add-all result, never merged.
    var matched by remember { mutableStateOf<List<MatchedContactDto>>(emptyList()) }
    // Shown under the title; it counts every contact the sync read, including contacts that give
    // neither a phone nor an email.
    var deviceCount by remember { mutableStateOf(0) }
    // The default text contains "claim @username", which inviteShare treats as not shareable, so
    // inviting stays blocked until a sync stores a server message without that phrase.
    var inviteMessage by remember {
        mutableStateOf(
            "Join me on QualeNo Messenger — claim @username then share your invite link.",
        )
    }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var showWhy by remember { mutableStateOf(false) }
    var needsUsernameInvite by remember { mutableStateOf(false) }
    var searchOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Ids with a friend request in flight or already sent; it blocks repeat taps on a row and
    // shrinks again if a single request fails.
    var pendingIds by remember { mutableStateOf<Set<Long>>(emptySet()) }
    var addAllBusy by remember { mutableStateOf(false) }
    // Set once add-all has sent requests, so single-row adds do not change the add-all button.
    var addAllSent by remember { mutableStateOf(false) }
    // Set only by the pull gesture, so the centre spinner can tell pull refreshes from other
    // loads.
    var refreshing by remember { mutableStateOf(false) }

    // A grant here runs the sync straight away, without a second permission check; a denial leaves
    // an error line in the list.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            syncContacts(
                scope,
                loading = { loading = it },
                error = { error = it },
                context = context,
                deviceCount = { deviceCount = it },
                repository = social,
                matched = { matched = it },
                inviteMessage = { inviteMessage = it },
                currentInviteMessage = { inviteMessage },
                needsUsernameInvite = { needsUsernameInvite = it },
                info = { info = it },
            )
        } else {
            error = "Contacts permission is required to find friends."
        }
    }

    // The Unit key never changes, so this runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        ensurePermissionAndSync(
            context,
            scope,
            loading = { loading = it },
            error = { error = it },
            deviceCount = { deviceCount = it },
            repository = social,
            matched = { matched = it },
            inviteMessage = { inviteMessage = it },
            currentInviteMessage = { inviteMessage },
            needsUsernameInvite = { needsUsernameInvite = it },
            info = { info = it },
            showWhy = { showWhy = it },
        )
    }

    // syncContacts sets loading to true before it launches and to false when it finishes, so this
    // keeps the pull indicator visible until the network match is done.
    LaunchedEffect(loading) {
        if (!loading) refreshing = false
    }

    // The query applies only while search is open. For example, " ann " trims to "ann" and matches
    // the name "Joanna" or the nickname "Ann"; a null name or nickname is treated as empty.
    val filtered = remember(matched, query, searchOpen) {
        val q = if (searchOpen) query.trim() else ""
        if (q.isBlank()) {
            matched
        } else {
            matched.filter { c ->
                (c.name ?: "").contains(q, ignoreCase = true) ||
                    (c.nickname ?: "").contains(q, ignoreCase = true)
            }
        }
    }

    // The user can either ask for the permission again or jump to the app's settings page, where
    // the permission can be granted by hand if the system no longer shows the prompt.
    if (showWhy) {
        PermissionRationaleDialog(
            title = "Find friends on QualeNo",
            body = "We match phone numbers and emails already on QualeNo. " +
                "Your full contact book is not shown publicly.",
            confirmLabel = "Allow contacts",
            onConfirm = {
                showWhy = false
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            },
            onDismiss = { showWhy = false },
            onOpenSettings = {
                showWhy = false
                val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // A "package:" URI for this app's own package makes the settings screen open
                    // on this app's details.
                    data = android.net.Uri.fromParts("package", context.packageName, null)
                }
                context.startActivity(intent)
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (searchOpen) {
                        // While search is open, the query field takes the place of the title, and
                        // its transparent colours keep it flat inside the app bar.
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            singleLine = true,
                            placeholder = { Text("Search contacts") },
                            modifier = Modifier.fillMaxWidth(),
                            colors = TextFieldDefaults.colors(
                                unfocusedContainerColor = Color.Transparent,
                                focusedContainerColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                focusedIndicatorColor = Color.Transparent,
                            ),
                        )
                    } else {
                        Column {
                            Text("New contact")
                            Text(
                                "$deviceCount on device",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            when {
                                // While searching, the back arrow first closes search and clears
                                // the query; only a later press leaves the screen.
                                searchOpen -> {
                                    searchOpen = false
                                    query = ""
                                }
                                else -> onBack()
                            }
                        },
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = if (searchOpen) "Close search" else "Back",
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { searchOpen = !searchOpen }) {
                        Icon(Icons.Default.Search, contentDescription = "Search")
                    }
                    var menuOpen by remember { mutableStateOf(false) }
                    Box {
                        IconButton(onClick = { menuOpen = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "More")
                        }
                        // menuOpen is remembered inside the actions slot, so it belongs only to
                        // this overflow menu.
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // The menu closes before the share is tried, so it is gone whether
                            // inviteShare opens a chooser or only sets an info message.
                            DropdownMenuItem(
                                text = { Text("Invite a friend") },
                                onClick = {
                                    menuOpen = false
                                    inviteShare(
                                        context,
                                        needsUsernameInvite = needsUsernameInvite,
                                        inviteMessage = inviteMessage,
                                        info = { info = it },
                                    )
                                },
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier
            .fillMaxSize()
            .padding(padding)
            .background(MaterialTheme.colorScheme.surface),
        ) {
            // A pull skips the permission check and calls syncContacts directly.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = {
                    refreshing = true
                    syncContacts(
                        scope,
                        loading = { loading = it },
                        error = { error = it },
                        context = context,
                        deviceCount = { deviceCount = it },
                        repository = social,
                        matched = { matched = it },
                        inviteMessage = { inviteMessage = it },
                        currentInviteMessage = { inviteMessage },
                        needsUsernameInvite = { needsUsernameInvite = it },
                        info = { info = it },
                    )
                },
                modifier = Modifier.fillMaxSize(),
            ) {
                LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // The enabled rule looks at the filtered list, but addAll reads its
                            // own contact set from the device and ignores the search. addAllSent
                            // turns true only if the returned ids add something new: pending {5}
                            // plus a result of {5, 7} sets it, but a result of just {5} leaves the
                            // button usable.
                            Button(
                                onClick = {
                                    if (!loading && !addAllSent) {
                                        addAll(
                                            scope,
                                            addAllBusy = { addAllBusy = it },
                                            isAddAllBusy = { addAllBusy },
                                            error = { error = it },
                                            context = context,
                                            repository = social,
                                            matched = { matched = it },
                                            pendingIds = {
                                                if (!pendingIds.containsAll(it)) addAllSent = true
                                                pendingIds = it
                                            },
                                            currentPendingIds = { pendingIds },
                                            info = { info = it },
                                        )
                                    }
                                },
                                enabled = filtered.isNotEmpty() && !loading && !addAllBusy && !addAllSent,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Busy wins over sent, so the spinner shows even if an earlier
                                // add-all already marked the requests as sent.
                                if (addAllBusy) {
                                    CircularProgressIndicator(
                                        strokeWidth = 2.dp,
                                        color = MaterialTheme.colorScheme.onPrimary,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text("Sending requests…")
                                } else if (addAllSent) {
                                    Text("Requests sent")
                                } else {
                                    Icon(Icons.Default.PersonAdd, null, modifier = Modifier.padding(end = 6.dp))
                                    Text("Add all discoverable contacts")
                                }
                            }
                            Text(
                                "Adding all sends a friend request to each person — not a message.",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                    // A sync clears the error when it starts but leaves any old info message until
                    // a new one replaces it.
                    error?.let {
                        item {
                            Text(
                                it,
                                color = MaterialTheme.colorScheme.error,
                                modifier = Modifier.padding(horizontal = 16.dp),
                            )
                        }
                    }
                    info?.let {
                        item {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            )
                        }
                    }
                    // Hidden while loading so the empty text does not flash before the first
                    // result. It also shows when the search filters out every match.
                    if (filtered.isEmpty() && !loading) {
                        item {
                            Text(
                                "No contacts on QualeNo yet.",
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                    }
                    // The key is the id, then the username, then the object's hash code, so rows
                    // without an id still get a key.
                    items(filtered, key = { it.id ?: it.username ?: it.hashCode() }) { c ->
                        val discoverable = c.discoverable == true || c.canAddFriend == true
                        // Only an explicit true from either flag allows adding; a null counts as
                        // false.
                        ContactRow(
                            contact = c,
                            pending = c.id != null && c.id in pendingIds,
                            canAdd = discoverable,
                            onOpen = { openChat(scope, loading = { loading = it }, repository = social, onOpenChat, error = { error = it }, dto = c) },
                            onAdd = {
                                val id = c.id ?: return@ContactRow
                                if (id in pendingIds) return@ContactRow
                                pendingIds = pendingIds + id
                                scope.launch {
                                    // The id was marked pending before this coroutine started,
                                    // which blocks double taps. On failure it is removed again so
                                    // the row can be retried, and the error text takes its place.
                                    try {
                                        social.requestFriend(id)
                                        info = "Friend request sent to ${c.name ?: "contact"}."
                                    } catch (e: Throwable) {
                                        pendingIds = pendingIds - id
                                        error = ApiError.message(e)
                                    }
                                }
                            },
                        )
                    }
                }
            }
            // Pull refreshes show their own indicator, so this centre spinner appears only for the
            // first sync, grant-triggered syncs and opening a chat.
            if (loading && !refreshing) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }
    }
}

/**
 * Shares the invite text through the system chooser as plain text, unless the username flag is set
 * or the text still asks the user to claim a username; in that case it only sets an info hint.
 */
private fun inviteShare(
    context: Context,
    needsUsernameInvite: Boolean,
    inviteMessage: String,
    info: (String?) -> Unit,
) {
    if (needsUsernameInvite || inviteMessage.contains("claim @username", ignoreCase = true)) {
        info("Claim an @username on Me → Account before sharing a friend+referral invite.")
        return
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, inviteMessage)
    }
    context.startActivity(Intent.createChooser(send, "Invite via"))
}

/**
 * Sets loading and clears the error before launching, so the UI reacts at once. It then reads
 * contacts off the main thread, sends de-duplicated phones and emails to matchContacts, and
 * publishes the matches, the invite text, the username flag and a summary.
 */
private fun syncContacts(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: (Boolean) -> Unit,
    error: (String?) -> Unit,
    context: Context,
    deviceCount: (Int) -> Unit,
    repository: SocialRepository,
    matched: (List<MatchedContactDto>) -> Unit,
    inviteMessage: (String) -> Unit,
    currentInviteMessage: () -> String,
    needsUsernameInvite: (Boolean) -> Unit,
    info: (String?) -> Unit,
) {
    loading(true)
    error(null)
    scope.launch {
        // Reading on the IO dispatcher keeps the contact read off the main thread; the later
        // setters run back on the scope's own dispatcher.
        val contacts = withContext(Dispatchers.IO) { readSyncContacts(context) }
        deviceCount(contacts.size)
        // Nulls are dropped and duplicates removed, so phones ["1", "1", null] are sent as ["1"].
        val phones = contacts.mapNotNull { it.phone }.distinct()
        val emails = contacts.mapNotNull { it.email }.distinct()
        try {
            val result = repository.matchContacts(phones, emails)
            matched(result.matched)
            // When the server sends no invite message, the current text is kept. The getter just
            // below reads the state after this write, so the username check applies to the text
            // that was just stored.
            inviteMessage(result.inviteMessage ?: currentInviteMessage())
            // An invite text still asking to claim a username cannot be shared yet.
            needsUsernameInvite(
                currentInviteMessage().contains("claim @username", ignoreCase = true),
            )
            // Example: 3 matches among 120 contacts gives "3 on QualeNo · 120 phone contacts
            // scanned".
            info(
                if (result.matched.isEmpty()) {
                    "No matches yet. Invite friends from your ${contacts.size} contacts."
                } else {
                    "${result.matched.size} on QualeNo · ${contacts.size} phone contacts scanned"
                },
            )
        } catch (t: Throwable) {
            // On failure the previous matches, invite text and info stay as they were; only the
            // error line changes.
            error(ApiError.message(t))
        }
        // Runs after both success and a caught failure, which also ends the pull indicator through
        // the effect on loading.
        loading(false)
    }
}

/**
 * Starts a sync only when READ_CONTACTS is already granted; otherwise it opens the rationale
 * dialog and leaves the permission request to that dialog.
 */
private fun ensurePermissionAndSync(
    context: Context,
    scope: kotlinx.coroutines.CoroutineScope,
    loading: (Boolean) -> Unit,
    error: (String?) -> Unit,
    deviceCount: (Int) -> Unit,
    repository: SocialRepository,
    matched: (List<MatchedContactDto>) -> Unit,
    inviteMessage: (String) -> Unit,
    currentInviteMessage: () -> String,
    needsUsernameInvite: (Boolean) -> Unit,
    info: (String?) -> Unit,
    showWhy: (Boolean) -> Unit,
) {
    val granted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CONTACTS,
    ) == PackageManager.PERMISSION_GRANTED

    if (granted) {
        syncContacts(
            scope,
            loading,
            error,
            context,
            deviceCount,
            repository,
            matched,
            inviteMessage,
            currentInviteMessage,
            needsUsernameInvite,
            info,
        )
    } else {
        showWhy(true)
    }
}

/**
 * Sends friend requests in bulk through quickAddContacts for a contact set read by
 * readAddAllContacts. It replaces the matched list with the response and merges the returned ids
 * into the pending set.
 */
private fun addAll(
    scope: kotlinx.coroutines.CoroutineScope,
    addAllBusy: (Boolean) -> Unit,
    isAddAllBusy: () -> Boolean,
    error: (String?) -> Unit,
    context: Context,
    repository: SocialRepository,
    matched: (List<MatchedContactDto>) -> Unit,
    pendingIds: (Set<Long>) -> Unit,
    currentPendingIds: () -> Set<Long>,
    info: (String?) -> Unit,
) {
    // isAddAllBusy reads the live state rather than a captured value, so a second call made before
    // recomposition still stops here.
    if (isAddAllBusy()) return
    addAllBusy(true)
    error(null)
    scope.launch {
        val contacts = withContext(Dispatchers.IO) { readAddAllContacts(context) }
        val phones = contacts.mapNotNull { it.phone }.distinct()
        val emails = contacts.mapNotNull { it.email }.distinct()
        try {
            val result = repository.quickAddContacts(phones, emails)
            matched(result.matched)
            // The count covers every id in the response, including ids that were already pending.
            // For example, 1 id gives "Friend requests sent to 1 contact." and 3 ids give "…to 3
            // contacts."
            val newIds = result.matched.mapNotNull { it.id }.toSet()
            pendingIds(currentPendingIds() + newIds)
            info(
                if (newIds.isEmpty()) {
                    "No new friend requests to send."
                } else {
                    "Friend requests sent to ${newIds.size} contact${if (newIds.size == 1) "" else "s"}."
                },
            )
        } catch (t: Throwable) {
            error(ApiError.message(t))
        }
        // Busy is cleared after both success and a caught failure, so the button label leaves its
        // spinner either way.
        addAllBusy(false)
    }
}

/**
 * Opens a direct chat with a matched contact; a contact without an id does nothing. While the call
 * runs, loading shows the centre spinner and disables add-all.
 */
private fun openChat(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: (Boolean) -> Unit,
    repository: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    error: (String?) -> Unit,
    dto: MatchedContactDto,
) {
    val peer = dto.id ?: return
    loading(true)
    scope.launch {
        runCatching { repository.startChatWithPeer(peer) }
            .onSuccess { conv ->
                onOpenChat(conv.uuid, dto.name ?: "Chat", "direct")
            }
            .onFailure { error(ApiError.message(it)) }
        // Loading is cleared after either outcome, so a failure shows only the error text and the
        // screen stays usable.
        loading(false)
    }
}
