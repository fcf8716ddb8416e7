/*
 * Wraps one user and the screen's shared state holders in a no-argument callback, so a click
 * handler can start sendFriendRequest without building a lambda that captures them. The
 * constructor stores each reference once. Each invoke passes the same holder objects onward, so
 * sendFriendRequest reads and writes whatever they hold when it runs, not what they held when this
 * object was built.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope

/**
 * The user is the first constructor parameter but the last argument to sendFriendRequest, while
 * the other arguments keep constructor order. Adding a parameter means editing the constructor and
 * the call in matching positions.
 */
internal class SendFriendRequestAction(
    private val user: PublicUserDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val premiumPass: MutableState<PublicRoomDto?>,
    private val quote: MutableState<RoomMembershipQuoteResponse?>,
    private val selectedDuration: MutableState<String?>,
    private val showPaywall: MutableState<Boolean>,
    private val browseUsers: MutableState<List<PublicUserDto>>,
    private val suggestions: MutableState<List<PublicUserDto>>,
    private val identityHits: MutableState<List<PublicUserDto>>,
    private val rows: MutableState<List<FriendshipDto>>,
    private val loading: MutableState<Boolean>,
    private val browseLoading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val browsePage: MutableState<Int>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseTotal: MutableState<Int>,
    private val filterGender: MutableState<String?>,
    private val filterLookingFor: MutableState<String?>,
    private val filterPurpose: MutableState<String?>,
    private val filterSameCity: MutableState<Boolean>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Each call forwards again with no guard of its own, so repeated invocations reach
     * sendFriendRequest repeatedly.
     */
    override fun invoke() {
        sendFriendRequest(scope, social, onOpenChat, error, info, requestQuota, premiumPass, quote, selectedDuration, showPaywall, browseUsers, suggestions, identityHits, rows, loading, browseLoading, query, browsePage, browseHasMore, browseTotal, filterGender, filterLookingFor, filterPurpose, filterSameCity, user)
    }
}
