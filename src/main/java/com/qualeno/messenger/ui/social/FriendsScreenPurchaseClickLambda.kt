/*
 * Starts a Premium seat purchase when the pay button is clicked. It checks that a premium pass
 * with a uuid is loaded, raises payBusy, then launches a coroutine in the given scope. That
 * coroutine builds a FriendsScreenPurchaseSeatLambda from the uuid and the screen's shared states
 * and runs it. premiumPass is only read here, and payBusy is set here and cleared by that lambda.
 * The other fields, scope included, are only passed on.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendsScreenPurchaseClickLambda(
    private val scope: CoroutineScope,
    private val premiumPass: MutableState<PublicRoomDto?>,
    private val payBusy: MutableState<Boolean>,
    private val social: SocialRepository,
    private val selectedDuration: MutableState<String>,
    private val showPaywall: MutableState<Boolean>,
    private val info: MutableState<String?>,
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
) : () -> Unit {
    override fun invoke() {
        // If no pass is loaded, a click does nothing and payBusy is left unchanged.
        val pass = premiumPass.value ?: return
        // A pass without a uuid is also ignored. The uuid is captured now, so a later change to
        // premiumPass does not affect this purchase.
        val uuid = pass.uuid ?: return
        // This is set synchronously, before launching, so the button switches to its spinner on
        // the next recomposition. FriendsScreenPurchaseSeatLambda resets it when the purchase call
        // finishes.
        payBusy.value = true
        // selectedDuration is passed as a state holder, so the duration is read when the coroutine
        // runs, not at click time.
        scope.launch {
            FriendsScreenPurchaseSeatLambda(
                social,
                uuid,
                selectedDuration,
                showPaywall,
                info,
                scope,
                rows,
                loading,
                requestQuota,
                error,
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
                payBusy,
            ).invoke()
        }
    }
}
