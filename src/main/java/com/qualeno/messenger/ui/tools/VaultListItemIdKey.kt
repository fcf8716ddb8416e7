package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

/** Uses the item id as the key in the vault list. */
object VaultListItemIdKey : Function1<LockFolderItem, String> {
    override fun invoke(it: LockFolderItem): String {
        // Lazy list keys must be unique, so item ids must not repeat.
        return it.id
    }
}
