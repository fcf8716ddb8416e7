/*
 * Composes the broadcast feature: the lists screen with its quota meter, search and create dialog,
 * one list's detail with sending and deleting, the recipient editor, and the plans screen that
 * buys send and ad packs from the wallet. Each screen keeps its own remembered states and passes
 * them to small action and content classes and to the top-level helpers at the end. Loads run in a
 * coroutine and write their results or a friendly error message back into those states. The detail
 * and editor screens replace their parent by returning early. On the way back, the parent reloads
 * so counts and quota stay current.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BroadcastAdsDto
import com.qualeno.messenger.data.api.BroadcastListDto
import com.qualeno.messenger.data.api.BroadcastPolicyDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PlanMetersDto
import com.qualeno.messenger.ui.theme.formatMoney
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Broadcast lists: the quota meter, the lists (search, create), and one list's detail (recipients,
 * send, delete) with its recipient editor.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BroadcastListsScreen(
    broadcast: BroadcastRepository,
    social: SocialRepository,
    onOpenPlans: () -> Unit,
    onOpenPolicy: () -> Unit,
    onBack: () -> Unit,
) {
    // The scope is tied to this screen's composition; loads launched from it stop when the screen
    // is removed.
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val lists = remember { mutableStateOf<List<BroadcastListDto>>(emptyList()) }
    val quota = remember { mutableStateOf<BroadcastQuotaDto?>(null) }
    val planMeters = remember { mutableStateOf<PlanMetersDto?>(null) }
    val policy = remember { mutableStateOf<BroadcastPolicyDto?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Set only when the index load fails; it decides whether the error row offers Retry.
    val loadRetryPending = remember { mutableStateOf(false) }
    val createOpen = remember { mutableStateOf(false) }
    val listSearch = remember { mutableStateOf("") }
    // A non-null uuid means a list's detail is open and takes the place of this screen.
    val detailUuid = remember { mutableStateOf<String?>(null) }
    // Loads lists, quota, meters and policy once when the screen enters composition.
    LaunchedEffect(Unit) {
        refreshBroadcastLists(scope, loading, broadcast, lists, quota, planMeters, policy, error, loadRetryPending)
    }

    // While a detail is open, the remember calls above still run on each composition, so the
    // search text, lists and create-dialog flag survive until the user comes back.
    val openUuid = detailUuid.value
    if (openUuid != null) {
        // onQuotaChanged writes the quota returned by a send straight into this screen's state, so
        // the meter is already current before the reload on back completes.
        BroadcastDetailScreen(
            broadcast = broadcast,
            social = social,
            listUuid = openUuid,
            onBack = {
                detailUuid.value = null
                RefreshBroadcastListsFromListAction(scope, loading, broadcast, lists, quota, planMeters, policy, error, loadRetryPending)()
            },
            onQuotaChanged = { quota.value = it },
        )
        // Returning here skips the Scaffold and the create dialog entirely while the detail is
        // shown.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Broadcast lists") },
                navigationIcon = { BroadcastListsBackButton(onBack).invoke() },
                actions = {
                    BroadcastListsTopBarActions(
                        onOpenPolicy, onOpenPlans, scope, loading, broadcast, lists, quota, planMeters, policy, error,
                        loadRetryPending,
                    ).invoke(this)
                },
                colors = broadcastTopBarColors(),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = remember { OpenCreateDialogAction(createOpen) }) {
                Icon(Icons.Default.Add, contentDescription = "New broadcast list")
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Without a loaded quota, used counts as 0 and limit as 500. coerceAtLeast(1) keeps
            // the limit at least 1, so a server limit of 0 becomes 1 and the progress division
            // never divides by zero.
            val used = quota.value?.used ?: 0
            val limit = (quota.value?.limit ?: 500).coerceAtLeast(1)
            Spacer(Modifier.size(8.dp))
            // Remembered by used and limit, so a new progress function is made only when either
            // number changes. For example, used 30 and limit 100 gives 0.3.
            LinearProgressIndicator(
                progress = remember(used, limit) { BroadcastQuotaProgress(used, limit) },
                modifier = Modifier.fillMaxWidth(),
            )
            // For example "30 / 100 sends used · 70 left". The remaining count comes from the
            // server as is, or 0 without a quota.
            Text(
                "$used / $limit sends used · ${quota.value?.remaining ?: 0} left",
                style = MaterialTheme.typography.labelSmall,
            )
            error.value?.let { msg ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(msg, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    // Retry clears the pending flag first, then reloads; another failure sets it
                    // again, so the button returns.
                    if (loadRetryPending.value) {
                        TextButton(onClick = {
                            ClearRetryPendingAction(loadRetryPending)()
                            refreshBroadcastLists(scope, loading, broadcast, lists, quota, planMeters, policy, error, loadRetryPending)
                        }) { Text("Retry") }
                    }
                    TextButton(onClick = ClearErrorAction(error)) { Text("Dismiss") }
                }
            }
            OutlinedTextField(
                value = readListSearch(listSearch),
                onValueChange = remember { ListSearchChangeAction(listSearch) },
                label = { Text("Search lists") },
                singleLine = true,
                trailingIcon = { ClearListSearchButton(listSearch).invoke() },
                modifier = Modifier.fillMaxWidth(),
            )
            // The query is trimmed, and a blank query keeps every list. Matching is a
            // case-insensitive substring of the title, so "team" finds "Sales Team". A list with a
            // null title matches only a blank query.
            val q = readListSearch(listSearch).trim()
            val filteredLists = lists.value.filter { q.isEmpty() || it.title.orEmpty().contains(q, ignoreCase = true) }
            // Weight 1f lets the list fill the height left under the meter, error row and search
            // field.
            LazyColumn(Modifier.weight(1f), content = BroadcastListsContent(filteredLists, detailUuid))
        }
    }

    if (createOpen.value) {
        // After a successful create, the dialog is closed first and then the lists and quota are
        // reloaded so the new list appears.
        CreateBroadcastListDialog(
            broadcast = broadcast,
            social = social,
            onDismiss = { setCreateOpen(createOpen, false) },
            onCreated = {
                setCreateOpen(createOpen, false)
                RefreshBroadcastListsFromCreateAction(scope, loading, broadcast, lists, quota, planMeters, policy, error, loadRetryPending)()
            },
        )
    }
}

@Composable
private fun CreateBroadcastListDialog(
    broadcast: BroadcastRepository,
    social: SocialRepository,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val friends = remember { mutableStateOf<List<FriendshipDto>>(emptyList()) }
    val loadingFriends = remember { mutableStateOf(true) }
    // Here error is a non-null string; blank means no error.
    val error = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // A set, so each selected id is sent once however often it is toggled.
    val selected = remember { mutableStateOf<Set<Long>>(emptySet()) }
    // Friends are loaded once per dialog; loadingFriends turns false after success and failure
    // alike, so the spinner never stays up.
    LaunchedEffect(Unit) {
        runCatching { social.friends() }
            .onSuccess { friends.value = it }
            .onFailure { error.value = friendlyBroadcastError(it) }
        loadingFriends.value = false
    }
    // Filtered on each composition from the current search text; see matchesFriend for the rules.
    val filteredFriends = friends.value.filter { matchesFriend(it, search.value) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New broadcast list") },
        text = {
            Column {
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("List name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    label = { Text("Search friends") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                LazyColumn(
                    Modifier.heightIn(max = 240.dp),
                    content = BroadcastListContent(filteredFriends, loadingFriends, friends, error, search, busy, selected),
                )
                // The error is shown under the list only when friends exist. With no friends, the
                // list content receives the same error state instead.
                if (friends.value.isNotEmpty() && error.value.isNotBlank()) {
                    Text(error.value, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy.value && title.value.isNotBlank(),
                onClick = {
                    busy.value = true
                    scope.launch {
                        // The title is sent as typed, untrimmed, with the selected ids in the
                        // set's order. On success, onCreated lets the parent close the dialog and
                        // reload.
                        runCatching { broadcast.createList(title.value, selected.value.toList()) }
                            .onSuccess { onCreated() }
                            .onFailure { error.value = friendlyBroadcastError(it) }
                        // busy is cleared after both outcomes, so a failed create can be tried
                        // again.
                        busy.value = false
                    }
                },
            ) { Text(if (busy.value) "Creating…" else "Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BroadcastDetailScreen(
    broadcast: BroadcastRepository,
    social: SocialRepository,
    listUuid: String,
    onBack: () -> Unit,
    onQuotaChanged: (BroadcastQuotaDto) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val list = remember { mutableStateOf<BroadcastListDto?>(null) }
    // loadError holds failures of loading the list; error holds failures of send and delete, with
    // "" meaning none.
    val loadError = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf("") }
    val info = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val editMembers = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val confirmSend = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    val memberSearch = remember { mutableStateOf("") }
    // Filled by the send action; of these, only the stopped names are drawn on this screen.
    val lastSent = remember { mutableStateOf(0) }
    val lastSkipped = remember { mutableStateOf(0) }
    val lastFailed = remember { mutableStateOf(0) }
    val lastStoppedNames = remember { mutableStateOf<List<String>>(emptyList()) }
    // Keyed on listUuid, so opening a different list reloads, while recompositions of the same
    // list do not.
    LaunchedEffect(listUuid) { reloadBroadcastDetail(scope, loading, broadcast, listUuid, list, loadError) }

    // Before the list loads, members is empty, so "Add recipients" shows and Send stays disabled.
    val members = list.value?.members.orEmpty()
    if (editMembers.value) {
        // The editor starts from the member ids that are not null. Saving closes it and reloads
        // this list so the recipient count updates.
        EditBroadcastMembersScreen(
            broadcast = broadcast,
            social = social,
            listUuid = listUuid,
            initial = members.mapNotNull { it.id }.toSet(),
            onBack = { editMembers.value = false },
            onSaved = {
                editMembers.value = false
                reloadBroadcastDetail(scope, loading, broadcast, listUuid, list, loadError)
            },
        )
        // While editing, this screen and its dialogs are not composed.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(list.value?.title?.ifBlank { null } ?: "Broadcast list") },
                navigationIcon = { BroadcastListsBackButton(onBack).invoke() },
                actions = {
                    BroadcastDetailTopBarActions(
                        scope, loading, broadcast, listUuid, list, loadError, busy, editMembers, confirmDelete,
                    ).invoke(this)
                },
                colors = broadcastTopBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            loadError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
            if (info.value.isNotBlank()) Text(info.value, color = MaterialTheme.colorScheme.primary)
            // Names are joined with joinToString's default ", " separator.
            if (lastStoppedNames.value.isNotEmpty()) {
                Text("Stopped: " + lastStoppedNames.value.joinToString(), style = MaterialTheme.typography.bodySmall)
            }
            Text("Recipients (${members.size})", style = MaterialTheme.typography.titleSmall)
            if (members.isEmpty()) {
                TextButton(onClick = EditMembersFromListAction(editMembers)) { Text("Add recipients") }
                // The weighted spacer fills the empty space so the draft field and Send stay at
                // the bottom.
                Spacer(Modifier.weight(1f))
            } else {
                OutlinedTextField(
                    value = memberSearch.value,
                    onValueChange = MemberSearchChange(memberSearch),
                    label = { Text("Search recipients") },
                    singleLine = true,
                    trailingIcon = { ClearSearchButton(memberSearch).invoke() },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Recipients are filtered the same way as lists: trimmed query, case-insensitive
                // substring of the name, and a null name matches only a blank query.
                val mq = memberSearch.value.trim()
                val filteredMembers = members.filter { mq.isEmpty() || it.name.orEmpty().contains(mq, ignoreCase = true) }
                LazyColumn(Modifier.weight(1f), content = BroadcastDetailMembersList(filteredMembers, memberSearch))
            }
            OutlinedTextField(
                value = draft.value,
                onValueChange = DraftInput(draft),
                label = { Text("Broadcast message") },
                supportingText = { DraftCounter(draft).invoke() },
                modifier = Modifier.fillMaxWidth(),
            )
            // Send opens a confirm dialog instead of sending. It needs at least one recipient,
            // non-blank text and no action running.
            Button(
                onClick = ConfirmSendAction(confirmSend),
                enabled = !busy.value && members.isNotEmpty() && draft.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                content = { SendButtonLabel(members, draft).invoke(this) },
            )
        }
    }

    if (confirmSend.value) {
        AlertDialog(
            onDismissRequest = { confirmSend.value = false },
            title = { Text("Send broadcast?") },
            text = { Text("Each recipient gets the message in their own chat with you.") },
            confirmButton = {
                TextButton(
                    enabled = !busy.value,
                    onClick = BroadcastDetailSendAction(
                        scope, busy, error, broadcast, listUuid, draft, onQuotaChanged, confirmSend, lastSent,
                        lastSkipped, lastFailed, lastStoppedNames, info,
                    ),
                    content = { BroadcastDetailConfirmSendLabel(busy).invoke(this) },
                )
            },
            dismissButton = { TextButton(onClick = { confirmSend.value = false }) { Text("Cancel") } },
        )
    }
    // On success the dialog closes and onBack runs, which in the lists screen clears the open uuid
    // and reloads the lists. On failure the dialog stays open and the error goes into the detail
    // column behind it.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("Delete this list?") },
            confirmButton = {
                TextButton(enabled = !busy.value, onClick = {
                    busy.value = true
                    scope.launch {
                        runCatching { broadcast.delete(listUuid) }
                            .onSuccess { confirmDelete.value = false; onBack() }
                            .onFailure { error.value = friendlyBroadcastError(it) }
                        busy.value = false
                    }
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("Cancel") } },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditBroadcastMembersScreen(
    broadcast: BroadcastRepository,
    social: SocialRepository,
    listUuid: String,
    initial: Set<Long>,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val friends = remember { mutableStateOf<List<FriendshipDto>>(emptyList()) }
    val loadingFriends = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Seeded from initial only on first composition; a later change to initial does not reset the
    // user's picks.
    val selected = remember { mutableStateOf(initial) }
    LaunchedEffect(Unit) {
        runCatching { social.friends() }
            .onSuccess { friends.value = it }
            .onFailure { error.value = friendlyBroadcastError(it) }
        loadingFriends.value = false
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recipients") },
                navigationIcon = { BroadcastListsBackButton(onBack).invoke() },
                colors = broadcastTopBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                label = { Text("Search friends") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // As in the create dialog, the error shows here only when friends exist; with none,
            // the list content shows it.
            if (friends.value.isNotEmpty()) error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            val filteredFriends = friends.value.filter { matchesFriend(it, search.value) }
            LazyColumn(
                Modifier.weight(1f),
                content = EditBroadcastMembersLazyContent(filteredFriends, loadingFriends, friends, error, search, busy, selected),
            )
            // The save action gets the selection and the onSaved callback; the button is blocked
            // while a save runs.
            Button(
                onClick = EditBroadcastMembersSaveAction(scope, busy, broadcast, listUuid, selected, onSaved, error),
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                content = { EditBroadcastMembersSaveLabel(busy, selected).invoke(this) },
            )
        }
    }
}

/**
 * Broadcast and ad plans: the wallet, the send quota with its packs and the ad-views quota with
 * its packs; packs are paid from the wallet balance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BroadcastPlansScreen(
    broadcast: BroadcastRepository,
    commerce: CommerceRepository,
    onOpenPolicy: () -> Unit,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val quota = remember { mutableStateOf<BroadcastQuotaDto?>(null) }
    val ads = remember { mutableStateOf<BroadcastAdsDto?>(null) }
    val walletBalance = remember { mutableStateOf<Double?>(null) }
    val walletCurrency = remember { mutableStateOf("USD") }
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Quantities and the top-up amount are kept as text so the fields can hold partial input; they
    // are parsed where used.
    val packQtyText = remember { mutableStateOf("1") }
    val adQtyText = remember { mutableStateOf("1") }
    val topUpText = remember { mutableStateOf("5") }
    // Loads the quota, the ad views and the wallet once on entry.
    LaunchedEffect(Unit) { refresh(scope, broadcast, quota, ads, error, commerce, walletBalance, walletCurrency) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Plans & ads") },
                navigationIcon = { BroadcastPlansBackButton(onBack).invoke() },
                actions = {
                    TextButton(
                        onClick = BroadcastPlansRefreshAction(
                            quota, ads, info, scope, broadcast, error, commerce, walletBalance, walletCurrency,
                        ),
                    ) { Text("Refresh", color = MaterialTheme.colorScheme.onPrimary) }
                    PolicyButtonContent(onOpenPolicy).invoke(this)
                },
                colors = broadcastTopBarColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    WalletSectionContent(walletBalance, walletCurrency, topUpText, busy, scope, error, commerce, info)
                        .invoke(this)
                }
            }
            // Unparsable text counts as 0 packs. Totals scale with the quantity: 3 packs at 2.0
            // each cost 6.0, and 3 packs of 100 credits give 300 credits.
            val packQty = packQtyText.value.toIntOrNull() ?: 0
            val packUnitCredits = quota.value?.packCredits ?: 0
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    BroadcastPlansQuotaContent(
                        packQty = packQty,
                        packTotal = (quota.value?.packPriceUsd ?: 0.0) * packQty,
                        packCredits = packUnitCredits * packQty,
                        quota = quota,
                        packUnitCredits = packUnitCredits,
                        packQtyText = packQtyText,
                        busy = busy,
                        walletCurrency = walletCurrency,
                        broadcast = broadcast,
                        walletBalance = walletBalance,
                        info = info,
                        scope = scope,
                        commerce = commerce,
                        error = error,
                        ads = ads,
                    )
                }
            }
            val adQty = adQtyText.value.toIntOrNull() ?: 0
            // Ad pack views come from the ads data first, then the quota's ad fields, then 0. The
            // price below uses the same fallback order.
            val adUnitViews = ads.value?.packViews ?: quota.value?.adPackViews ?: 0
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    BroadcastPlansQuotaContent(
                        adUnitViews = adUnitViews,
                        adQty = adQty,
                        adTotal = (ads.value?.packPriceUsd ?: quota.value?.adPackPriceUsd ?: 0.0) * adQty,
                        adViews = adUnitViews * adQty,
                        adsState = ads,
                        walletCurrencyState = walletCurrency,
                        walletBalanceState = walletBalance,
                        busyState = busy,
                        quotaState = quota,
                        adQtyTextState = adQtyText,
                        infoState = info,
                        errorState = error,
                        scope = scope,
                        commerce = commerce,
                        broadcast = broadcast,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun broadcastTopBarColors() = TopAppBarDefaults.topAppBarColors(
    containerColor = MaterialTheme.colorScheme.primary,
    titleContentColor = MaterialTheme.colorScheme.onPrimary,
    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
)

/**
 * The query is trimmed, and a blank query matches every friend. Otherwise the peer's name or
 * nickname must contain it, ignoring case. A friend with no peer, or with both fields null,
 * matches no non-blank query.
 */
