/*
 * Stores a new image URL list in the draft state by copying the current draft.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class PostDraftImagesSetter(private val postDraft: MutableState<RfqPostDraft>) : (List<String>) -> Unit by { urls ->
    postDraft.value = postDraft.value.copy(imageUrls = urls)
}
