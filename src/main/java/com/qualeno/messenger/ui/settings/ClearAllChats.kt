package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

/** Enumerates every conversation (both `conversations(false)` and `conversations(true)`),
 * gathers each one's distinct `uuid`, and clears each chat through [repo]. When done, resets
 * [clearingAll] and [clearAllConfirm] and reports the outcome in [clearAllBanner]. */
internal suspend fun clearAllChats(
    repo: ChatRepository,
    clearingAll: MutableState<Boolean>,
    clearAllConfirm: MutableState<Boolean>,
    clearAllBanner: MutableState<String>,
) {
    val getter = suspend { repo.conversations(false) }
    // A failed listing aborts with an error banner instead of counting as empty.
    val rsResult = runCatching { getter() }
    val groupsSource = suspend { repo.conversations(true) }
    val groupsResult = runCatching { groupsSource() }
    if (rsResult.isFailure || groupsResult.isFailure) {
        clearingAll.value = false
        clearAllConfirm.value = false
        clearAllBanner.value = "Couldn’t load chats. Try again."
        return
    }
    val rs = rsResult.getOrThrow()
    val groups = groupsResult.getOrThrow()
    // Chats without a uuid are skipped, and one in both lists is cleared once.
    val uuids = (rs + groups).mapNotNull { it.uuid }.distinct()
    if (uuids.isEmpty()) {
        clearingAll.value = false
        clearAllConfirm.value = false
        clearAllBanner.value = "No chats to clear"
        return
    }
    var ok = 0
    var fail = 0
    for (uuid in uuids) {
        // A failure is counted and the loop goes on with the rest.
        val r = runCatching { repo.clearChat(uuid) }
        if (r.isSuccess) ok++
        if (r.isFailure) fail++
    }
    clearingAll.value = false
    clearAllConfirm.value = false
    clearAllBanner.value = when {
        // ok=1 gives "Cleared 1 chat"; ok=3 gives "Cleared 3 chats".
        fail == 0 -> "Cleared $ok chat${if (ok == 1) "" else "s"}"
        ok == 0 -> "Couldn’t clear chats ($fail failed). Try again."
        else -> "Cleared $ok · $fail failed"
    }
}
