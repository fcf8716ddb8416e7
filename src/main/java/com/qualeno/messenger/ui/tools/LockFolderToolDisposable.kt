package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.qualeno.messenger.data.LockFolderStore

class LockFolderToolDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val unlocked: MutableState<*>,
    private val store: LockFolderStore,
    private val pin: MutableState<*>,
    private val pin2: MutableState<*>,
    private val preview: MutableState<*>,
    private val previewPath: MutableState<*>,
    private val selectMode: MutableState<*>,
    private val selected: MutableState<*>,
    private val renameItem: MutableState<*>,
    private val autoBioTried: MutableState<*>,
    private val unlockViaPattern: MutableState<*>,
) : DisposableEffectResult {
    override fun dispose() {
        // Detach the observer so it gets no lifecycle events after this composition is gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Leaving while unlocked relocks through lockNow, which receives the PIN, preview,
        // selection and rename states; if already locked, nothing more is done.
        if (LockFolderScreenKt.getUnlocked(unlocked)) {
            LockFolderScreenKt.lockNow(
                store, unlocked, pin, pin2, preview, previewPath,
                selectMode, selected, renameItem, autoBioTried, unlockViaPattern,
            )
        }
    }
}