private fun matchesFriend(f: FriendshipDto, query: String): Boolean {
    val q = query.trim()
    return q.isEmpty() || listOfNotNull(f.peer?.name, f.peer?.nickname).any { it.contains(q, ignoreCase = true) }
}

/**
 * Gives one place where every broadcast screen turns a thrown error into text for the user.
 */
internal fun friendlyBroadcastError(e: Throwable): String = ApiError.message(e)

/** Loads lists, quota, meters and policy; a failure leaves a retry pending. */
internal fun refreshBroadcastLists(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    broadcast: BroadcastRepository,
    lists: MutableState<List<BroadcastListDto>>,
    quota: MutableState<BroadcastQuotaDto?>,
    planMeters: MutableState<PlanMetersDto?>,
    policy: MutableState<BroadcastPolicyDto?>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    // loading is set before launch so the UI shows it at once, and it is cleared after either
    // outcome.
    loading.value = true
    scope.launch {
        runCatching { broadcast.index() }
            .onSuccess {
                // All four fields are written from the same index result, so lists, quota, meters
                // and policy always come from one response.
                lists.value = it.lists
                quota.value = it.quota
                planMeters.value = it.planMeters
                policy.value = it.policy
                setBroadcastListsError(error, null)
                setBroadcastListsLoadRetryPending(loadRetryPending, false)
            }
            .onFailure {
                // On failure the lists, quota and other values loaded before are kept; only the
                // error and the retry flag change.
                setBroadcastListsError(error, friendlyBroadcastError(it))
                setBroadcastListsLoadRetryPending(loadRetryPending, true)
            }
        loading.value = false
    }
}

