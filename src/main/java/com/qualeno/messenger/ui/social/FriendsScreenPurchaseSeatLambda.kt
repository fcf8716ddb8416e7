/*
 * Performs the Premium seat purchase inside a coroutine and updates the screen state with the
 * outcome. It calls social.purchaseRoomSeat with the pass uuid and the currently selected
 * duration. On success it hides the paywall, posts an info message and hands the list, paging,
 * query and filter states to refreshFriendsScreen. On failure it passes the error to
 * setActionError. payBusy is cleared last in either case.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

internal class FriendsScreenPurchaseSeatLambda(
    private val social: SocialRepository,
    private val uuid: String,
    private val selectedDuration: MutableState<String>,
    private val showPaywall: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val scope: CoroutineScope,
    private val rows: MutableState<List<FriendshipDto>>,
    private val loading: MutableState<Boolean>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val error: MutableState<String?>,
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
    private val payBusy: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // runCatching routes an exception from the purchase call to onFailure instead of letting
        // it escape, so the method still reaches the payBusy reset.
        runCatching { social.purchaseRoomSeat(uuid, selectedDuration.value) }
            .onSuccess {
                // The paywall is closed and the success message is set before the refresh, which
                // also receives info and error.
                showPaywall.value = false
                info.value = "Premium unlocked · higher friend request limit"
                refreshFriendsScreen(
                    scope,
                    social,
                    rows,
                    loading,
                    requestQuota,
                    error,
                    info,
                    suggestions,
                    browseLoading,
                    query,
                    browseUsers,
                    browsePage,
                    browseHasMore,
                    browseTotal,
                    filterGender,
                    filterLookingFor,
                    filterPurpose,
                    filterSameCity,
                )
            }
            .onFailure { e ->
                setActionError(error, info, e)
            }
        // This runs after either branch and switches FriendsScreenPayButtonContent back from the
        // spinner to its label.
        payBusy.value = false
    }
}
