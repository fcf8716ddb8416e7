/*
 * Clears the store's recent stickers and resets the related screen state. Local recents are reread
 * from the store, remote recents are emptied, the recents section is hidden, the confirm prompt
 * closes and a flash message shows.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto

internal class ClearRecentsAction(private val store: StickerRecentsStore, private val localRecentState: MutableState<List<String>>, private val remoteRecentsState: MutableState<List<StickerRecentDto>>, private val hideRecentsState: MutableState<Boolean>, private val confirmClearRecentsState: MutableState<Boolean>, private val flashState: MutableState<String?>): () -> Unit {
    override fun invoke() {
        store.clearRecent()
        localRecentState.value = store.recent()
        // Remote recents are emptied only in memory, and this action makes no call for them.
        remoteRecentsState.value = emptyList()
        hideRecentsState.value = true
        confirmClearRecentsState.value = false
        flashState.value = "Recents cleared"
    }
}
