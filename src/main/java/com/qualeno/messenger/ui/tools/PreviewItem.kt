/*
 * Binds one item to onPreview so that a no-argument handler can pass that item along.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

internal class PreviewItem(
    private val onPreview: (LockFolderItem) -> Unit,
    private val item: LockFolderItem,
) : Function0<Unit> {
    override fun invoke() { onPreview(item) }
}
