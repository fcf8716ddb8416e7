/*
 * Loads the quick-reply list from QuickReplyStore into state, then marks the list as open.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.QuickReplyStore

/** Список читается при открытии. */
class QuickRepliesOpen(
    private val quickStore: QuickReplyStore,
    private val quickItems: MutableState<List<String>>,
    private val quickRepliesOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The list is read before the open flag is set, so each opening shows the store's current
        // entries rather than an older snapshot.
        quickItems.value = quickStore.list()
        quickRepliesOpen.value = true
    }
}
