/*
 * Holds every state the lock action receives, including the PIN fields, preview, selection, rename
 * target and unlock flags. A click can then pass all of them, together with the store, to lockNow
 * in one call.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class LockFolderLockNowClick(
    private val store: LockFolderStore,
    private val unlocked: MutableState<Boolean>,
    private val pin: MutableState<String>,
    private val pin2: MutableState<String>,
    private val preview: MutableState<LockFolderItem?>,
    private val previewPath: MutableState<String>,
    private val selectMode: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val renameItem: MutableState<LockFolderItem?>,
    private val autoBioTried: MutableState<Boolean>,
    private val unlockViaPattern: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        // The arguments are positional, so their order must match lockNow's parameter list.
        lockNow(store, unlocked, pin, pin2, preview, previewPath, selectMode, selected, renameItem, autoBioTried, unlockViaPattern)
    }
}
