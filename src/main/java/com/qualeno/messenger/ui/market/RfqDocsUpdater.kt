/*
 * Callback that replaces the docs list on the current RFQ post draft, keeping every other draft
 * field through copy.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.RfqDocumentDto

internal class RfqDocsUpdater(
    private val postDraft: MutableState<RfqPostDraft>,
) : (List<RfqDocumentDto>) -> Unit {
    override fun invoke(docs: List<RfqDocumentDto>) {
        postDraft.value = postDraft.value.copy(docs = docs)
    }
}
