/*
 * Returns the id field of each LockFolderItem passed to it.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

internal object ItemIdOf : Function1<LockFolderItem, String> {
    override fun invoke(it: LockFolderItem): String = it.id
}
