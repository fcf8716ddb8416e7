/*
 * Keys a blocked row by its user id, falling back to uuid.
 */
package com.qualeno.messenger.ui.settings

internal object BlockedRowIdKey : (BlockedRow) -> Any {
    override fun invoke(row: BlockedRow): Any = row.user.id ?: row.user.uuid ?: ""
}
