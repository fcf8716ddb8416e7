/*
 * Adapts sendFriendRequest into a no-argument click handler bound to one user. The constructor
 * stores the coroutine scope, social repository, open-chat callback and the friends screen's
 * MutableState holders. invoke forwards all of them in a single call. Because the holders are
 * references, anything sendFriendRequest writes into them is seen by the composables that read the
 * same state.
 */
package com.qualeno.messenger.ui.social

/**
 * The parameter list mirrors FriendsScreenRowContent's, so a row can pass its captured state
 * straight through. Adding a state to the request flow means extending both lists and the call
 * below.
 */
internal class FriendsScreenSendRequestAction(
    private val user: com.qualeno.messenger.data.api.PublicUserDto,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val social: com.qualeno.messenger.data.SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: androidx.compose.runtime.MutableState<String>,
    private val info: androidx.compose.runtime.MutableState<String>,
    private val requestQuota: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.FriendRequestQuotaDto?>,
    private val premiumPass: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.PublicRoomDto?>,
    private val quote: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.RoomMembershipQuoteResponse?>,
    private val selectedDuration: androidx.compose.runtime.MutableState<String>,
    private val showPaywall: androidx.compose.runtime.MutableState<Boolean>,
    private val browseUsers: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val suggestions: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val identityHits: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PublicUserDto>>,
    private val rows: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.FriendshipDto>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val browseLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val browsePage: androidx.compose.runtime.MutableState<Int>,
    private val browseHasMore: androidx.compose.runtime.MutableState<Boolean>,
    private val browseTotal: androidx.compose.runtime.MutableState<Int>,
    private val filterGender: androidx.compose.runtime.MutableState<String>,
    private val filterLookingFor: androidx.compose.runtime.MutableState<String>,
    private val filterPurpose: androidx.compose.runtime.MutableState<String>,
    private val filterSameCity: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    // The user comes last here although the class takes it first. Arguments are positional, so
    // their order must match sendFriendRequest's parameters exactly. Swapping two holders of the
    // same type, such as filterGender and filterPurpose, would still compile but mix up their
    // values.
    override fun invoke() = sendFriendRequest(
        scope,
        social,
        onOpenChat,
        error,
        info,
        requestQuota,
        premiumPass,
        quote,
        selectedDuration,
        showPaywall,
        browseUsers,
        suggestions,
        identityHits,
        rows,
        loading,
        browseLoading,
        query,
        browsePage,
        browseHasMore,
        browseTotal,
        filterGender,
        filterLookingFor,
        filterPurpose,
        filterSameCity,
        user,
    )
}
