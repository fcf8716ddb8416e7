/*
 * Shows the user's blocked contacts, narrows them with a search box, and unblocks one after a
 * confirmation dialog. All screen state lives in remembered MutableState holders created in
 * BlockedContactsScreen. These holders are passed by reference into refresh and retryUnblock,
 * which launch coroutines in the screen's scope and write their results back, and those writes
 * trigger recomposition. refresh loads the list and copies each non-null text the server sends
 * into its holder, while the UI shows a built-in default for any holder still null. retryUnblock
 * sends the unblock, drops the row locally and then calls refresh. errorScope records which
 * operation produced the visible error, so a reload does not wipe out an unblock error.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Key of a blocked row in the keyed list (see [BlockedRowIdKey]). */
internal val BlockedRow.rowKey: Any get() = BlockedRowIdKey(this)

/**
 * The blocked-contacts screen ("settings-blocked"): GET blocks, search, and unblock with a
 * confirmation (DELETE blocks/{id}).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockedContactsScreen(
    api: MessengerApi,
    onBack: () -> Unit,
) {
    // This scope is tied to this composition, so load and unblock coroutines launched in it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the full unfiltered list from the last successful load, or from a local removal after
    // an unblock. The search filter is applied separately below.
    val rows = remember { mutableStateOf<List<BlockedRow>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    // This is true while a DELETE is in flight. It disables the dialog's confirm button, which
    // keeps a second request from starting, and it is passed to the list items and to the confirm
    // label.
    val unblocking = remember { mutableStateOf(false) }
    // While this is non-null, the unblock confirmation dialog for that row is shown. Setting it
    // back to null closes the dialog.
    val pendingUnblock = remember { mutableStateOf<BlockedRow?>(null) }
    val query = remember { mutableStateOf("") }
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // This is "load" when the error came from refresh and "unblock" when it came from an unblock,
    // or null. refresh clears the error on success only when this is not "unblock", so a failed
    // unblock message survives a later reload.
    val errorScope = remember { mutableStateOf<String?>(null) }
    // This and every holder below start as null, and the UI shows a built-in default while a
    // holder is null. Responses only ever overwrite these with non-null strings, so once the
    // server supplies a text, it stays until another response replaces it.
    val emptyHint = remember { mutableStateOf<String?>(null) }
    val unblockHint = remember { mutableStateOf<String?>(null) }
    val blockHonesty = remember { mutableStateOf<String?>(null) }
    val groupsHonesty = remember { mutableStateOf<String?>(null) }
    val busyHint = remember { mutableStateOf<String?>(null) }
    val unblockBusyHint = remember { mutableStateOf<String?>(null) }
    val refreshHint = remember { mutableStateOf<String?>(null) }
    val errorHint = remember { mutableStateOf<String?>(null) }
    val callsHonesty = remember { mutableStateOf<String?>(null) }
    val searchEmptyHint = remember { mutableStateOf<String?>(null) }
    val notNotifiedHonesty = remember { mutableStateOf<String?>(null) }
    val metaHonesty = remember { mutableStateOf<String?>(null) }
    val retryHint = remember { mutableStateOf<String?>(null) }
    val unblockErrorHint = remember { mutableStateOf<String?>(null) }
    val listBusyHint = remember { mutableStateOf<String?>(null) }
    val unblockRetryHint = remember { mutableStateOf<String?>(null) }
    val emptySearchHonesty = remember { mutableStateOf<String?>(null) }
    val dismissHint = remember { mutableStateOf<String?>(null) }
    val unblockDismissHint = remember { mutableStateOf<String?>(null) }
    val blockSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val unblockSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val loadBusyHint = remember { mutableStateOf<String?>(null) }
    val syncHonesty = remember { mutableStateOf<String?>(null) }
    val blockDismissHint = remember { mutableStateOf<String?>(null) }
    val metaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val syncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val unblockAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val listSoftEmptyHonesty = remember { mutableStateOf<String?>(null) }
    val refreshPrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val unblockNotAppliedHonesty = remember { mutableStateOf<String?>(null) }
    // Binds every state holder to refresh so that the initial load below can run it with a single
    // call.
    val reload = {
        refresh(
            scope = scope,
            loadingDelegate = loading,
            api = api,
            rowsDelegate = rows,
            emptyHintDelegate = emptyHint,
            unblockHintDelegate = unblockHint,
            blockHonestyDelegate = blockHonesty,
            groupsHonestyDelegate = groupsHonesty,
            busyHintDelegate = busyHint,
            unblockBusyHintDelegate = unblockBusyHint,
            refreshHintDelegate = refreshHint,
            errorHintDelegate = errorHint,
            callsHonestyDelegate = callsHonesty,
            searchEmptyHintDelegate = searchEmptyHint,
            notNotifiedHonestyDelegate = notNotifiedHonesty,
            metaHonestyDelegate = metaHonesty,
            retryHintDelegate = retryHint,
            unblockErrorHintDelegate = unblockErrorHint,
            listBusyHintDelegate = listBusyHint,
            unblockRetryHintDelegate = unblockRetryHint,
            emptySearchHonestyDelegate = emptySearchHonesty,
            dismissHintDelegate = dismissHint,
            unblockDismissHintDelegate = unblockDismissHint,
            blockSuccessHonestyDelegate = blockSuccessHonesty,
            unblockSuccessHonestyDelegate = unblockSuccessHonesty,
            loadBusyHintDelegate = loadBusyHint,
            syncHonestyDelegate = syncHonesty,
            blockDismissHintDelegate = blockDismissHint,
            metaEnforceHonestyDelegate = metaEnforceHonesty,
            syncSuccessHonestyDelegate = syncSuccessHonesty,
            unblockAppliedHonestyDelegate = unblockAppliedHonesty,
            listSoftEmptyHonestyDelegate = listSoftEmptyHonesty,
            refreshPrivacyAppliedHonestyDelegate = refreshPrivacyAppliedHonesty,
            unblockNotAppliedHonestyDelegate = unblockNotAppliedHonesty,
            errorDelegate = error,
            errorScopeDelegate = errorScope,
        )
    }
    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition. Leaving and returning loads the list again.
    LaunchedEffect(Unit) { reload() }
    // Recomputed on every recomposition from the current rows and query. The query is trimmed, and
    // an empty result keeps every row. Otherwise a row matches when any non-null one of name,
    // nickname, username or phone contains the query, ignoring case. For example, the query " ann
    // " becomes "ann" and matches the name "Joanna".
    val filtered = rows.value.filter { row ->
        val q = query.value.trim()
        // listOfNotNull drops missing fields, so a contact with only a phone number can still be
        // found by its digits.
        q.isEmpty() || listOfNotNull(row.user.name, row.user.nickname, row.user.username, row.user.phone)
            .any { it.contains(q, ignoreCase = true) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { BlockedContactsTitle(rows) },
                navigationIcon = { BlockedContactsBackButton(onBack) },
                actions = {
                    BlockedContactsTopBarActions(
                        scope,
                        loading,
                        api,
                        rows,
                        emptyHint,
                        unblockHint,
                        blockHonesty,
                        groupsHonesty,
                        busyHint,
                        unblockBusyHint,
                        refreshHint,
                        errorHint,
                        callsHonesty,
                        searchEmptyHint,
                        notNotifiedHonesty,
                        metaHonesty,
                        retryHint,
                        unblockErrorHint,
                        listBusyHint,
                        unblockRetryHint,
                        emptySearchHonesty,
                        dismissHint,
                        unblockDismissHint,
                        blockSuccessHonesty,
                        unblockSuccessHonesty,
                        loadBusyHint,
                        syncHonesty,
                        blockDismissHint,
                        metaEnforceHonesty,
                        syncSuccessHonesty,
                        unblockAppliedHonesty,
                        listSoftEmptyHonesty,
                        refreshPrivacyAppliedHonesty,
                        unblockNotAppliedHonesty,
                        error,
                        errorScope,
                        unblocking,
                    )
                },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).padding(horizontal = 16.dp).fillMaxSize()) {
            // The field shows the raw query, spaces included. Only the filter above trims it.
            OutlinedTextField(
                value = query.value,
                onValueChange = BlockedContactsSearchChange(query),
                label = { Text("Search blocked") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Success text, for example the message after an unblock, is shown in the primary
            // color above any error.
            info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 8.dp)) }
            // The error block is shown whenever error is non-null, whichever operation set it. Its
            // button labels use server texts when present, falling back to "Retry" and "Dismiss".
            error.value?.let { msg ->
                Text(msg, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp))
                // The retry action receives the same state holders as the dialog's confirm action,
                // plus info, pendingUnblock and unblocking.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(
                        onClick = UnblockConfirmAction(
                            scope, api, rows, loading, error, errorScope, pendingUnblock, info, unblocking,
                            emptyHint,
                            unblockHint,
                            blockHonesty,
                            groupsHonesty,
                            busyHint,
                            unblockBusyHint,
                            refreshHint,
                            errorHint,
                            callsHonesty,
                            searchEmptyHint,
                            notNotifiedHonesty,
                            metaHonesty,
                            retryHint,
                            unblockErrorHint,
                            listBusyHint,
                            unblockRetryHint,
                            emptySearchHonesty,
                            dismissHint,
                            unblockDismissHint,
                            blockSuccessHonesty,
                            unblockSuccessHonesty,
                            loadBusyHint,
                            syncHonesty,
                            blockDismissHint,
                            metaEnforceHonesty,
                            syncSuccessHonesty,
                            unblockAppliedHonesty,
                            listSoftEmptyHonesty,
                            refreshPrivacyAppliedHonesty,
                            unblockNotAppliedHonesty,
                        ),
                    ) { Text(retryHint.value ?: "Retry") }
                    // ClearErrorAction is given both error and errorScope, so that a dismissed
                    // error does not leave a stale scope behind for refresh's check.
                    TextButton(onClick = ClearErrorAction(error, errorScope)) { Text(dismissHint.value ?: "Dismiss") }
                }
            }
            // The spinner replaces the list only when nothing has loaded yet. A reload that
            // already has rows keeps them on screen. With no rows and no load running, the empty
            // text is shown. When rows exist but none match the search, the no-match text is shown
            // instead.
            if (loading.value && rows.value.isEmpty()) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else if (rows.value.isEmpty()) {
                Text(emptyHint.value ?: "No blocked contacts", modifier = Modifier.padding(vertical = 16.dp))
            } else if (filtered.isEmpty()) {
                Text(searchEmptyHint.value ?: "No blocked contact matches", modifier = Modifier.padding(vertical = 16.dp))
            }
            // The list is always given the filtered rows, never the full list. The unblocking,
            // loading and pendingUnblock holders go with them, so an item can open the
            // confirmation dialog by setting pendingUnblock.
            LazyColumn(Modifier.fillMaxWidth(), content = BlockedListItems(filtered, unblocking, loading, pendingUnblock))
        }
    }
    // The title falls back from name to nickname to "User"; for example, a null name and the
    // nickname "Kim" give "Unblock Kim?". Dismissing the dialog by tapping outside it and pressing
    // Cancel both use ClearPendingUnblock.
    pendingUnblock.value?.let { row ->
        AlertDialog(
            onDismissRequest = ClearPendingUnblock(pendingUnblock),
            title = { Text("Unblock ${row.user.name ?: row.user.nickname ?: "User"}?") },
            text = { Text(unblockHint.value ?: "They will be able to message and call you again.") },
            confirmButton = {
                TextButton(
                    enabled = !unblocking.value,
                    onClick = RetryUnblockAction(
                        row = row,
                        scope = scope,
                        unblocking = unblocking,
                        api = api,
                        metaHonesty = metaHonesty,
                        unblockRetryHint = unblockRetryHint,
                        unblockErrorHint = unblockErrorHint,
                        dismissHint = dismissHint,
                        unblockDismissHint = unblockDismissHint,
                        unblockSuccessHonesty = unblockSuccessHonesty,
                        syncHonesty = syncHonesty,
                        metaEnforceHonesty = metaEnforceHonesty,
                        syncSuccessHonesty = syncSuccessHonesty,
                        unblockAppliedHonesty = unblockAppliedHonesty,
                        listSoftEmptyHonesty = listSoftEmptyHonesty,
                        refreshPrivacyAppliedHonesty = refreshPrivacyAppliedHonesty,
                        unblockNotAppliedHonesty = unblockNotAppliedHonesty,
                        pendingUnblock = pendingUnblock,
                        info = info,
                        error = error,
                        errorScope = errorScope,
                        loading = loading,
                        rows = rows,
                        emptyHint = emptyHint,
                        unblockHint = unblockHint,
                        blockHonesty = blockHonesty,
                        groupsHonesty = groupsHonesty,
                        busyHint = busyHint,
                        unblockBusyHint = unblockBusyHint,
                        refreshHint = refreshHint,
                        errorHint = errorHint,
                        callsHonesty = callsHonesty,
                        searchEmptyHint = searchEmptyHint,
                        notNotifiedHonesty = notNotifiedHonesty,
                        retryHint = retryHint,
                        listBusyHint = listBusyHint,
                        emptySearchHonesty = emptySearchHonesty,
                        blockSuccessHonesty = blockSuccessHonesty,
                        loadBusyHint = loadBusyHint,
                        blockDismissHint = blockDismissHint,
                    ),
                ) { UnblockLabel(unblocking, unblockBusyHint) }
            },
            dismissButton = { TextButton(onClick = ClearPendingUnblock(pendingUnblock)) { Text("Cancel") } },
        )
    }
}

/** Loads the blocked list (GET blocks) into the screen state and applies the hints it carries. */
internal fun refresh(
    scope: CoroutineScope,
    loadingDelegate: MutableState<Boolean>,
    api: MessengerApi,
    rowsDelegate: MutableState<List<BlockedRow>>,
    emptyHintDelegate: MutableState<String?>,
    unblockHintDelegate: MutableState<String?>,
    blockHonestyDelegate: MutableState<String?>,
    groupsHonestyDelegate: MutableState<String?>,
    busyHintDelegate: MutableState<String?>,
    unblockBusyHintDelegate: MutableState<String?>,
    refreshHintDelegate: MutableState<String?>,
    errorHintDelegate: MutableState<String?>,
    callsHonestyDelegate: MutableState<String?>,
    searchEmptyHintDelegate: MutableState<String?>,
    notNotifiedHonestyDelegate: MutableState<String?>,
    metaHonestyDelegate: MutableState<String?>,
    retryHintDelegate: MutableState<String?>,
    unblockErrorHintDelegate: MutableState<String?>,
    listBusyHintDelegate: MutableState<String?>,
    unblockRetryHintDelegate: MutableState<String?>,
    emptySearchHonestyDelegate: MutableState<String?>,
    dismissHintDelegate: MutableState<String?>,
    unblockDismissHintDelegate: MutableState<String?>,
    blockSuccessHonestyDelegate: MutableState<String?>,
    unblockSuccessHonestyDelegate: MutableState<String?>,
    loadBusyHintDelegate: MutableState<String?>,
    syncHonestyDelegate: MutableState<String?>,
    blockDismissHintDelegate: MutableState<String?>,
    metaEnforceHonestyDelegate: MutableState<String?>,
    syncSuccessHonestyDelegate: MutableState<String?>,
    unblockAppliedHonestyDelegate: MutableState<String?>,
    listSoftEmptyHonestyDelegate: MutableState<String?>,
    refreshPrivacyAppliedHonestyDelegate: MutableState<String?>,
    unblockNotAppliedHonestyDelegate: MutableState<String?>,
    errorDelegate: MutableState<String?>,
    errorScopeDelegate: MutableState<String?>,
) {
    // The whole load runs in a coroutine on the given scope, and this function returns at once.
    // Callers get no signal of when the load finishes, apart from the loading state.
    scope.launch {
        // Set before the request so that the screen can show the spinner while the list is still
        // empty.
        loadingDelegate.value = true
        // runCatching turns any exception from the request into the failure branch, so a network
        // or parse error becomes an on-screen message rather than a crash.
        runCatching { api.blocks() }
            .onSuccess { r ->
                rowsDelegate.value = if (r.items.isNotEmpty()) {
                    r.items.mapNotNull { item -> item.user?.let { BlockedRow(it, item.blockedAt) } }
                } else {
                    r.blocked.map { BlockedRow(it, null) }
                }
                // Each text replaces its holder only when the response carries it. An absent field
                // leaves the previous value, so texts from an earlier response or from an unblock
                // response persist.
                r.emptyHint?.let { emptyHintDelegate.value = it }
                r.unblockHint?.let { unblockHintDelegate.value = it }
                r.blockHonesty?.let { blockHonestyDelegate.value = it }
                r.groupsHonesty?.let { groupsHonestyDelegate.value = it }
                r.busyHint?.let { busyHintDelegate.value = it }
                r.unblockBusyHint?.let { unblockBusyHintDelegate.value = it }
                r.refreshHint?.let { refreshHintDelegate.value = it }
                r.errorHint?.let { errorHintDelegate.value = it }
                r.callsHonesty?.let { callsHonestyDelegate.value = it }
                r.searchEmptyHint?.let { searchEmptyHintDelegate.value = it }
                r.notNotifiedHonesty?.let { notNotifiedHonestyDelegate.value = it }
                r.metaHonesty?.let { metaHonestyDelegate.value = it }
                r.retryHint?.let { retryHintDelegate.value = it }
                r.unblockErrorHint?.let { unblockErrorHintDelegate.value = it }
                r.listBusyHint?.let { listBusyHintDelegate.value = it }
                r.unblockRetryHint?.let { unblockRetryHintDelegate.value = it }
                r.emptySearchHonesty?.let { emptySearchHonestyDelegate.value = it }
                r.dismissHint?.let { dismissHintDelegate.value = it }
                r.unblockDismissHint?.let { unblockDismissHintDelegate.value = it }
                r.blockSuccessHonesty?.let { blockSuccessHonestyDelegate.value = it }
                r.unblockSuccessHonesty?.let { unblockSuccessHonestyDelegate.value = it }
                r.loadBusyHint?.let { loadBusyHintDelegate.value = it }
                r.syncHonesty?.let { syncHonestyDelegate.value = it }
                r.blockDismissHint?.let { blockDismissHintDelegate.value = it }
                r.metaEnforceHonesty?.let { metaEnforceHonestyDelegate.value = it }
                r.syncSuccessHonesty?.let { syncSuccessHonestyDelegate.value = it }
                r.unblockAppliedHonesty?.let { unblockAppliedHonestyDelegate.value = it }
                r.listSoftEmptyHonesty?.let { listSoftEmptyHonestyDelegate.value = it }
                r.refreshPrivacyAppliedHonesty?.let { refreshPrivacyAppliedHonestyDelegate.value = it }
                r.unblockNotAppliedHonesty?.let { unblockNotAppliedHonestyDelegate.value = it }
                // A successful load clears a load error but keeps an unblock error, because
                // errorScope "unblock" marks an error that this reload did not resolve.
                if (errorScopeDelegate.value != "unblock") {
                    errorDelegate.value = null
                    errorScopeDelegate.value = null
                }
            }
            .onFailure { e ->
                errorDelegate.value = listOfNotNull(ApiError.message(e), errorHintDelegate.value ?: "Could not load blocked contacts.")
                    .joinToString(" · ")
                // Marks the error as a load error, so the next successful refresh clears it.
                errorScopeDelegate.value = "load"
            }
        // Reached after both the success branch and the failure branch, because runCatching does
        // not rethrow.
        loadingDelegate.value = false
    }
}

