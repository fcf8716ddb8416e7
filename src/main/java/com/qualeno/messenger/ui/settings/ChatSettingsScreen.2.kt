package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.launch

// Archive preference toggles. Each change is stored locally and, when a
// repository is available, saved on the server. A failed save is reverted
// and can be retried.
@Composable
fun ChatSettingsScreen(
    repo: SocialRepository? = null,
    prefs: SettingsPrefs,
) {

    var keepArchived by remember { mutableStateOf(prefs.keepChatsArchived) }
    var autoArchiveMuted by remember { mutableStateOf(prefs.autoArchiveMutedChats) }
    var archiveError by remember { mutableStateOf<String?>(null) }
    var archiveBusy by remember { mutableStateOf(false) }
    // Which toggle is being saved: "keep" | "auto".
    var archiveBusyKind by remember { mutableStateOf<String?>(null) }
    // Retry state for failed preference saves.
    // retryKind: "keep" | "auto" — identifies which toggle failed.
    // retryTarget: the boolean value the user tried to set (for Retry).
    // softKeep: hint shown after the toggle was reverted.
    var retryKind by remember { mutableStateOf<String?>(null) }
    var retryTarget by remember { mutableStateOf<Boolean?>(null) }
    var softKeep by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    fun clearFailureFeedback() {
        archiveError = null
        retryKind = null
        retryTarget = null
        softKeep = null
    }

    fun applyKeepArchivedPref(value: Boolean) {
        // Captured before the optimistic write so a failed save can restore both the screen state
        // and prefs.
        val previous = keepArchived
        keepArchived = value
        prefs.keepChatsArchived = value
        // Without a repository the change is local only; stale failure feedback from an earlier
        // save is cleared.
        if (repo == null) {
            clearFailureFeedback()
            return
        }
        archiveBusy = true
        archiveBusyKind = "keep"
        // Earlier retry state stays until this save's outcome replaces or clears it.
        archiveError = null
        scope.launch {
            runCatching {
                repo.updatePrefs(keepChatsArchived = value)
            }.onSuccess {
                retryKind = null
                retryTarget = null
                softKeep = null
            }.onFailure {
                // Revert both copies so the screen and stored prefs keep matching the server.
                keepArchived = previous
                prefs.keepChatsArchived = previous
                archiveError = "Couldn’t save Keep chats archived. Try again."
                retryKind = "keep"
                retryTarget = value
                // The hint names the reverted value: with previous = true and a failed switch to
                // off, it reads "Still on".
                softKeep = if (previous) "Still on — tap Retry" else "Still off — tap Retry"
            }
            // Runs after success or failure, so the busy state is always released.
            archiveBusy = false
            archiveBusyKind = null
        }
    }

    fun applyAutoArchiveMutedPref(value: Boolean) {
        val previous = autoArchiveMuted
        autoArchiveMuted = value
        prefs.autoArchiveMutedChats = value
        if (repo == null) {
            clearFailureFeedback()
            return
        }
        archiveBusy = true
        archiveBusyKind = "auto"
        archiveError = null
        scope.launch {
            runCatching {
                repo.updatePrefs(autoArchiveMutedChats = value)
            }.onSuccess {
                retryKind = null
                retryTarget = null
                softKeep = null
            }.onFailure {
                autoArchiveMuted = previous
                prefs.autoArchiveMutedChats = previous
                archiveError = "Couldn’t save Auto-archive muted chats. Try again."
                retryKind = "auto"
                retryTarget = value
                softKeep = if (previous) "Still on — tap Retry" else "Still off — tap Retry"
            }
            archiveBusy = false
            archiveBusyKind = null
        }
    }

    fun retryArchivePrefs() {
        // Nothing has failed, so there is nothing to retry.
        val value = retryTarget ?: return
        // retryKind and retryTarget are always set and cleared together, so a non-null target
        // always has a kind.
        if (retryKind == "auto") applyAutoArchiveMutedPref(value)
        else applyKeepArchivedPref(value)
    }

}
