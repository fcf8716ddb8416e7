/*
 * Callback that copies each boolean it receives into the uploadingDoc state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class RfqUploadingUpdater(
    private val uploadingDoc: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { uploadingDoc.value = it }
}
