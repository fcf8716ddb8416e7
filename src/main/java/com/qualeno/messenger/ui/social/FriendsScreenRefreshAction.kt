/*
 * Turns refreshFriendsScreen into a no-argument click handler for the friends screen. The returned
 * lambda holds the coroutine scope, the repository and every list, paging, loading, message, query
 * and filter state holder, and passes them all on unchanged.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/**
 * Calling this starts nothing. Only invoking the result runs refreshFriendsScreen. Because
 * MutableState objects are passed rather than their values, the refresh sees the query and filters
 * as they are at click time.
 */
internal fun FriendsScreenRefreshAction(
    scope: CoroutineScope,
    social: SocialRepository,
    rows: MutableState<List<FriendshipDto>>,
    loading: MutableState<Boolean>,
    requestQuota: MutableState<FriendRequestQuotaDto?>,
    error: MutableState<String?>,
    info: MutableState<String?>,
    suggestions: MutableState<List<PublicUserDto>>,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    browseUsers: MutableState<List<PublicUserDto>>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int>,
    filterGender: MutableState<String?>,
    filterLookingFor: MutableState<String?>,
    filterPurpose: MutableState<String?>,
    filterSameCity: MutableState<Boolean>,
): () -> Unit =
    { refreshFriendsScreen(scope, social, rows, loading, requestQuota, error, info, suggestions, browseLoading, query, browseUsers, browsePage, browseHasMore, browseTotal, filterGender, filterLookingFor, filterPurpose, filterSameCity) }
