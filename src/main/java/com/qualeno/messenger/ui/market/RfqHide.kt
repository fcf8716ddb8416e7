/*
 * Hides one RFQ through the commerce repository while the busy flag is raised. On success it posts
 * an info message, clears the selected uuid and the open detail, and passes the list and filter
 * state to loadList. On failure it only sets the error text.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun hideRfq(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    uuid: String,
    info: MutableState<String?>,
    error: MutableState<String?>,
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
    myQuotes: MutableState<List<RfqQuoteDto>>
) {
    busy.value = true
    // runCatching turns any thrown failure into the onFailure branch, so busy is cleared in both
    // outcomes.
    runCatching { commerce.hideRfq(uuid) }
        .onSuccess { res ->
            info.value = res.message ?: "RFQ hidden from Open. They are not notified."
            error.value = null
            // Selection and detail are cleared before reloading, so the view no longer points at
            // the hidden RFQ.
            selectedUuid.value = null
            detailRfq.value = null
            loadList(scope, loading, error, commerce, tab, rfqs, emptyHint, openCity, openCountry, openTypeFilter, openSearch, myQuotes)
        }
        .onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
