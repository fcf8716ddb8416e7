/*
 * Turns a call list row into a string key: headers by their label, calls by uuid.
 */
package com.qualeno.messenger.ui.call

internal object CallRowKey : (CallListRow) -> String {
    override fun invoke(row: CallListRow): String = when (row) {
        is CallListRow.Header -> "header-${row.label}"
        is CallListRow.Call -> row.item.uuid ?: ""
    }
}
