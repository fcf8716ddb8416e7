/*
 * Cleanup returned from a disposable effect. When the effect leaves, it detaches the lifecycle
 * observer and, if the folder is still unlocked, calls lockNow with the store and every piece of
 * screen state it holds, so the folder does not stay open after the screen goes.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

class LockFolderToolDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val unlocked: MutableState<Boolean>,
    private val store: LockFolderStore,
    private val pin: MutableState<String>,
    private val pin2: MutableState<String>,
    private val preview: MutableState<LockFolderItem?>,
    private val previewPath: MutableState<String>,
    private val selectMode: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val renameItem: MutableState<LockFolderItem?>,
    private val autoBioTried: MutableState<Boolean>,
    private val unlockViaPattern: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer stops lifecycle events from reaching it once the effect is gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // lockNow runs only when unlocked is true; an already locked folder is left as is.
        if (unlocked.value) {
            lockNow(
                store, unlocked, pin, pin2, preview, previewPath,
                selectMode, selected, renameItem, autoBioTried, unlockViaPattern,
            )
        }
    }
}