/** Unblocks [row] (DELETE blocks/{id}); on success the row leaves the list and the list reloads. */
internal fun retryUnblock(
    row: BlockedRow,
    scope: CoroutineScope,
    unblocking: MutableState<Boolean>,
    api: MessengerApi,
    metaHonesty: MutableState<String?>,
    unblockRetryHint: MutableState<String?>,
    unblockErrorHint: MutableState<String?>,
    dismissHint: MutableState<String?>,
    unblockDismissHint: MutableState<String?>,
    unblockSuccessHonesty: MutableState<String?>,
    syncHonesty: MutableState<String?>,
    metaEnforceHonesty: MutableState<String?>,
    syncSuccessHonesty: MutableState<String?>,
    unblockAppliedHonesty: MutableState<String?>,
    listSoftEmptyHonesty: MutableState<String?>,
    refreshPrivacyAppliedHonesty: MutableState<String?>,
    unblockNotAppliedHonesty: MutableState<String?>,
    pendingUnblock: MutableState<BlockedRow?>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    errorScope: MutableState<String?>,
    loading: MutableState<Boolean>,
    rows: MutableState<List<BlockedRow>>,
    emptyHint: MutableState<String?>,
    unblockHint: MutableState<String?>,
    blockHonesty: MutableState<String?>,
    groupsHonesty: MutableState<String?>,
    busyHint: MutableState<String?>,
    unblockBusyHint: MutableState<String?>,
    refreshHint: MutableState<String?>,
    errorHint: MutableState<String?>,
    callsHonesty: MutableState<String?>,
    searchEmptyHint: MutableState<String?>,
    notNotifiedHonesty: MutableState<String?>,
    retryHint: MutableState<String?>,
    listBusyHint: MutableState<String?>,
    emptySearchHonesty: MutableState<String?>,
    blockSuccessHonesty: MutableState<String?>,
    loadBusyHint: MutableState<String?>,
    blockDismissHint: MutableState<String?>,
) {
    // A row whose user has no id returns without launching anything. No state changes, so the
    // dialog stays open.
    val id = row.user.id ?: return
    scope.launch {
        // Both are set before the request. Setting errorScope to "unblock" early means a refresh
        // that finishes while the DELETE is still in flight leaves the current error in place.
        unblocking.value = true
        errorScope.value = "unblock"
        // The request runs inside runCatching, so any thrown error goes to the failure branch
        // rather than ending the coroutine.
        runCatching { api.unblockUser(id) }
            .onSuccess { r ->
                r.metaHonesty?.let { metaHonesty.value = it }
                r.unblockErrorHint?.let { unblockErrorHint.value = it }
                r.dismissHint?.let { dismissHint.value = it }
                r.unblockDismissHint?.let { unblockDismissHint.value = it }
                r.unblockSuccessHonesty?.let { unblockSuccessHonesty.value = it }
                r.syncHonesty?.let { syncHonesty.value = it }
                r.metaEnforceHonesty?.let { metaEnforceHonesty.value = it }
                r.syncSuccessHonesty?.let { syncSuccessHonesty.value = it }
                r.unblockAppliedHonesty?.let { unblockAppliedHonesty.value = it }
                r.listSoftEmptyHonesty?.let { listSoftEmptyHonesty.value = it }
                r.refreshPrivacyAppliedHonesty?.let { refreshPrivacyAppliedHonesty.value = it }
                r.unblockNotAppliedHonesty?.let { unblockNotAppliedHonesty.value = it }
                r.retryHint?.let { retryHint.value = it }
                // Closes the dialog and drops the row locally before the reload, so the list
                // updates at once. Rows are matched by rowKey, which wraps the row in
                // BlockedRowIdKey.
                pendingUnblock.value = null
                rows.value = rows.value.filterNot { it.rowKey == row.rowKey }
                // Uses the server's success text when present. Otherwise it builds one from the
                // name, falling back to nickname and then "User"; for example, a null name and the
                // nickname "Kim" give "Kim unblocked".
                info.value = r.unblockSuccessHonesty ?: "${row.user.name ?: row.user.nickname ?: "User"} unblocked"
                // The error and its scope are cleared before refresh starts, so the reload sees a
                // null scope, and a later load failure can mark its own error as "load".
                error.value = null
                errorScope.value = null
                // refresh launches its own coroutine in the same scope and returns at once. The
                // reload therefore runs independently, and unblocking is reset below without
                // waiting for it.
                refresh(
                    scope = scope,
                    loadingDelegate = loading,
                    api = api,
                    rowsDelegate = rows,
                    emptyHintDelegate = emptyHint,
                    unblockHintDelegate = unblockHint,
                    blockHonestyDelegate = blockHonesty,
                    groupsHonestyDelegate = groupsHonesty,
                    busyHintDelegate = busyHint,
                    unblockBusyHintDelegate = unblockBusyHint,
                    refreshHintDelegate = refreshHint,
                    errorHintDelegate = errorHint,
                    callsHonestyDelegate = callsHonesty,
                    searchEmptyHintDelegate = searchEmptyHint,
                    notNotifiedHonestyDelegate = notNotifiedHonesty,
                    metaHonestyDelegate = metaHonesty,
                    retryHintDelegate = retryHint,
                    unblockErrorHintDelegate = unblockErrorHint,
                    listBusyHintDelegate = listBusyHint,
                    unblockRetryHintDelegate = unblockRetryHint,
                    emptySearchHonestyDelegate = emptySearchHonesty,
                    dismissHintDelegate = dismissHint,
                    unblockDismissHintDelegate = unblockDismissHint,
                    blockSuccessHonestyDelegate = blockSuccessHonesty,
                    unblockSuccessHonestyDelegate = unblockSuccessHonesty,
                    loadBusyHintDelegate = loadBusyHint,
                    syncHonestyDelegate = syncHonesty,
                    blockDismissHintDelegate = blockDismissHint,
                    metaEnforceHonestyDelegate = metaEnforceHonesty,
                    syncSuccessHonestyDelegate = syncSuccessHonesty,
                    unblockAppliedHonestyDelegate = unblockAppliedHonesty,
                    listSoftEmptyHonestyDelegate = listSoftEmptyHonesty,
                    refreshPrivacyAppliedHonestyDelegate = refreshPrivacyAppliedHonesty,
                    unblockNotAppliedHonestyDelegate = unblockNotAppliedHonesty,
                    errorDelegate = error,
                    errorScopeDelegate = errorScope,
                )
            }
            .onFailure { e ->
                error.value = listOfNotNull(ApiError.message(e), unblockErrorHint.value ?: "Could not unblock.").joinToString(" · ")
                // Setting the scope again keeps this error when a later successful refresh would
                // otherwise clear it.
                errorScope.value = "unblock"
            }
        // Runs after either branch, which re-enables the confirm button whether the unblock
        // succeeded or failed.
        unblocking.value = false
    }
}