/**
 * Loads one list by uuid into list; a failure keeps the list shown so far and sets the error.
 */
internal fun reloadBroadcastDetail(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    broadcast: BroadcastRepository,
    listUuid: String,
    list: MutableState<BroadcastListDto?>,
    error: MutableState<String?>,
) {
    loading.value = true
    scope.launch {
        runCatching { broadcast.show(listUuid) }
            .onSuccess { list.value = it; error.value = null }
            .onFailure { error.value = friendlyBroadcastError(it) }
        loading.value = false
    }
}

/** Loads the send quota, the ad views and the wallet. */
internal fun refresh(
    scope: CoroutineScope,
    broadcast: BroadcastRepository,
    quota: MutableState<BroadcastQuotaDto?>,
    ads: MutableState<BroadcastAdsDto?>,
    error: MutableState<String?>,
    commerce: CommerceRepository,
    walletBalance: MutableState<Double?>,
    walletCurrency: MutableState<String>,
) {
    // Has no loading flag. One runCatching covers both calls: if the index fails, the wallet is
    // not fetched. If the wallet fails, the quota and ads are already updated. Success does not
    // clear an earlier error.
    scope.launch {
        runCatching {
            val index = broadcast.index()
            quota.value = index.quota
            ads.value = index.ads
            val wallet = commerce.wallet()
            // A null wallet sets the balance to null (unknown) but leaves the currency as it was.
            setWalletBalance(walletBalance, wallet?.availableBalance)
            wallet?.currency?.let { walletCurrency.value = it }
        }.onFailure { setErrorText(error, friendlyBroadcastError(it)) }
    }
}

