package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqDocumentDto

/**
 * Drops the document it is given; a shared no-op instance.
 */
internal object RfqDocumentCallback : (RfqDocumentDto) -> Unit {
    override fun invoke(document: RfqDocumentDto) = Unit
}
