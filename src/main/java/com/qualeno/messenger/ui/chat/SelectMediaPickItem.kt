/*
 * Each invocation writes its item into the shared selection state via writeSelected.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SelectMediaPickItem(
    val item: ChatMediaPickItem,
    val selected: MutableState<ChatMediaPickItem?>,
) : () -> Unit {
    override fun invoke() {
        writeSelected(selected, item)
    }
}