/**
 * Pays [total] from the wallet balance by running [purchase]; a balance known to be short is refused
 * before the call. The meters and the wallet are reloaded afterwards either way.
 */
internal fun buyWithBalance(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    walletBalance: MutableState<Double?>,
    commerce: CommerceRepository,
    info: MutableState<String?>,
    error: MutableState<String?>,
    broadcast: BroadcastRepository,
    quota: MutableState<BroadcastQuotaDto?>,
    ads: MutableState<BroadcastAdsDto?>,
    walletCurrency: MutableState<String>,
    total: Double,
    purchase: suspend () -> Unit,
) {
    // An unknown (null) balance does not block the purchase; the server decides. With a balance of
    // 4.0 and a total of 6.0, the error is set and nothing is launched. An equal balance passes.
    val balance = walletBalanceValue(walletBalance)
    if (balance != null && balance < total) {
        setErrorText(error, "Not enough wallet balance for ${formatMoney(total, walletCurrency.value)}. Top up first.")
        return
    }
    // Old messages are cleared before the purchase so only its own outcome is shown.
    setBusy(busy, true)
    setErrorText(error, null)
    setInfoText(info, null)
    scope.launch {
        // Only failures are written here; any success text is up to purchase.
        runCatching { purchase() }.onFailure { setErrorText(error, friendlyBroadcastError(it)) }
        setBusy(busy, false)
        // Reloads after both outcomes, so the meters and wallet show what the server holds even
        // after a failed purchase.
        refresh(scope, broadcast, quota, ads, error, commerce, walletBalance, walletCurrency)
    }
}

