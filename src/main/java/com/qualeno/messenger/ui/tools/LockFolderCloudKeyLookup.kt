/*
 * Turns a per-file key function into a lookup by index over a fixed file list.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.api.LockFolderCloudFileDto

class LockFolderCloudKeyLookup(
    private val key: (LockFolderCloudFileDto) -> Any,
    private val items: List<LockFolderCloudFileDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
