/*
 * Wraps a call to refresh as a no-argument callback. It holds the coroutine scope, the
 * SocialRepository and every piece of screen state that refresh takes. These states cover the
 * friendship rows and the loading flag, the request quota, the error and info messages, and the
 * suggestions. They also cover the browse list with its loading flag, query, page, has-more flag,
 * total and four filters.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto

import kotlinx.coroutines.CoroutineScope

private class RefreshAction(
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val rows: MutableState<List<FriendshipDto>>,
    private val loading: MutableState<Boolean>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val suggestions: MutableState<List<PublicUserDto>>,
    private val browseLoading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val browseUsers: MutableState<List<PublicUserDto>>,
    private val browsePage: MutableState<Int>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseTotal: MutableState<Int?>,
    private val filterGender: MutableState<String?>,
    private val filterLookingFor: MutableState<String?>,
    private val filterPurpose: MutableState<String?>,
    private val filterSameCity: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Passes the state holders themselves rather than their values. As a result, refresh sees the
     * query, page and filters as they stand when the callback fires, not as they were when the
     * action was built.
     */
    override fun invoke() {
        refresh(
            scope = scope,
            social = social,
            rows = rows,
            loading = loading,
            requestQuota = requestQuota,
            error = error,
            info = info,
            suggestions = suggestions,
            browseLoading = browseLoading,
            query = query,
            browseUsers = browseUsers,
            browsePage = browsePage,
            browseHasMore = browseHasMore,
            browseTotal = browseTotal,
            filterGender = filterGender,
            filterLookingFor = filterLookingFor,
            filterPurpose = filterPurpose,
            filterSameCity = filterSameCity,
        )
    }
}
