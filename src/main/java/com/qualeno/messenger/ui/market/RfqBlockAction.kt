/*
 * Saves a block on a user's RFQs for the given duration through the commerce repository and
 * mirrors the outcome into Compose state. On success the message goes to info, and the block
 * target, selection and open detail are cleared before the list is reloaded with the current tab
 * and filters. On failure the error is mapped through ApiError.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto

import kotlinx.coroutines.CoroutineScope

internal suspend fun rfqBlockAction(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    userId: Long,
    duration: String,
    info: MutableState<String?>,
    error: MutableState<String?>,
    blockUserId: MutableState<Long?>,
    selectedUuid: MutableState<String?>,
    detailRfq: MutableState<RfqDto?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    tab: MutableState<RfqTab>,
    rfqs: MutableState<List<RfqDto>>,
    emptyHint: MutableState<String?>,
    openCity: MutableState<String>,
    openCountry: MutableState<String>,
    openTypeFilter: MutableState<String>,
    openSearch: MutableState<String>,
    myQuotes: MutableState<List<RfqQuoteDto>>,
) {
    busy.value = true
    runCatching {
        commerce.createRfqBlock(userId = userId, duration = duration)
    }.onSuccess {
        // The server's message is used when present; the fixed text appears only when it returns
        // none.
        info.value = it.message ?: "RFQ block saved. They are not notified."
        error.value = null
        blockUserId.value = null
        selectedUuid.value = null
        detailRfq.value = null
        loadList(scope, loading, error, commerce, tab, rfqs, emptyHint, openCity, openCountry, openTypeFilter, openSearch, myQuotes)
    }.onFailure { error.value = ApiError.message(it) }
    // Reset after both the success and the failure branches.
    busy.value = false
}
