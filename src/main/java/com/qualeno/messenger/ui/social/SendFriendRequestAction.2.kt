/*
 * Packs one user with the scope, repository, chat callback and 21 shared state holders into a
 * no-argument callback, so a list row can trigger sendFriendRequest without building its long
 * argument list. The holders are stored as references to the caller's own objects, so whatever
 * sendFriendRequest writes to them is seen by every composable reading the same holders; one
 * instance is bound to one user.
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
 * Each holder must be the same instance the screen reads; passing a fresh MutableState would leave
 * the screen unaware of any updates made to it.
 */
internal class SendFriendRequestAction(
    private val user: PublicUserDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (peerId: String, peerName: String, roomId: String) -> Unit,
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
    private val browseTotal: MutableState<Int?>,
    private val filterGender: MutableState<String>,
    private val filterLookingFor: MutableState<String>,
    private val filterPurpose: MutableState<String>,
    private val filterSameCity: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Holders, not their values, are passed, so sendFriendRequest can see values as they stand at
     * click time rather than at construction.
     */
    override fun invoke() {
        // Every argument goes by name because many share a type, such as error and info, or query
        // and the three string filters; positional passing could swap them without a compile
        // error.
        sendFriendRequest(
            scope = scope,
            social = social,
            onOpenChat = onOpenChat,
            error = error,
            info = info,
            requestQuota = requestQuota,
            premiumPass = premiumPass,
            quote = quote,
            selectedDuration = selectedDuration,
            showPaywall = showPaywall,
            browseUsers = browseUsers,
            suggestions = suggestions,
            identityHits = identityHits,
            rows = rows,
            loading = loading,
            browseLoading = browseLoading,
            query = query,
            browsePage = browsePage,
            browseHasMore = browseHasMore,
            browseTotal = browseTotal,
            filterGender = filterGender,
            filterLookingFor = filterLookingFor,
            filterPurpose = filterPurpose,
            filterSameCity = filterSameCity,
            user = user,
        )
    }
}
