/*
 * Builds the friend-requests tab inside a lazy column: a header with the sub-tab switch, then the
 * received or sent requests that match the search query, then a bottom spacer. The class is itself
 * a function on LazyListScope, so an instance can be passed wherever list content is expected. It
 * owns no screen state; every state arrives as a MutableState and row actions write straight into
 * those shared objects. Received rows get callbacks for messages, profile opening and a reload
 * through reloadRequests, while sent rows can only open the peer's profile.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps only the references it was given, so the lists and states it reads are the ones the
 * creating screen holds.
 */
private class FriendsLazyListContent(
    private val incoming: List<FriendshipDto>,
    private val sent: List<FriendshipDto>,
    private val requestsSubTabState: MutableState<RequestsSubTab>,
    private val searchQuery: String,
    private val social: SocialRepository,
    private val onOpenChat: (chatId: String, title: String, targetAvatarUrl: String?) -> Unit,
    private val scope: CoroutineScope,
    private val infoState: MutableState<String?>,
    private val errorState: MutableState<String>,
    private val rowsState: MutableState<List<FriendshipDto>>,
    private val loadingState: MutableState<Boolean>,
    private val requestQuotaState: MutableState<FriendRequestQuotaDto?>,
    private val suggestionsState: MutableState<List<PublicUserDto>?>,
    private val browseLoadingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val browseUsersState: MutableState<List<PublicUserDto>>,
    private val browsePageState: MutableState<Int>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val browseTotalState: MutableState<Int>,
    private val filterGenderState: MutableState<String?>,
    private val filterLookingForState: MutableState<String?>,
    private val filterPurposeState: MutableState<String?>,
    private val filterSameCityState: MutableState<Boolean>,
    private val profileUserIdState: MutableState<Long?>,
    private val profileSeedState: MutableState<ProfileSheetSeed?>,
) : (LazyListScope) -> Unit {
    /**
     * Reads the sub-tab and filters at call time, so the rows emitted reflect the values current
     * when the list content runs.
     */
    override operator fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.apply {
            // Emitted before the sub-tab branch, so the header with both lists stays at the top of
            // either view.
            item { requestsHeader(requestsSubTabState = requestsSubTabState, incoming = incoming, sent = sent) }
            when (requestsSubTabState.value) {
                RequestsSubTab.Incoming -> {
                    item { sectionTitle(title = "Received", subtitle = "Others sent these to you") }
                    // Copied into a local so the item lambdas capture this value rather than the
                    // enclosing instance.
                    val searchQuery = searchQuery
                    val filteredIn = incoming.filter { matchesFriend(query = searchQuery, fs = it) }
                    // A search that matches nothing shows the same empty card as having no
                    // incoming requests at all.
                    if (filteredIn.isEmpty()) {
                        item { emptyCard("No pending invites.") }
                    } else {
                        val social = social
                        val onOpenChat = onOpenChat
                        val scope = scope
                        // Each row is keyed by its id, so remembered lambdas stay with their
                        // request when the list shifts; ids must be unique, since LazyColumn
                        // rejects duplicate keys.
                        items(items = filteredIn, key = { it.id }) { fs ->
                            val setInfoAction: Function1<String, Unit> = remember {
                                { message: String -> infoState.value = message }
                            }
                            val setErrorAction: Function1<String, Unit> = remember {
                                { message: String ->
                                    errorState.value = message
                                    // Clearing the info message keeps an older success note from
                                    // showing beside the new error.
                                    infoState.value = null
                                }
                            }
                            // Not remembered, so a new lambda is built on each composition; it
                            // passes reloadRequests every list, quota, suggestion, browse, paging
                            // and filter state it may rewrite.
                            val requestAction: () -> Unit = {
                                reloadRequests(scope = scope, social = social, rowsState = rowsState, loadingState = loadingState, requestQuotaState = requestQuotaState, errorState = errorState, infoState = infoState, suggestionsState = suggestionsState, browseLoadingState = browseLoadingState, queryState = queryState, browseUsersState = browseUsersState, browsePageState = browsePageState, browseHasMoreState = browseHasMoreState, browseTotalState = browseTotalState, filterGenderState = filterGenderState, filterLookingForState = filterLookingForState, filterPurposeState = filterPurposeState, filterSameCityState = filterSameCityState)
                            }
                            // The user id and the seed are written together, so the profile sheet
                            // receives both in one action.
                            val openProfileAction: (Long, ProfileSheetSeed?) -> Unit = remember {
                                { userId: Long, seed: ProfileSheetSeed? ->
                                    profileUserIdState.value = userId
                                    profileSeedState.value = seed
                                }
                            }
                            RequestRow(fs, social, onOpenChat, setInfoAction, setErrorAction, requestAction, scope, openProfileAction)
                        }
                    }
                }
                RequestsSubTab.Sent -> {
                    item { sectionTitle(title = "Pending", subtitle = "People who haven\u2019t accepted yet") }
                    val searchQuery = searchQuery
                    val filteredSent = sent.filter { matchesFriend(query = searchQuery, fs = it) }
                    if (filteredSent.isEmpty()) {
                        item { emptyCard("You have no pending outgoing requests.") }
                    } else {
                        items(items = filteredSent, key = { it.id }) { fs ->
                            val displayName = fs.peer?.name ?: fs.peer?.nickname ?: "User"
                            val avatarUrl = fs.peer?.avatarUrl
                            val subtitle = peerSubtitle(peer = fs.peer)
                            // Keyed on fs, so the lambda is rebuilt when the row's data changes; a
                            // null peer writes null into both profile states.
                            val friendProfileAction: () -> Unit = remember(fs) {
                                {
                                    profileUserIdState.value = fs.peer?.id
                                    profileSeedState.value = fs.peer?.let { ProfileSheetSeed(it) }
                                }
                            }
                            FriendListRow(displayName, avatarUrl, subtitle, "Waiting \u00b7 sent", friendProfileAction, {})
                        }
                    }
                }
            }
            // Leaves 24 dp of empty space after the last row.
            item { Spacer(modifier = Modifier.height(height = 24.dp)) }
        }
    }
}
