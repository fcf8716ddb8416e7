/*
 * Click handler that books a catalogue service: it passes the business UUID and the item's uuid to
 * onBookService, or, when there is no callback, writes a hint into the shared info state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.CatalogDto

private class BookServiceAction(
    private val item: CatalogDto,
    private val onBookService: ((String, String) -> Unit)?,
    private val businessUuid: String,
    private val thisColumn: ColumnScope,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val item = this.item
        // An item with a null uuid makes the click a no-op, and no hint is shown either.
        val sid = item.uuid ?: return
                              if (onBookService != null) {
                                onBookService(businessUuid, sid)
                              } else {
                                info.value = "Open Services to book this offering"
                              }
    }
}
