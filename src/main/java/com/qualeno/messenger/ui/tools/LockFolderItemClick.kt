/*
 * Handles a tap on a locked-folder item. In selection mode it toggles the item's id in the
 * selection; otherwise it decrypts the item to a cache file and opens that file for preview.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class LockFolderItemClick(
    private val columnScope: ColumnScope,
    private val selectMode: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val store: LockFolderStore,
    private val previewPath: MutableState<String>,
    private val preview: MutableState<LockFolderItem?>,
    private val error: MutableState<String>,
) : Function1<LockFolderItem, Unit> {
    override operator fun invoke(item: LockFolderItem) {
        if (selectMode.value) {
            // With {a, b} selected, tapping b leaves {a}, and tapping c gives {a, b, c}.
            selected.value = if (selected.value.contains(item.id)) {
                selected.value - item.id
            } else {
                selected.value + item.id
            }
            // Returning here keeps a tap in select mode from opening a preview.
            return
        }
        try {
            previewPath.value = store.decryptToCacheFile(item.id, item.mime, item.name).absolutePath
            preview.value = item
            error.value = ""
        } catch (e: Throwable) {
            error.value = e.message ?: "Preview failed"
        }
    }
}
