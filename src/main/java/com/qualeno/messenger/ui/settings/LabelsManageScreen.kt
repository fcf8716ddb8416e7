/*
 * Shows a settings screen where chat labels held by a ChatRepository are listed, searched,
 * created, edited and deleted. All screen state lives in remembered MutableState holders, which
 * are handed to top-level functions that launch coroutines on the screen's scope. refresh writes
 * the list, the load error and the load retry flag. saveLabel and doDeleteLabel set the shared
 * busy flag, call the repository, and on success close their dialog and chain into refresh.
 * Failures become short messages that depend on substrings of ApiError.message, and each dialog or
 * list shows either that message with Dismiss and Retry, or a quieter retry banner once the
 * message is dismissed but the retry flag is still set.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.launch

/**
 * Colour choices as hex strings. The first entry is the default selection, and saveLabel restores
 * it after every successful save, so a new label always starts on this colour.
 */
internal val LABEL_COLORS = listOf(
    "#25D366", "#128C7E", "#34B7F1", "#FFB300", "#E53935",
    "#8E24AA", "#5C6BC0", "#00897B", "#F4511E", "#6D4C41",
)

/**
 * Lets the user create, edit, search and delete chat labels.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabelsManageScreen(
    chat: ChatRepository,
    onBack: () -> Unit,
) {
    // Last successfully loaded list. refresh replaces it only on success, so after a failed reload
    // the old entries stay visible next to the error and the "previously loaded" count.
    val labels = remember { mutableStateOf<List<ChatLabelDto>>(emptyList()) }
    // List-level load error. refresh sets it on failure and clears it on success, and Dismiss also
    // clears it, which leaves loadRetryPending in charge of the smaller banner.
    val error = remember { mutableStateOf<String?>(null) }
    /** Create/edit dialog failure, shown inside the dialog. */
    val dialogError = remember { mutableStateOf<String?>(null) }
    /** Delete failure, shown in the confirmation dialog. */
    val deleteError = remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame takes the full-screen spinner branch instead of flashing "No
    // labels yet" before the initial load has run.
    val loading = remember { mutableStateOf(true) }
    // Set by refresh on failure and cleared on success. It outlives a dismissed error message, so
    // the screen can still offer Retry and can label the empty state "Labels unavailable".
    val loadRetryPending = remember { mutableStateOf(false) }
    // Save-side twin of loadRetryPending: saveLabel sets it on failure and clears it on success,
    // and the dialog's Cancel or dismissal resets it.
    val saveRetryPending = remember { mutableStateOf(false) }
    // Delete-side twin: doDeleteLabel sets it on failure and clears it on success, and the delete
    // dialog's Cancel or dismissal resets it.
    val deleteRetryPending = remember { mutableStateOf(false) }
    // One flag shared by save and delete. While it is true, dialog dismissal, the confirm and
    // cancel buttons, the name field and the refresh icon are blocked, which keeps a second
    // repository call from starting mid-flight.
    val busy = remember { mutableStateOf(false) }
    // Opens the dialog in create mode. The same dialog opens in edit mode when editLabel is
    // non-null, so either one being set shows it.
    val showCreate = remember { mutableStateOf(false) }
    // Label being edited. When non-null, the dialog titles and buttons switch to edit wording and
    // the save path uses its id to update instead of create.
    val editLabel = remember { mutableStateOf<ChatLabelDto?>(null) }
    // Label awaiting delete confirmation. Non-null shows the confirmation dialog, and a successful
    // delete or Cancel sets it back to null.
    val deleteLabel = remember { mutableStateOf<ChatLabelDto?>(null) }
    // Raw text of the name field. saveLabel trims it before checking and sending it, so a value of
    // "  VIP " is stored as "VIP".
    val newName = remember { mutableStateOf("") }
    /** Color picked for the label being created or edited. */
    val selectedColor = remember { mutableStateOf(LABEL_COLORS.first()) }
    /** Client-side label search. */
    val labelSearch = remember { mutableStateOf("") }
    // Scope bound to this composition. Coroutines launched by refresh, save and delete are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition.
    LaunchedEffect(Unit) {
        // Builds the refresh callable from the same holders refresh takes and invokes it at once
        // with the trailing call.
        RefreshLabelsAction(scope, loading, chat, labels, error, loadRetryPending)()
    }

    // Reading both holders here makes the screen recompose when either the list or the query
    // changes, and supplies the keys for the remember below.
    val allLabels = labels.value
    val search = labelSearch.value
    // Recomputed only when the list or the query changes. For example, the query " vip " trims to
    // "vip" and matches "VIP Customers" ignoring case. A blank query returns the whole list, while
    // a label with a null name never matches a non-blank query because it is compared as an empty
    // string.
    val filteredLabels = remember(allLabels, search) {
        val query = search.trim()
        if (query.isBlank()) allLabels
        else allLabels.filter { it.name.orEmpty().contains(query, ignoreCase = true) }
    }

    // The same dialog handles both create and edit, so it opens when either flag is set.
    if (showCreate.value || editLabel.value != null) {
        // Captured for this composition and passed into the save calls, where a null editing or a
        // null id means create and anything else means update.
        val editing = editLabel.value
        // Dismissal outside the buttons is ignored while busy, so a running save keeps its dialog.
        // Otherwise it closes the dialog and clears both the message and the pending-retry flag.
        AlertDialog(
            onDismissRequest = { if (!busy.value) { showCreate.value = false; editLabel.value = null; dialogError.value = null; saveRetryPending.value = false } },
            confirmButton = {
                Button(
                    onClick = SaveLabelClick(
            scope = scope,
            newName = newName,
            dialogError = dialogError,
            busy = busy,
            editing = editing,
            chat = chat,
            selectedColor = selectedColor,
            showCreate = showCreate,
            editLabel = editLabel,
            saveRetryPending = saveRetryPending,
            loading = loading,
            labels = labels,
            error = error,
            loadRetryPending = loadRetryPending,
                        ),
                    enabled = newName.value.isNotBlank() && !busy.value,
                ) {
                    // While busy the confirm button shows a small spinner and progress wording in
                    // place of its label, and stays disabled through its enabled condition.
                    if (busy.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        // Wording follows the mode captured in editing, so an edit reads "Saving…"
                        // and a create reads "Creating…".
                        Text(if (editing != null) "Saving…" else "Creating…")
                    } else {
                        Text(if (editing != null) "Save" else "Create")
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { CloseCreateDialogAction(showCreate, editLabel, dialogError)(); saveRetryPending.value = false },
                    enabled = !busy.value,
                ) {
                    Text("Cancel")
                }
            },
            title = { Text(if (editing != null) "Edit label" else "New label") },
            text = {
                Column {
                    // Second progress cue inside the dialog body, shown for the whole time busy is
                    // true.
                    if (busy.value) {
                        Row(
                            modifier = Modifier.padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                            )
                            Text(
                                if (editing != null) "Saving label…" else "Creating label…",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Local copy so the later banner condition and the hint text read the same
                    // value within this composition.
                    val saveError = dialogError.value
                    if (saveError != null) {
                        Column(modifier = Modifier.padding(bottom = 8.dp)) {
                            Text(
                                saveError,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                            // Dismiss and Retry are hidden while busy so a retry cannot start a
                            // second concurrent save.
                            if (!busy.value) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Clears only the message. saveRetryPending stays true, so the
                                    // quieter "Label not applied" banner below takes its place.
                                    TextButton(
                                        onClick = { clearDialogError(dialogError) },
                                    ) {
                                        Text("Dismiss")
                                    }
                                    TextButton(
                                        onClick = {
                                            SaveRetryClick(
                                                scope = scope,
                                                newName = newName,
                                                dialogError = dialogError,
                                                busy = busy,
                                                editing = editing,
                                                chat = chat,
                                                selectedColor = selectedColor,
                                                showCreate = showCreate,
                                                editLabel = editLabel,
                                                saveRetryPending = saveRetryPending,
                                                loading = loading,
                                                labels = labels,
                                                error = error,
                                                loadRetryPending = loadRetryPending,
                                            )()
                                        },
                                    ) {
                                        Text("Retry")
                                    }
                                }
                            }
                            // The text "Enter a label name" comes from saveLabel's blank-name
                            // check, which does not set saveRetryPending. For example, a name of "
                            // " trims to blank and gets the "type a name" hint, while a repository
                            // failure gets the "tap Retry" hint.
                            Text(
                                if (saveError.contains("Enter a label name", ignoreCase = true)) {
                                    "Name kept — type a name, then try again"
                                } else {
                                    "Not saved yet — name & color kept · tap Retry"
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Banner for a pending save whose message was dismissed. It shows only with no
                    // current message, a pending flag and no save running.
                    if (saveError == null &&
                        saveRetryPending.value &&
                        !busy.value
                    ) {
                        Column(modifier = Modifier.padding(bottom = 8.dp)) {
                            Text(
                                text = "Label not applied — tap Retry",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Clears only the pending flag, which hides this banner. The name
                                // and colour stay as typed.
                                TextButton(
                                    onClick = { dismissSaveRetry(saveRetryPending) },
                                ) {
                                    Text("Dismiss")
                                }
                                // Retries through the save action with the same holders, so the
                                // current name and colour are sent again.
                                TextButton(
                                    onClick = {
                                        SaveLabelAction(
                                            scope = scope,
                                            newName = newName,
                                            dialogError = dialogError,
                                            busy = busy,
                                            editing = editing,
                                            chat = chat,
                                            selectedColor = selectedColor,
                                            showCreate = showCreate,
                                            editLabel = editLabel,
                                            saveRetryPending = saveRetryPending,
                                            loading = loading,
                                            labels = labels,
                                            error = error,
                                            loadRetryPending = loadRetryPending,
                                        )()
                                    },
                                ) {
                                    Text("Retry")
                                }
                            }
                        }
                    }
                    // Each keystroke goes through updateNewName, which also clears dialogError, so
                    // editing the name after a failure drops the red message at once.
                    OutlinedTextField(
                        value = newName.value,
                        onValueChange = { updateNewName(newName, dialogError, it) },
                        label = { Text("Name") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value,
                        supportingText = { newNameHint(newName) },
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("Color", style = MaterialTheme.typography.labelMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    // The colour choices are drawn by a content builder that receives the
                    // selected-colour and busy holders.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The builder is called with the LazyRow's scope as its receiver argument,
                        // so its items are added to this row.
                        LabelColorsContent(selectedColor, busy)(this)
                    }
                }
            },
        )
    }

    // Delete label confirmation; the label is removed from all chats
    val labelToDelete = deleteLabel.value
    // The confirmation dialog exists only while a label is queued for deletion, and labelToDelete
    // is a stable non-null copy for this composition.
    if (labelToDelete != null) {
        // As with the edit dialog, outside dismissal is blocked while busy. Otherwise it clears
        // the queued label, its error and the pending-retry flag together.
        AlertDialog(
            onDismissRequest = { if (!busy.value) { deleteLabel.value = null; deleteError.value = null; deleteRetryPending.value = false } },
            confirmButton = {
                TextButton(
                    onClick = ConfirmDeleteAction(
            label = labelToDelete,
            scope = scope,
            busy = busy,
            deleteError = deleteError,
            chat = chat,
            deleteLabel = deleteLabel,
            deleteRetryPending = deleteRetryPending,
            loading = loading,
            labels = labels,
            error = error,
            loadRetryPending = loadRetryPending,
                        ),
                    enabled = !busy.value,
                ) {
                    // The destructive action keeps the error colour even in its progress state, so
                    // the spinner uses error as well.
                    if (busy.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.error,
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        Text("Deleting…")
                    } else {
                        Text("Delete", color = MaterialTheme.colorScheme.error)
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { cancelDelete(deleteLabel, deleteError); deleteRetryPending.value = false },
                    enabled = !busy.value,
                ) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete label?") },
            text = {
                Column {
                    // In-body progress row, mirroring the save dialog.
                    if (busy.value) {
                        Row(
                            modifier = Modifier.padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                            )
                            Text(
                                "Deleting label…",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Read once so the message block and the banner condition below agree in this
                    // composition.
                    val deleteFailed = deleteError.value
                    if (deleteFailed != null) {
                        Column(modifier = Modifier.padding(bottom = 8.dp)) {
                            Text(
                                deleteFailed,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                            // Hidden while busy so Retry cannot fire a second delete while one is
                            // running.
                            if (!busy.value) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Clears only the message. deleteRetryPending stays true, so
                                    // the "Delete not applied" banner replaces it.
                                    TextButton(
                                        onClick = ClearDeleteError(deleteError),
                                    ) {
                                        Text("Dismiss")
                                    }
                                    TextButton(
                                        onClick = {
                                            RetryDeleteAction(
                                                label = labelToDelete,
                                                scope = scope,
                                                busy = busy,
                                                deleteError = deleteError,
                                                chat = chat,
                                                deleteLabel = deleteLabel,
                                                deleteRetryPending = deleteRetryPending,
                                                loading = loading,
                                                labels = labels,
                                                error = error,
                                                loadRetryPending = loadRetryPending,
                                            )()
                                        },
                                    ) {
                                        Text("Retry")
                                    }
                                }
                            }
                            Text(
                                "Label still here — not deleted · tap Retry",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Quieter retry banner, shown after the message is dismissed while the delete
                    // is still pending and nothing is running.
                    if (deleteFailed == null &&
                        deleteRetryPending.value &&
                        !busy.value
                    ) {
                        Column(modifier = Modifier.padding(bottom = 8.dp)) {
                            Text(
                                text = "Delete not applied — tap Retry",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Clears the pending flag, hiding this banner. The dialog stays
                                // open with the label still queued.
                                TextButton(
                                    onClick = ClearDeleteRetryPending(deleteRetryPending),
                                ) {
                                    Text("Dismiss")
                                }
                                TextButton(
                                    onClick = {
                                        DeleteLabelAction(
                                            label = labelToDelete,
                                            scope = scope,
                                            busy = busy,
                                            deleteError = deleteError,
                                            chat = chat,
                                            deleteLabel = deleteLabel,
                                            deleteRetryPending = deleteRetryPending,
                                            loading = loading,
                                            labels = labels,
                                            error = error,
                                            loadRetryPending = loadRetryPending,
                                        )()
                                    },
                                ) {
                                    Text("Retry")
                                }
                            }
                        }
                    }
                    // Uses the label's name as given. The dialog body always ends with this
                    // explanation, whatever state is shown above it.
                    Text(
                        "“${labelToDelete.name}” will be removed from all chats. Chats themselves stay.",
                    )
                }
            },
        )
    }

    // Labels without a systemKey count as custom and those with one as built-in. For example, a
    // list of five where two carry a key reads "3 custom · 2 built-in".
    val customCount = labels.value.count { it.systemKey == null }
    val systemCount = labels.value.count { it.systemKey != null }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Labels")
                        // Counts appear only once some labels are loaded. Otherwise a fixed
                        // subtitle is shown.
                        if (labels.value.isNotEmpty()) {
                            Text(
                                "$customCount custom · $systemCount built-in · Brightdesk (not WhatsApp)",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        } else {
                            Text(
                                "Brightdesk organize · not WhatsApp Business sync",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                },
                navigationIcon = { BackButtonContent(onBack)() },
                actions = {
                    if (labels.value.isNotEmpty()) {
                        // Offered only when a list exists, because the empty state has its own
                        // Retry. It is disabled during a load or a save or delete, so it cannot
                        // overlap them.
                        IconButton(
                            enabled = !loading.value && !busy.value,
                            onClick = {
                                RefreshLabelsAction(
                                    scope = scope,
                                    loading = loading,
                                    chat = chat,
                                    labels = labels,
                                    error = error,
                                    loadRetryPending = loadRetryPending,
                                )()
                            },
                        ) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refresh labels")
                        }
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = ResetCreateFormAction(newName, selectedColor, editLabel, showCreate),
            ) {
                Icon(Icons.Default.Add, contentDescription = "Add label")
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
        ) {
            // Static guidance on where labels are applied. This screen itself only manages the
            // label set.
            Text(
                "Use Chats → Labels to filter. Long-press a chat (or select several) → Labels to assign.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            )
            Text(
                "Brightdesk labels only · Meta Cloud: not connected · inspired by WhatsApp Labels, not WhatsApp Business Labels sync.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // Refresh in progress while the current list stays visible
            if (loading.value && labels.value.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Text(
                        "Refreshing labels…",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Page-level mirror of the dialog spinner, so the busy state stays visible behind the
            // dialog.
            if (busy.value) {
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Text(
                        "Working…",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Copied once because the branch conditions below compare against it several times.
            val loadError = error.value
            if (loadError != null) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = loadError,
                        color = MaterialTheme.colorScheme.error,
                    )
                    // Buttons are hidden during a load so a retry cannot launch a second
                    // overlapping refresh.
                    if (!loading.value) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(
                                onClick = { clearError(error) },
                            ) {
                                Text("Dismiss")
                            }
                            TextButton(
                                onClick = {
                                    RetryRefreshLabelsAction(
                                        scope = scope,
                                        loading = loading,
                                        chat = chat,
                                        labels = labels,
                                        error = error,
                                        loadRetryPending = loadRetryPending,
                                    )()
                                },
                            ) {
                                Text("Retry")
                            }
                        }
                    }
                    // refresh keeps the old list on failure, so this tells the user the entries
                    // below are stale. For example, after a failed reload with 4 cached labels it
                    // reads "Showing 4 previously loaded".
                    if (labels.value.isNotEmpty()) {
                        Text(
                            "Showing ${labels.value.size} previously loaded",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // Pending reload without an error message: small Retry banner
            if (loadError == null &&
                loadRetryPending.value &&
                !loading.value
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Labels not refreshed — tap Retry",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Clears only the pending flag, which removes this banner and lets the
                        // empty state say "No labels yet" again when the list is empty.
                        TextButton(
                            onClick = ClearLoadRetryAction(loadRetryPending),
                        ) {
                            Text("Dismiss")
                        }
                        TextButton(
                            onClick = {
                                CreateRefreshLabelsAction(
                                    scope = scope,
                                    loading = loading,
                                    chat = chat,
                                    labels = labels,
                                    error = error,
                                    loadRetryPending = loadRetryPending,
                                )()
                            },
                        ) {
                            Text("Retry")
                        }
                    }
                }
            }
            when {
                // Branch order matters. If loading with an empty list but an error still showing,
                // this branch and the next both fail and the else branch draws nothing, leaving
                // the error block above as the only content.
                loading.value && labels.value.isEmpty() && loadError == null -> {
                    // First load with nothing to show yet
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 48.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            "Loading labels…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Reached after a finished load with no labels, whether because none exist or
                // because the load failed. The error and pending flags below tell the two apart.
                !loading.value && labels.value.isEmpty() -> {
                    // No labels loaded: first-time or unavailable state
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(
                                    MaterialTheme.colorScheme.primaryContainer,
                                    CircleShape,
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.Label,
                                contentDescription = null,
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colorScheme.onPrimaryContainer,
                            )
                        }
                        // For example, a failed first load with the message dismissed still has
                        // loadRetryPending true, so it reads "Labels unavailable" rather than "No
                        // labels yet".
                        Text(
                            if (loadError == null && !loadRetryPending.value) "No labels yet" else "Labels unavailable",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            if (loadError == null && !loadRetryPending.value) {
                                "Create labels to organize chats — Customers, VIP, or Teams — then assign from the chat list."
                            } else {
                                "Tap Retry above, or create a label once you’re back online."
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Offers creation only when the empty list is genuine. After a failure it
                        // offers a reload instead.
                        if (loadError == null && !loadRetryPending.value) {
                            Button(
                                onClick = {
                                    ResetCreateForm(newName, selectedColor, editLabel, showCreate)()
                                },
                            ) {
                                Text("Create first label")
                            }
                        } else {
                            TextButton(
                                onClick = {
                                    RefreshLabelsAction(
                                        scope = scope,
                                        loading = loading,
                                        chat = chat,
                                        labels = labels,
                                        error = error,
                                        loadRetryPending = loadRetryPending,
                                    )()
                                },
                            ) {
                                Text("Retry")
                            }
                        }
                    }
                }
                else -> {
                    // Guards the else branch, which is also reached while loading with an empty
                    // list and a load error.
                    if (labels.value.isNotEmpty()) {
                        OutlinedTextField(
                            value = labelSearch.value,
                            onValueChange = LabelSearchChangeHandler(labelSearch),
                            placeholder = { Text("Search labels…") },
                            trailingIcon = {
                                SearchClearButtonContent(labelSearch)()
                            },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // A non-empty list can still filter down to nothing, so show the trimmed
                        // query and a way to clear it.
                        if (filteredLabels.isEmpty()) {
                            Column(modifier = Modifier.padding(vertical = 24.dp)) {
                                Text(
                                    "No labels match “${labelSearch.value.trim()}”",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                TextButton(
                                    onClick = ClearLabelSearchAction(labelSearch),
                                ) {
                                    Text("Clear search")
                                }
                            }
                        } else {
                            LazyColumn {
                                // The row content builder receives the busy flag and the holders
                                // used to open the edit and delete dialogs for a row, and is
                                // called with the LazyColumn's scope.
                                LabelsLazyColumnContent(filteredLabels, busy, newName, selectedColor, editLabel, showCreate, deleteLabel)(this)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Turns a load failure into a short message by matching lowercase substrings of ApiError.message,
 * in order. For example, "Timeout contacting host (403)" matches "timeout" first and gets the
 * connection message, and "HTTP 403 Forbidden" gets the access message.
 */
private fun friendlyLabelsError(e: Throwable): String {
    val raw = ApiError.message(e).trim()
    val lowered = raw.lowercase()
    return when {
        "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
            "Couldn’t load labels. Check your connection and retry."
        "403" in lowered || "forbidden" in lowered ->
            "You don’t have access to labels right now."
        "duplicate" in lowered || "already" in lowered ->
            "A label with that name already exists."
        // Unmatched text is shown as-is after trimming, and only a blank message falls through to
        // the generic text.
        raw.isNotBlank() -> raw
        else -> "Something went wrong. Try again."
    }
}

/**
 * Same matching as the load mapper, with save wording. A "duplicate" or "already" message becomes
 * the name-exists text, which the dialog then shows with the "tap Retry" hint.
 */
private fun friendlyLabelSaveError(e: Throwable): String {
    val raw = ApiError.message(e).trim()
    val lowered = raw.lowercase()
    return when {
        "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
            "Couldn’t save label. Check your connection and retry."
        "403" in lowered || "forbidden" in lowered ->
            "You can’t change labels right now."
        "duplicate" in lowered || "already" in lowered ->
            "A label with that name already exists."
        // Unrecognised non-blank messages pass through trimmed, and blank ones get the generic
        // save text.
        raw.isNotBlank() -> raw
        else -> "Couldn’t save label. Try again."
    }
}

/**
 * Delete mapping. It drops the duplicate case and adds "404" or "not found", reported as the label
 * already being gone. For example, "404 Not Found" becomes "That label was already removed.".
 */
private fun friendlyLabelDeleteError(e: Throwable): String {
    val raw = ApiError.message(e).trim()
    val lowered = raw.lowercase()
    return when {
        "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
            "Couldn’t delete label. Check your connection and retry."
        "403" in lowered || "forbidden" in lowered ->
            "You can’t delete this label right now."
        "404" in lowered || "not found" in lowered ->
            "That label was already removed."
        // Unrecognised non-blank messages pass through trimmed, and blank ones get the generic
        // delete text.
        raw.isNotBlank() -> raw
        else -> "Couldn’t delete label. Try again."
    }
}

/** Loads the labels; on failure the previous list stays in place beside the error. */
internal fun refresh(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: MutableState<Boolean>,
    repository: ChatRepository,
    labels: MutableState<List<ChatLabelDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    // Everything, including the loading flag, changes inside the launched coroutine, so the flags
    // update only once it runs on the composition's scope.
    scope.launch {
        loading.value = true
        // runCatching sends any exception thrown by the repository call to onFailure, so a failed
        // load never escapes the coroutine as an exception.
        runCatching { repository.chatLabels() }
            .onSuccess { list ->
                labels.value = list
                error.value = null
                loadRetryPending.value = false
            }
            .onFailure {
                // labels is left untouched here, which is what lets the screen keep showing the
                // previous list beside this message.
                error.value = friendlyLabelsError(it)
                loadRetryPending.value = true
            }
        // Runs after either branch, so the loading flag cannot stay stuck on after a failure.
        loading.value = false
    }
}

/**
 * Deletes one label by id with the same busy and error handling as saveLabel. On success it closes
 * the confirmation and reloads the list, and on failure it keeps the dialog open with a message
 * and a pending retry.
 */
internal fun doDeleteLabel(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    deleteError: MutableState<String?>,
    repository: ChatRepository,
    deleteLabel: MutableState<ChatLabelDto?>,
    deleteRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    labels: MutableState<List<ChatLabelDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
    dto: ChatLabelDto,
) {
    // A label without an id returns before anything changes. busy stays false and the dialog stays
    // as it was.
    val id = dto.id ?: return
    // Set before the launch so the dialog's buttons are disabled from the next recomposition,
    // before the coroutine has even started.
    busy.value = true
    // Clears the previous message so a retry does not show the old failure while running.
    deleteError.value = null
    scope.launch {
        runCatching { repository.deleteChatLabel(id) }
            .onSuccess {
                deleteLabel.value = null
                deleteError.value = null
                deleteRetryPending.value = false
                // refresh launches its own coroutine on the same scope, so this coroutine clears
                // busy at once and the reload is tracked by the loading flag instead.
                refresh(scope, loading, repository, labels, error, loadRetryPending)
            }
            .onFailure {
                // The dialog stays open with the same label queued, so Retry can delete it again.
                deleteError.value = friendlyLabelDeleteError(it)
                deleteRetryPending.value = true
            }
        // Runs after either branch, so busy cannot stay set after a failure.
        busy.value = false
    }
}

/**
 * Creates or updates the dialog's label from the trimmed name and selected colour. A blank name is
 * rejected without any repository call. Success closes the dialog, resets the form and reloads,
 * and failure keeps the form with a message and a pending retry.
 */
internal fun saveLabel(
    scope: kotlinx.coroutines.CoroutineScope,
    newName: MutableState<String>,
    dialogError: MutableState<String?>,
    busy: MutableState<Boolean>,
    editing: ChatLabelDto?,
    chat: ChatRepository,
    selectedColor: MutableState<String>,
    showCreate: MutableState<Boolean>,
    editLabel: MutableState<ChatLabelDto?>,
    saveRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    labels: MutableState<List<ChatLabelDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    val name = newName.value.trim()
    // A whitespace-only name stops here. Only dialogError is set, and busy and saveRetryPending
    // are left as they were.
    if (name.isBlank()) {
        dialogError.value = "Enter a label name."
        return
    }
    // Set before launching so the form is disabled while the call runs, and cleared after the call
    // whatever the outcome.
    busy.value = true
    dialogError.value = null
    scope.launch {
        runCatching {
            // A label without an id is new; otherwise the existing one is updated.
            val id = editing?.id
            // editing was captured when the dialog was composed, so a create and an edit take
            // different repository calls with the same trimmed name and the current colour.
            if (id == null) {
                chat.createChatLabel(name, selectedColor.value)
            } else {
                chat.updateChatLabel(id, name, selectedColor.value)
            }
        }.onSuccess {
            // Closing both flags together ensures the dialog is gone whichever mode it was opened
            // in.
            showCreate.value = false
            editLabel.value = null
            dialogError.value = null
            saveRetryPending.value = false
            // Resetting the name and colour here means the next create starts with an empty name
            // and the first colour.
            newName.value = ""
            selectedColor.value = LABEL_COLORS.first()
            // Chained reload so the new or changed label shows up. It runs with its own loading
            // flag while busy is cleared below.
            refresh(scope, loading, chat, labels, error, loadRetryPending)
        }.onFailure {
            // Name and colour are kept as typed, so Retry sends exactly the same values again.
            dialogError.value = friendlyLabelSaveError(it)
            saveRetryPending.value = true
        }
        // Cleared after either branch, which re-enables the form and shows the Dismiss and Retry
        // controls.
        busy.value = false
    }
}

/**
 * Hides the quieter save banner only. The form values are not touched.
 */
private fun dismissSaveRetry(saveRetryPending: MutableState<Boolean>) { saveRetryPending.value = false }

/**
 * Every edit also clears the dialog error, so the user's next keystroke removes a stale failure
 * message.
 */
private fun updateNewName(newName: MutableState<String>, dialogError: MutableState<String?>, value: String) {
    newName.value = value
    dialogError.value = null
}

/**
 * Composable supporting text, shown only while the field is blank, since saveLabel rejects blank
 * names.
 */
@Composable
private fun newNameHint(newName: MutableState<String>) {
    if (newName.value.isBlank()) Text("Enter a label name.")
}

/**
 * Clears the queued label and its message, which closes the dialog. deleteRetryPending is reset by
 * the caller, not here.
 */
private fun cancelDelete(deleteLabel: MutableState<ChatLabelDto?>, deleteError: MutableState<String?>) {
    deleteLabel.value = null
    deleteError.value = null
}

/**
 * Removes the save message only. A pending save retry then shows as the quieter banner.
 */
private fun clearDialogError(dialogError: MutableState<String?>) { dialogError.value = null }

/**
 * Removes the list-level message only. loadRetryPending decides whether the retry banner shows
 * afterwards.
 */
private fun clearError(error: MutableState<String?>) { error.value = null }

/**
 * Plain accessors over a MutableState. Each write notifies composables that read the holder, so
 * they recompose with the new value.
 */
internal fun setShowCreate(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setEditLabel(s: MutableState<ChatLabelDto?>, v: ChatLabelDto?) { s.value = v }

internal fun setDialogError(s: MutableState<String?>, v: String?) { s.value = v }

internal fun setLabelSearch(s: MutableState<String>, v: String) { s.value = v }

internal fun getLabelSearch(s: MutableState<String>): String = s.value

internal fun setNewName(s: MutableState<String>, v: String) { s.value = v }

internal fun setSelectedColor(s: MutableState<String>, v: String) { s.value = v }

internal fun setLoadRetryPending(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun getBusy(s: MutableState<Boolean>): Boolean = s.value
