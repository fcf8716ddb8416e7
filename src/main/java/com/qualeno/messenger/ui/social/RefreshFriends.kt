/*
 * Packages refreshFriends as a zero-argument action that can be handed to buttons or effects. Each
 * invocation reloads friends, quota, suggestions and browse results through the captured state
 * holders. Only the holders are fixed; their values are read or written when refreshFriends runs.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the same MutableState instances the screen owns, so results written by refreshFriends
 * reach all readers. Many arguments have identical types, so a reordered argument list would
 * compile silently; the order here must match the parameters of refreshFriends.
 */
private class RefreshFriends(
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val rows: MutableState<List<FriendshipDto>>,
    private val loading: MutableState<Boolean>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val error: MutableState<String>,
    private val info: MutableState<String>,
    private val suggestions: MutableState<List<PublicUserDto>>,
    private val browseLoading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val browseUsers: MutableState<List<PublicUserDto>>,
    private val browsePage: MutableState<Int>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseTotal: MutableState<Int>,
    private val filterGender: MutableState<String?>,
    private val filterLookingFor: MutableState<String?>,
    private val filterPurpose: MutableState<String?>,
    private val filterSameCity: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Repeated calls are not merged here; each one forwards the same arguments to refreshFriends
     * again.
     */
    override fun invoke() {
        refreshFriends(
            scope, social, rows, loading, requestQuota, error, info, suggestions, browseLoading,
            query, browseUsers, browsePage, browseHasMore, browseTotal, filterGender, filterLookingFor,
            filterPurpose, filterSameCity,
        )
    }
}