/** The confirm action's form of [retryUnblock]: the same state holders, named with "Delegate". */
internal fun retryUnblock(
    scope: CoroutineScope,
    unblockingDelegate: MutableState<Boolean>,
    api: MessengerApi,
    metaHonestyDelegate: MutableState<String?>,
    unblockRetryHintDelegate: MutableState<String?>,
    unblockErrorHintDelegate: MutableState<String?>,
    dismissHintDelegate: MutableState<String?>,
    unblockDismissHintDelegate: MutableState<String?>,
    unblockSuccessHonestyDelegate: MutableState<String?>,
    syncHonestyDelegate: MutableState<String?>,
    metaEnforceHonestyDelegate: MutableState<String?>,
    syncSuccessHonestyDelegate: MutableState<String?>,
    unblockAppliedHonestyDelegate: MutableState<String?>,
    listSoftEmptyHonestyDelegate: MutableState<String?>,
    refreshPrivacyAppliedHonestyDelegate: MutableState<String?>,
    unblockNotAppliedHonestyDelegate: MutableState<String?>,
    pendingUnblockDelegate: MutableState<BlockedRow?>,
    infoDelegate: MutableState<String?>,
    errorDelegate: MutableState<String?>,
    errorScopeDelegate: MutableState<String?>,
    loadingDelegate: MutableState<Boolean>,
    rowsDelegate: MutableState<List<BlockedRow>>,
    emptyHintDelegate: MutableState<String?>,
    unblockHintDelegate: MutableState<String?>,
    blockHonestyDelegate: MutableState<String?>,
    groupsHonestyDelegate: MutableState<String?>,
    busyHintDelegate: MutableState<String?>,
    unblockBusyHintDelegate: MutableState<String?>,
    refreshHintDelegate: MutableState<String?>,
    errorHintDelegate: MutableState<String?>,
    callsHonestyDelegate: MutableState<String?>,
    searchEmptyHintDelegate: MutableState<String?>,
    notNotifiedHonestyDelegate: MutableState<String?>,
    retryHintDelegate: MutableState<String?>,
    listBusyHintDelegate: MutableState<String?>,
    emptySearchHonestyDelegate: MutableState<String?>,
    blockSuccessHonestyDelegate: MutableState<String?>,
    loadBusyHintDelegate: MutableState<String?>,
    blockDismissHintDelegate: MutableState<String?>,
    row: BlockedRow,
) {
    // Passes each "Delegate" holder to the parameter of the same base name in the other overload,
    // and moves row to the front. All behaviour, including the early return on a missing id, comes
    // from that overload.
    retryUnblock(
        row = row,
        scope = scope,
        unblocking = unblockingDelegate,
        api = api,
        metaHonesty = metaHonestyDelegate,
        unblockRetryHint = unblockRetryHintDelegate,
        unblockErrorHint = unblockErrorHintDelegate,
        dismissHint = dismissHintDelegate,
        unblockDismissHint = unblockDismissHintDelegate,
        unblockSuccessHonesty = unblockSuccessHonestyDelegate,
        syncHonesty = syncHonestyDelegate,
        metaEnforceHonesty = metaEnforceHonestyDelegate,
        syncSuccessHonesty = syncSuccessHonestyDelegate,
        unblockAppliedHonesty = unblockAppliedHonestyDelegate,
        listSoftEmptyHonesty = listSoftEmptyHonestyDelegate,
        refreshPrivacyAppliedHonesty = refreshPrivacyAppliedHonestyDelegate,
        unblockNotAppliedHonesty = unblockNotAppliedHonestyDelegate,
        pendingUnblock = pendingUnblockDelegate,
        info = infoDelegate,
        error = errorDelegate,
        errorScope = errorScopeDelegate,
        loading = loadingDelegate,
        rows = rowsDelegate,
        emptyHint = emptyHintDelegate,
        unblockHint = unblockHintDelegate,
        blockHonesty = blockHonestyDelegate,
        groupsHonesty = groupsHonestyDelegate,
        busyHint = busyHintDelegate,
        unblockBusyHint = unblockBusyHintDelegate,
        refreshHint = refreshHintDelegate,
        errorHint = errorHintDelegate,
        callsHonesty = callsHonestyDelegate,
        searchEmptyHint = searchEmptyHintDelegate,
        notNotifiedHonesty = notNotifiedHonestyDelegate,
        retryHint = retryHintDelegate,
        listBusyHint = listBusyHintDelegate,
        emptySearchHonesty = emptySearchHonestyDelegate,
        blockSuccessHonesty = blockSuccessHonestyDelegate,
        loadBusyHint = loadBusyHintDelegate,
        blockDismissHint = blockDismissHintDelegate,
    )
}
