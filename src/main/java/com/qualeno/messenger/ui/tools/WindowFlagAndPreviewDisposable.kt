/*
 * Effect cleanup that clears the secure window flag, then wipes the store's preview cache.
 */
package com.qualeno.messenger.ui.tools

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import com.qualeno.messenger.data.LockFolderStore

class WindowFlagAndPreviewDisposable(
    private val window: Window?,
    private val store: LockFolderStore,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null window the flag step is skipped; the cache is still wiped.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        store.wipePreviewCache()
    }
}
