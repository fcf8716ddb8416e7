/*
 * The screen's state is a set of remembered MutableState holders created in SecurityHistoryScreen
 * and passed by position to two helpers. reloadSecurityHistory writes them from the server, and
 * SecurityHistoryContent builds the list rows from them, so each write recomposes whatever row
 * reads that holder. Most holders share the type MutableState<String?>, so two swapped arguments
 * still compile and silently show one hint in the other's place. LoadBusyHintItem is a list row
 * that reads only loadBusyHint.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Security history (route `security-history`): the account's active sessions, each revocable, and
 * its recent security events, each dismissible. The hints the server sends replace the screen's
 * fixed texts; [onBack] leaves the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecurityHistoryScreen(
    auth: AuthRepository,
    onBack: () -> Unit,
) {
    // Coroutines launched from this scope, including each reload, are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val items = remember { mutableStateOf<List<SecurityHistoryItemDto>>(emptyList()) }
    val historyEmpty = remember { mutableStateOf(false) }
    val sessions = remember { mutableStateOf<List<SecuritySessionDto>>(emptyList()) }
    // Every hint starts null, so nothing from the server shows until the first load fills these
    // holders.
    val emptyHint = remember { mutableStateOf<String?>(null) }
    val pushHonesty = remember { mutableStateOf<String?>(null) }
    val dismissHint = remember { mutableStateOf<String?>(null) }
    val errorHint = remember { mutableStateOf<String?>(null) }
    val loadBusyHint = remember { mutableStateOf<String?>(null) }
    val dismissBusyHint = remember { mutableStateOf<String?>(null) }
    val safetyCenterHint = remember { mutableStateOf<String?>(null) }
    val metaHonesty = remember { mutableStateOf<String?>(null) }
    val retryHint = remember { mutableStateOf<String?>(null) }
    val dismissErrorHint = remember { mutableStateOf<String?>(null) }
    val dismissRetryHint = remember { mutableStateOf<String?>(null) }
    val errorDismissHint = remember { mutableStateOf<String?>(null) }
    val syncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val metaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val sessionsEmptyHint = remember { mutableStateOf<String?>(null) }
    val sessionsHint = remember { mutableStateOf<String?>(null) }
    val revokeHint = remember { mutableStateOf<String?>(null) }
    // busyId and dismissBusyId are only handed to SecurityHistoryContent; reloadSecurityHistory
    // never reads or writes them.
    val busyId = remember { mutableStateOf<Long?>(null) }
    val dismissBusyId = remember { mutableStateOf<Long?>(null) }

    // Because the effect is keyed on Unit, the first load runs once when the screen enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) {
        // The argument order here must match reloadSecurityHistory's parameter list exactly, and
        // it differs from the order used for SecurityHistoryContent below.
        reloadSecurityHistory(
            scope, loading, error, auth, items, historyEmpty, emptyHint, pushHonesty, dismissHint, errorHint,
            loadBusyHint, dismissBusyHint, safetyCenterHint, metaHonesty, retryHint, dismissErrorHint,
            dismissRetryHint, errorDismissHint, syncSuccessHonesty, metaEnforceHonesty, sessions,
            sessionsEmptyHint, sessionsHint, revokeHint,
        )
    }

    // SecurityHistoryContent receives the same holders plus the two busy ids, so the rows it
    // builds read what a reload writes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Security history") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = SecurityHistoryContent(
                loading, loadBusyHint, error, retryHint, errorHint, scope, auth, items, historyEmpty, emptyHint,
                pushHonesty, dismissHint, dismissBusyHint, safetyCenterHint, metaHonesty, dismissErrorHint,
                dismissRetryHint, errorDismissHint, syncSuccessHonesty, metaEnforceHonesty, sessions,
                sessionsEmptyHint, sessionsHint, revokeHint, busyId, dismissBusyId,
            ),
        )
    }
}

/**
 * Loads the security history and the active sessions into the screen's states, with every hint
 * the server sends. A failure keeps what was loaded before and shows the error.
 */
internal fun reloadSecurityHistory(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    auth: AuthRepository,
    items: MutableState<List<SecurityHistoryItemDto>>,
    historyEmpty: MutableState<Boolean>,
    emptyHint: MutableState<String?>,
    pushHonesty: MutableState<String?>,
    dismissHint: MutableState<String?>,
    errorHint: MutableState<String?>,
    loadBusyHint: MutableState<String?>,
    dismissBusyHint: MutableState<String?>,
    safetyCenterHint: MutableState<String?>,
    metaHonesty: MutableState<String?>,
    retryHint: MutableState<String?>,
    dismissErrorHint: MutableState<String?>,
    dismissRetryHint: MutableState<String?>,
    errorDismissHint: MutableState<String?>,
    syncSuccessHonesty: MutableState<String?>,
    metaEnforceHonesty: MutableState<String?>,
    sessions: MutableState<List<SecuritySessionDto>>,
    sessionsEmptyHint: MutableState<String?>,
    sessionsHint: MutableState<String?>,
    revokeHint: MutableState<String?>,
) {
    // launch returns at once, so the caller gets no result and learns the outcome only through the
    // states.
    scope.launch {
        loading.value = true
        // A stale error is cleared as soon as the load starts.
        error.value = null
        // Both requests run one after the other inside one runCatching. If securitySessions throws
        // after securityHistory succeeded, onSuccess never runs, so neither the history nor the
        // sessions change and only error is set.
        runCatching { auth.securityHistory() to auth.securitySessions() }
            .onSuccess { (history, active) ->
                items.value = history.items
                // The server's empty flag wins when present; emptiness is taken from the list only
                // when the flag is null. For example, empty=null with no items gives true, while
                // empty=false with no items stays false.
                historyEmpty.value = history.empty ?: history.items.isEmpty()
                // Each hint is overwritten even when the server sends null, which clears a hint
                // left by an earlier load.
                emptyHint.value = history.emptyHint
                pushHonesty.value = history.pushHonesty
                dismissHint.value = history.dismissHint
                errorHint.value = history.errorHint
                // A missing load-specific hint falls back to the general busyHint; if both are
                // null, LoadBusyHintItem shows its fixed text.
                loadBusyHint.value = history.loadBusyHint ?: history.busyHint
                dismissBusyHint.value = history.dismissBusyHint
                safetyCenterHint.value = history.safetyCenterHint
                metaHonesty.value = history.metaHonesty
                retryHint.value = history.retryHint
                dismissErrorHint.value = history.dismissErrorHint
                dismissRetryHint.value = history.dismissRetryHint
                errorDismissHint.value = history.errorDismissHint
                syncSuccessHonesty.value = history.syncSuccessHonesty
                metaEnforceHonesty.value = history.metaEnforceHonesty
                // The three session fields come from the second response, active, not from
                // history.
                sessions.value = active.sessions
                sessionsEmptyHint.value = active.emptyHint
                sessionsHint.value = active.sessionsHint
                revokeHint.value = active.revokeHint
            }
            .onFailure { error.value = ApiError.message(it) }
        // This line runs after success and failure alike, so loading is false again after either
        // outcome.
        loading.value = false
    }
}

/** The row shown at the top while a load runs; a null hint falls back to the fixed text. */
@Composable
internal fun LazyItemScope.LoadBusyHintItem(loadBusyHint: MutableState<String?>) {
    // The row is a LazyItemScope extension, so it can only be placed as an item of a lazy list
    // such as the screen's LazyColumn.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Text(
            loadBusyHint.value ?: "Loading security history…",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
