/*
 * A no-argument click handler that requests the browse page after the current one, passing the
 * screen's shared query, filter, list and status state to loadBrowse.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/** Loads the next browse page and appends it to the current list. */
internal class FriendsScreenLoadMoreAction(
    private val browsePage: MutableState<Int>,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val browseLoading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val rows: MutableState<List<FriendshipDto>>,
    private val browseUsers: MutableState<List<PublicUserDto>>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseTotal: MutableState<Int>,
    private val error: MutableState<String?>,
    private val filterGender: MutableState<String?>,
    private val filterLookingFor: MutableState<String?>,
    private val filterPurpose: MutableState<String?>,
    private val filterSameCity: MutableState<Boolean>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val info: MutableState<String?>
) : () -> Unit {

    /**
     * Runs on each click of the "Load more" button and returns nothing; results arrive through the
     * shared state objects.
     */
    override fun invoke() {
        // The page number is read when the click happens, not when this object is built. If
        // browsePage holds 2, page 3 is requested. Nothing here blocks a repeated click; the
        // caller disables the button instead.
        loadBrowse(
            scope, social, browseLoading, query, rows, browseUsers, browsePage,
            browseHasMore, browseTotal, error, filterGender,
            filterLookingFor, filterPurpose, filterSameCity, requestQuota,
            info, browsePage.value + 1, true
        )
    }
}