@Composable
internal fun BroadcastListLoadingItem() {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        Spacer(Modifier.size(8.dp))
        Text("Loading friends…")
    }
}

@Composable
internal fun BroadcastListErrorItem(error: String) {
    // A blank error stands for an empty friends list and shows the hint text instead.
    Text(
        error.ifBlank { "No friends yet. Add friends to build a broadcast list." },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

@Composable
internal fun BroadcastListEmptyItem(search: String) {
    // The query is shown trimmed inside curly quotes, matching how the filters trim it.
    Text(
        "No matches for “${search.trim()}”",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

@Composable
internal fun EditBroadcastMembersErrorContent(error: MutableState<String?>) {
    // A null error becomes "", which the error item shows as the no-friends hint.
    BroadcastListErrorItem(error.value.orEmpty())
}

@Composable
internal fun ListFooterNote() {
    Text(
        "Each recipient gets a broadcast in their own chat with you.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

/**
 * These one-line readers and setters each touch a single MutableState, so screens and action
 * classes change state only through them.
 */
internal fun readLoading(loading: MutableState<Boolean>): Boolean = loading.value

internal fun readListSearch(listSearch: MutableState<String>): String = listSearch.value

internal fun setListSearch(listSearch: MutableState<String>, value: String) {
    listSearch.value = value
}

internal fun setCreateOpen(createOpen: MutableState<Boolean>, value: Boolean) {
    createOpen.value = value
}

internal fun setBroadcastListsError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setBroadcastListsLoadRetryPending(loadRetryPending: MutableState<Boolean>, value: Boolean) {
    loadRetryPending.value = value
}

internal fun setPackQtyText(packQtyText: MutableState<String>, value: String) {
    packQtyText.value = value
}

internal fun walletBalanceValue(walletBalance: MutableState<Double?>): Double? = walletBalance.value

internal fun walletCurrencyValue(walletCurrency: MutableState<String>): String = walletCurrency.value

internal fun topUpTextValue(topUpText: MutableState<String>): String = topUpText.value

internal fun busyValue(busy: MutableState<Boolean>): Boolean = busy.value

internal fun setTopUpText(topUpText: MutableState<String>, value: String) {
    topUpText.value = value
}

internal fun setWalletBalance(walletBalance: MutableState<Double?>, value: Double?) {
    walletBalance.value = value
}

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun setErrorText(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setInfoText(info: MutableState<String?>, value: String?) {
    info.value = value
}
