/*
 * Builds the friends list as lazy column content, in a fixed order: identity-lookup hits, a
 * suggestions carousel, up to eight directory users, favorites, then accepted friends or an
 * empty-state message, and a closing spacer. Discover lists are read from shared MutableState
 * holders and passed through visibleDiscover before display. Card actions launch repository calls
 * in the given CoroutineScope. On success they refresh the request quota, the discoverable
 * snapshot, the suggestion seed and the friendship rows, and write the results back into the same
 * holders so the next composition redraws. Failed repository calls write their message into
 * errorState, and successful ones clear it and set infoState.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed directly as LazyColumn content.
 * Each constructor argument is a state holder or callback owned by the caller. The builder reads
 * them to decide which sections appear and writes to them from click handlers, so it keeps no
 * state of its own.
 */
private class FriendsLazyListBuilder(
    private val repository: SocialRepository,
    private val searchText: String,
    private val favorites: List<FriendshipDto>,
    private val accepted: List<FriendshipDto>,
    private val identityHitsState: MutableState<List<PublicUserDto>>,
    private val relatedIds: Set<Long>,
    private val keepSeed: Boolean,
    private val browseUsersState: MutableState<List<PublicUserDto>>,
    private val suggestionsState: MutableState<List<PublicUserDto>>,
    private val identityLoadingState: MutableState<Boolean>,
    private val profileUserIdState: MutableState<Long?>,
    private val profileSeedState: MutableState<ProfileSheetSeed?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onOpenChat: (String, String, String) -> Unit,
    private val errorState: MutableState<String>,
    private val infoState: MutableState<String>,
    private val requestQuotaState: MutableState<FriendRequestQuotaDto?>,
    private val premiumPassState: MutableState<PublicRoomDto?>,
    private val quoteState: MutableState<RoomMembershipQuoteResponse?>,
    private val selectedDurationState: MutableState<String>,
    private val showPaywallState: MutableState<Boolean>,
    private val rowsState: MutableState<List<FriendshipDto>>,
    private val loadingState: MutableState<Boolean>,
    private val browseLoadingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val browsePageState: MutableState<Int>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val browseTotalState: MutableState<Int>,
    private val filterGenderState: MutableState<String>,
    private val filterLookingForState: MutableState<String>,
    private val filterPurposeState: MutableState<String>,
    private val filterSameCityState: MutableState<Boolean>,
    private val tabState: MutableState<FriendsTab>,
) : (LazyListScope) -> Unit {
                // Values read here, such as the search text, loading flags and list contents, are
                // taken once per call. Click handlers read and write the state holders again when
                // they fire, so a handler sees the latest values rather than the ones used to lay
                // out the list.
                override fun invoke(lazyColumn: LazyListScope): Unit = with(lazyColumn) {

    // This flag gates the hits section, the Friends header and the empty-state check below.
    val isIdLookup = repository.isIdentityQuery(searchText)
    // Each discover list goes through visibleDiscover with the same relatedIds and keepSeed. The
    // returned lists decide which sections appear, while the handlers write to the holders
    // themselves.
    val identityHits = visibleDiscover(relatedIds, keepSeed, identityHitsState.value)
    val display = visibleDiscover(relatedIds, keepSeed, browseUsersState.value)
    val toSuggest = visibleDiscover(relatedIds, keepSeed, suggestionsState.value)

    // Both conditions are needed: a one-character query such as "7" skips the whole hits section
    // even if it counts as an identity query, while a two-character query shows it.
    if (isIdLookup && searchText.length >= 2) {
        item {
            DiscoverIdentityHitsSection(
                idLookupLabel = searchText,
                loading = identityLoadingState.value
            )
        }
        // The no-results card waits for loading to end. While loading, only the section header
        // with its loading flag is shown, so an empty hit list mid-load does not read as no match.
        if (!identityLoadingState.value && identityHits.isEmpty()) {
            item { IdLookupNoResultsCard() }
        }
        // Hits are keyed by a prefixed user id, so they cannot clash with friendship row ids. Two
        // hits with the same id would give duplicate keys, which LazyColumn rejects.
        items(
            items = identityHits,
            key = { "hit-${it.id}" },
        ) { u ->
            PublicUserCard(
                u = u,
                actionLabel = identityCardLabel(u.relationship),
                leadingNote = null,
                openProfileDetail = {
                    profileUserIdState.value = u.id
                    profileSeedState.value = ProfileSheetSeed(u, requestSent = false)
                },
                onAction = {
                    when (u.relationship) {
                        "friend" ->
                            context.startActivity(
                                MainActivity.directChatIntent(context, u.id, u.username),
                            )
                        "pending_outgoing", "pending_incoming" ->
                            onOpenChat("Chat", ChatTargetType.GLOBAL, "main")
                        else -> scope.launch {
                            // The mutation is guarded here. The quota, snapshot and friendship
                            // reloads in onSuccess have their own runCatching, so their errors are
                            // shown in errorState.
                            runCatching {
                                // Users marked discoverable_open_dm get a conversation opened
                                // directly. Every other relationship reaching this branch, meaning
                                // anything but friend and the two pending states, gets a friend
                                // request.
                                if (u.relationship == "discoverable_open_dm") {
                                    repository.openFriendConversation(u.id)
                                } else {
                                    repository.sendFriendRequest(u.id)
                                }
                            }.fold(
                                onSuccess = {
                                    runCatching {
                                    // Steps run in order. If one throws, the rest are skipped and
                                    // errorState gets the message, but writes already made, such
                                    // as the cleared error or the new quota, stay in place.
                                    errorState.value = ""
                                    requestQuotaState.value = repository.requestQuota()
                                    // The message and the relationship patch below both branch on
                                    // the relationship the card had when tapped, captured in u,
                                    // not on the refreshed data.
                                    infoState.value = if (u.relationship == "discoverable_open_dm") {
                                        "DM ready"
                                    } else {
                                        "Request sent"
                                    }
                                    // The browse snapshot is replaced before
                                    // toggleDiscoverUserKeepSeed is called with the suggestions
                                    // and browse holders, so that call receives the refreshed
                                    // list.
                                    browseUsersState.value =
                                        repository.refreshDiscoverableSnapshotAfterFriendMutation(u.id)
                                    toggleDiscoverUserKeepSeed(suggestionsState, u.id, browseUsersState)
                                    // Only the tapped user's hit is patched locally: open_dm
                                    // becomes friend, and anything else becomes pending_outgoing.
                                    // Example: a hit with relationship none turns into
                                    // pending_outgoing, so identityCardLabel and the next tap take
                                    // the pending branch instead of sending again.
                                    identityHitsState.value = identityHitsState.value.map { x ->
                                        if (x.id != u.id) {
                                            x
                                        } else {
                                            x.copy(
                                                relationship = if (u.relationship == "discoverable_open_dm") {
                                                    "friend"
                                                } else {
                                                    "pending_outgoing"
                                                },
                                            )
                                        }
                                    }
                                    // Reloaded last; if any earlier step threw, this reload does
                                    // not run.
                                    rowsState.value = repository.listFriendships()
                                    }.onFailure { e ->
                                        errorState.value = e.message ?: "Could not start direct chat"
                                    }
                                },
                                onFailure = {
                                    errorState.value = it.message ?: "Could not start direct chat"
                                },
                            )
                        }
                    }
                },
            )
        }
        // Closes the hits section and is emitted only when that section was shown.
        item { Spacer(Modifier.height(18.dp)) }
    }

    // Suggestions appear only with a blank search and at least one visible suggestion, so any
    // typed text, identity or name, hides them.
    if (toSuggest.isNotEmpty() && searchText.isBlank()) {
        item { FriendsInlineSectionTitle("Suggestions for you") }
        item {
            // The carousel exposes two actions. The primary one opens a friend's chat through
            // onOpenChat with a DIRECT target and the id as text, whereas the hits path starts the
            // direct-chat activity itself. Pending users go to the global main chat.
            DiscoverSuggestionsCarousel(
                rows = toSuggest,
                onPrimaryAction = { u ->
                    when (u.relationship) {
                        "friend" ->
                            onOpenChat(
                                u.username,
                                ChatTargetType.DIRECT,
                                u.id.toString(),
                            )
                        "pending_outgoing", "pending_incoming" ->
                            onOpenChat("Chat", ChatTargetType.GLOBAL, "main")
                        else -> scope.launch {
                            // Same open-DM-or-request choice as the hits path. On success the same
                            // refresh order is followed, except that identityHitsState is not
                            // patched.
                            runCatching {
                                if (u.relationship ==
                                    "discoverable_open_dm"
                                ) {
                                    repository.openFriendConversation(u.id)
                                } else {
                                    repository.sendFriendRequest(u.id)
                                }
                            }.fold(
                                onSuccess = {
                                    errorState.value = ""
                                    requestQuotaState.value = repository.requestQuota()
                                    infoState.value =
                                        if (u.relationship ==
                                            "discoverable_open_dm"
                                        ) {
                                            "DM ready"
                                        } else {
                                            "Request sent"
                                        }
                                    browseUsersState.value =
                                        repository.refreshDiscoverableSnapshotAfterFriendMutation(u.id)
                                    toggleDiscoverUserKeepSeed(
                                        suggestionsState,
                                        u.id,
                                        browseUsersState,
                                    )
                                    rowsState.value = repository.listFriendships()
                                },
                                onFailure = {
                                    errorState.value =
                                        it.message ?: "Could not start direct chat"
                                },
                            )
                        }
                    }
                },
                onAddFriend = { u ->
                    if (u.relationship == "discoverable_open_dm") {
                        // Add-friend on an open-DM user opens the conversation instead of sending
                        // a request, and it has its own failure text.
                        scope.launch {
                            runCatching { repository.openFriendConversation(u.id) }.fold(
                                onSuccess = {
                                    errorState.value = ""
                                    requestQuotaState.value = repository.requestQuota()
                                    infoState.value = "DM ready"
                                    browseUsersState.value =
                                        repository.refreshDiscoverableSnapshotAfterFriendMutation(u.id)
                                    toggleDiscoverUserKeepSeed(
                                        suggestionsState,
                                        u.id,
                                        browseUsersState,
                                    )
                                    rowsState.value = repository.listFriendships()
                                },
                                onFailure = {
                                    errorState.value = it.message ?: "Could not open DM"
                                },
                            )
                        }
                    } else if (u.relationship == "pending_incoming") {
                        // An incoming request is not accepted here; the user is sent to the global
                        // main chat instead.
                        onOpenChat("Chat", ChatTargetType.GLOBAL, "main")
                    } else if (u.relationship == "pending_outgoing") {
                        /* request already pending */
                    } else {
                        // Remaining relationships send a request. pending_outgoing was handled
                        // above as a no-op, so a repeat tap cannot send a second request from this
                        // button.
                        scope.launch {
                            runCatching { repository.sendFriendRequest(u.id) }.fold(
                                onSuccess = {
                                    errorState.value = ""
                                    requestQuotaState.value = repository.requestQuota()
                                    infoState.value = "Request sent"
                                    browseUsersState.value =
                                        repository.refreshDiscoverableSnapshotAfterFriendMutation(u.id)
                                    toggleDiscoverUserKeepSeed(
                                        suggestionsState,
                                        u.id,
                                        browseUsersState,
                                    )
                                    rowsState.value = repository.listFriendships()
                                },
                                onFailure = {
                                    errorState.value =
                                        it.message ?: "Request failed"
                                },
                            )
                        }
                    }
                },
            )
        }
        // Closes the suggestions section and is emitted only when the carousel was.
        item { Spacer(Modifier.height(18.dp)) }
    }

    // The directory preview needs a blank search and at least one visible user, and it shows at
    // most eight cards. Example: 20 browse users yield 8 cards followed by the See all button.
    if (display.isNotEmpty() && searchText.isBlank()) {
        item { FriendsInlineSectionTitle("People on Disha") }
        item {
            Text(
                "Full directory",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        
        // Keys come from mainskyUserKey with "B" and, like every key in this LazyColumn, must not
        // repeat across sections. The tap is delegated to mainskyHandlePrimaryDirectAction with
        // the same state holders the inline handlers update.
        items(
            items = display.take(8),
            key = { mainskyUserKey("B", it) },
        ) { u ->
            PublicUserCard(
                u = u,
                actionLabel = identityCardLabel(u.relationship),
                leadingNote = null,
                onAction = {
                    mainskyHandlePrimaryDirectAction(
                        u,
                        context,
                        scope,
                        repository,
                        requestQuotaState = requestQuotaState,
                        errorState = errorState,
                        infoState = infoState,
                        browseUsersState = browseUsersState,
                        suggestionsState = suggestionsState,
                        identityHitsState = identityHitsState,
                        rowsState = rowsState,
                        onOpenChat = onOpenChat,
                    )
                },
                openProfileDetail = {
                    profileUserIdState.value = u.id
                    profileSeedState.value = ProfileSheetSeed(u, requestSent = false)
                },
            )
        }
        // See all only switches tabState to Find; the query and filters are left as they are.
        item {
            TextButton(
                onClick = { tabState.value = FriendsTab.Find },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("See all")
            }
        }
    }

    // Both friend lists are filtered by the search text, but favorites are rendered only when it
    // is blank. During a search, a matching favorite therefore appears only if it is also in
    // accepted.
    val f = favorites.filter { matchesFriend(searchText, it) }
    val a = accepted.filter { matchesFriend(searchText, it) }
    if (f.isNotEmpty() && searchText.isBlank()) {
        item { FriendsInlineSectionTitle("Favorites") }
        items(
            f,
            key = { it.id },
        ) { friend ->
            FriendshipCard(
                friendship = friend,
                chatLabel = "Chat",
                onChat = {
                    onOpenChat(
                        friend.friendUsername,
                        ChatTargetType.DIRECT,
                        friend.friendUserId.toString(),
                    )
                },
                onUnfriend = {
                    scope.launch {
                        // After removal the suggestion seed is toggled, then the user's browse
                        // entry is reset to relationship none, then the friendship rows are
                        // reloaded.
                        runCatching {
                            repository.removeFriend(friend)
                        }.fold(
                            onSuccess = {
                                errorState.value = ""
                                infoState.value = "Removed"
                                toggleDiscoverUserKeepSeed(
                                    suggestionsState,
                                    friend.friendUserId,
                                    browseUsersState,
                                )
                                browseUsersState.value = browseUsersState.value.map { x ->
                                    if (x.id != friend.friendUserId) x else x.copy(relationship = "none")
                                }
                                rowsState.value = repository.listFriendships()
                            },
                            onFailure = {
                                errorState.value = it.message ?: "Failed"
                            },
                        )
                    }
                },
            )
        }
        item { Spacer(Modifier.height(18.dp)) }
    }

    // Shows the empty state when no accepted friend matches and the lookup returned no hits. It
    // checks the raw identityHitsState, not the visibleDiscover result. Example: an identity
    // lookup with one hit and no friends shows neither this block nor the friend list.
    if (a.isEmpty() && (!isIdLookup || identityHitsState.value.isEmpty())) {
        item {
            // Any non-blank text counts here, including an identity query with no hits, so a
            // failed lookup also shows the No results message.
            val isSearchingByName = searchText.isNotBlank()

            if (isSearchingByName) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 30.dp, start = 24.dp, end = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The query is trimmed for display only.
                        Text(
                            "No results for \"${searchText.trim()}\"",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Try a different spelling, or paste someone's public ID below.",
                            color = Color.White.copy(alpha = 0.45f),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(16.dp))
                        Text(
                            "Get your public ID (Me tab)",
                            color = Color(0xFF00A3FF),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            } else {
                // Covers a blank search with no friends, and it shows even when the suggestions or
                // directory sections above are visible.
                Text(
                    text =
                        "You have no friends here yet. Try Find people or Get your public ID on the Me tab.",
                    color = Color(0xFF8E9BA8),
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 30.dp, start = 24.dp, end = 24.dp),
                )
            }
        }
    } else if (a.isNotEmpty()) {
        // A Friends header is added only when identity hits are listed above, to separate the two
        // groups. Otherwise friends follow with no header.
        if (isIdLookup && identityHits.isNotEmpty()) {
            item { FriendsInlineSectionTitle("Friends") }
        }
        // Uses the same card and unfriend flow as favorites and differs only in the chat label.
        items(
            a,
            key = { it.id },
        ) { friend ->
            FriendshipCard(
                friendship = friend,
                chatLabel = "Open chat",
                onChat = {
                    onOpenChat(
                        friend.friendUsername,
                        ChatTargetType.DIRECT,
                        friend.friendUserId.toString(),
                    )
                },
                onUnfriend = {
                    scope.launch {
                        // The success steps match the favorites unfriend handler, so a change to
                        // one should be mirrored in the other.
                        runCatching {
                            repository.removeFriend(friend)
                        }.fold(
                            onSuccess = {
                                errorState.value = ""
                                infoState.value = "Removed"
                                toggleDiscoverUserKeepSeed(
                                    suggestionsState,
                                    friend.friendUserId,
                                    browseUsersState,
                                )
                                browseUsersState.value = browseUsersState.value.map { x ->
                                    if (x.id != friend.friendUserId) x else x.copy(relationship = "none")
                                }
                                rowsState.value = repository.listFriendships()
                            },
                            onFailure = {
                                errorState.value = it.message ?: "Failed"
                            },
                        )
                    }
                },
            )
        }
    }
    // Emitted unconditionally, so the list always ends with 24 dp of space, even when every
    // section above is hidden.
    item { Spacer(Modifier.height(24.dp)) }
}
                }
