/*
 * Shows the user's friendships split into four tabs: all accepted friends, favourites, pending
 * requests and a searchable people directory. All screen state lives in remembered MutableState
 * holders that are passed by reference to the top-level loaders and action classes, and those
 * write results straight back into them. refreshFriendsScreen reloads friendships, quota and
 * suggestions and then calls loadBrowse for the directory's first page. loadBrowse drops answers
 * for a search or filter that has since changed. sendRequest sends a friend request: success
 * triggers a full refresh, and a 402 fills the Premium pass and quote states and raises the
 * paywall dialog.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Friends: accepted friends (favourites first), favourites, incoming and sent requests, and the
 * people directory with its filters (purpose, looking for, same city). A request refused with 402
 * (daily request quota spent) opens the Premium paywall.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FriendsScreen(
    social: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    onOpenContacts: () -> Unit,
    initialTab: FriendsTab? = null,
    onBack: (() -> Unit)? = null,
    onOpenStorefront: (String, String) -> Unit = { _, _ -> },
) {
    val scope = rememberCoroutineScope()
    // A null initialTab opens the All tab; the tab is remembered, so a later change to initialTab
    // does not switch it.
    val tab = remember { mutableStateOf(initialTab ?: FriendsTab.All) }
    val requestsSubTab = remember { mutableStateOf(RequestsSubTab.Incoming) }
    // Seeded from the repository's cached friends, so the lists can show before the first network
    // answer; an empty cache gives an empty list.
    val rows = remember { mutableStateOf<List<FriendshipDto>>(social.cachedFriends().orEmpty()) }
    val loading = remember { mutableStateOf(false) }
    // Null until a friendships, browse or quota answer carries a quota; while null, no quota line
    // is shown.
    val requestQuota = remember { mutableStateOf<FriendRequestQuotaDto?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    val suggestions = remember { mutableStateOf<List<PublicUserDto>>(emptyList()) }
    val browseLoading = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val browseUsers = remember { mutableStateOf<List<PublicUserDto>>(emptyList()) }
    // Page number of the last directory page loaded; Load more asks for this plus one.
    val browsePage = remember { mutableStateOf(1) }
    val browseHasMore = remember { mutableStateOf(false) }
    val browseTotal = remember { mutableStateOf(0) }
    val filterGender = remember { mutableStateOf<String?>(null) }
    val filterLookingFor = remember { mutableStateOf<String?>(null) }
    val filterPurpose = remember { mutableStateOf<String?>(null) }
    val filterSameCity = remember { mutableStateOf(false) }
    val premiumPass = remember { mutableStateOf<PublicRoomDto?>(null) }
    val quote = remember { mutableStateOf<RoomMembershipQuoteResponse?>(null) }
    // Plan duration sent when buying Premium; it stays "month" unless a membership quote supplies
    // a first plan.
    val selectedDuration = remember { mutableStateOf("month") }
    val showPaywall = remember { mutableStateOf(false) }
    val payBusy = remember { mutableStateOf(false) }
    // While this is non-null, the profile sheet at the bottom of the screen is shown for this user
    // id; dismissing the sheet sets it back to null.
    val profileUserId = remember { mutableStateOf<Long?>(null) }
    val profileSeed = remember { mutableStateOf<ProfileSheetSeed?>(null) }

    // Built from the same shared states and passed to the initial effect, the friend list items
    // and the request buttons, so a single call reloads everything those states show.
    val refresh: () -> Unit = FriendsScreenRefreshAction(
        scope, social, rows, loading, requestQuota, error, info, suggestions, browseLoading, query,
        browseUsers, browsePage, browseHasMore, browseTotal, filterGender, filterLookingFor,
        filterPurpose, filterSameCity,
    )
    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition.
    LaunchedEffect(Unit) { refresh() }
    // A changed filter or search reloads the directory from its first page.
    LaunchedEffect(filterGender.value, filterLookingFor.value, filterPurpose.value, filterSameCity.value, query.value) {
        // Page 1 with append false replaces the directory list. This effect also runs on first
        // composition, not only when a key changes.
        loadBrowse(
            scope, social, browseLoading, query, rows, browseUsers, browsePage, browseHasMore, browseTotal,
            error, filterGender, filterLookingFor, filterPurpose, filterSameCity, requestQuota, info, 1, false,
        )
    }

    // sortedByDescending on a Boolean puts true first, and the sort is stable, so favourites lead
    // and each group keeps the server's order. For example, [A, B★, C, D★] becomes [B★, D★, A, C].
    // A null isFavorite counts as not a favourite.
    val accepted = rows.value.filter { it.status == "accepted" }
        .sortedByDescending { it.isFavorite == true }
    val favorites = accepted.filter { it.isFavorite == true }
    // Only pending rows are split by direction; a pending row whose direction is neither
    // "incoming" nor "outgoing" appears in no tab.
    val incoming = rows.value.filter { it.status == "pending" && it.direction == "incoming" }
    val sent = rows.value.filter { it.status == "pending" && it.direction == "outgoing" }
    // Setting one message clears the other, so at most one of info and error is shown at a time.
    val onInfo: (String) -> Unit = { info.value = it; error.value = null }
    val onError: (String) -> Unit = { error.value = it; info.value = null }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Friends") },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = FriendsScreenTopBarActions(
                    onOpenContacts, scope, social, rows, loading, requestQuota, error, info, suggestions,
                    browseLoading, query, browseUsers, browsePage, browseHasMore, browseTotal, filterGender,
                    filterLookingFor, filterPurpose, filterSameCity,
                ),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The quota line is hidden for Premium users and when the server gives no remaining
            // count. A null isPremium counts as not Premium.
            requestQuota.value?.let { q ->
                if (q.isPremium != true && q.remaining != null) {
                    Text(
                        "Friend requests left today: ${q.remaining}",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
            }
            error.value?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            }
            info.value?.let {
                Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(horizontal = 16.dp))
            }
            // The tab chips get the favourites, incoming and sent lists so they can reflect those
            // lists' contents, and they share the tab and request sub-tab states the list below
            // switches on.
            LazyRow(
                modifier = Modifier.padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = FriendsScreenTabsRow(tab, favorites, incoming, requestsSubTab, sent),
            )
            LazyColumn(Modifier.fillMaxSize()) {
                // The list content depends only on the tab state; switching tabs loads nothing,
                // because every list comes from states already filled.
                when (tab.value) {
                    FriendsTab.All, FriendsTab.Favorites -> {
                        // All and Favorites share one body and differ only in the source list and
                        // the empty-state text.
                        val list = if (tab.value == FriendsTab.All) accepted else favorites
                        if (list.isEmpty()) {
                            item {
                                Text(
                                    if (tab.value == FriendsTab.All) "You have no friends here yet. Try Find people." else "No favorites yet.",
                                    modifier = Modifier.padding(24.dp),
                                )
                            }
                        }
                        // Items are keyed by friendship id, so rows keep their state when the list
                        // is re-sorted; a null id uses the key 0L.
                        items(list.size, key = { list[it].id ?: 0L }) { i ->
                            FriendSectionListItem(list, social, onOpenChat, onInfo, onError, refresh, scope).invoke(this, i)
                        }
                    }
                    FriendsTab.Requests -> {
                        // The Incoming/Sent switch is the first item of the list, so it scrolls
                        // with the rows.
                        item { RequestTabsItem(requestsSubTab, incoming, sent).invoke(this) }
                        val list = if (requestsSubTab.value == RequestsSubTab.Incoming) incoming else sent
                        if (list.isEmpty()) {
                            item {
                                Text(
                                    if (requestsSubTab.value == RequestsSubTab.Incoming) "No pending invites." else "You have no pending outgoing requests.",
                                    modifier = Modifier.padding(24.dp),
                                )
                            }
                        }
                        items(list, key = { it.id ?: 0L }) { row ->
                            val name = row.peer?.name ?: row.peer?.nickname ?: "User"
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                                // Incoming rows get Accept and Decline actions that receive
                                // refresh and onOpenChat; sent rows only show a waiting label and
                                // offer no cancel action here.
                                if (requestsSubTab.value == RequestsSubTab.Incoming) {
                                    Button(onClick = FriendRequestAcceptAction(row, scope, social, onInfo, name, refresh, onOpenChat, onError)) {
                                        Text("Accept")
                                    }
                                    TextButton(onClick = FriendRequestDeclineAction(row, scope, social, onInfo, name, refresh, onError)) {
                                        Text("Decline")
                                    }
                                } else {
                                    Text("Waiting · sent", style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                    FriendsTab.Find -> {
                        item {
                            OutlinedTextField(
                                value = query.value,
                                onValueChange = { query.value = it },
                                label = { FriendsSearchPlaceholder(tab).invoke() },
                                placeholder = { FriendsSearchExamplePlaceholder(tab).invoke() },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            )
                        }
                        item {
                            LazyRow(
                                modifier = Modifier.padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each purpose chip receives the same filterPurpose state. The
                                // filter effect above is keyed on that state, so a change reloads
                                // the directory from page 1.
                                item { FriendsScreenPurposeFriendshipChip(filterPurpose) }
                                item { FriendsScreenPurposeDatingChip(filterPurpose) }
                                item { FriendsScreenPurposeMarriageChip(filterPurpose) }
                                item { FilterChip(selected = filterPurpose.value == "business", onClick = { FriendsScreenPurposeBusinessClick(filterPurpose) }, label = { Text("Business") }) }
                            }
                        }
                        item {
                            LazyRow(
                                modifier = Modifier.padding(bottom = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Looking-for and same-city chips write the filter states that key
                                // the directory reload effect.
                                item { FriendsScreenLookingForMaleChip(filterLookingFor) }
                                item { FriendsScreenLookingForFemaleChip(filterLookingFor) }
                                item { FriendsScreenSameCityChip(filterSameCity) }
                            }
                        }
                        // The count line only appears once a load has reported a positive total,
                        // or has filled a non-empty list without one.
                        if (browseTotal.value > 0) {
                            item { Text("${browseTotal.value} people", modifier = Modifier.padding(horizontal = 16.dp)) }
                        }
                        // The empty message is suppressed while a page is loading, so it does not
                        // show during a reload.
                        if (!browseLoading.value && browseUsers.value.isEmpty()) {
                            item { Text("No people match these filters.", modifier = Modifier.padding(24.dp)) }
                        }
                        items(browseUsers.value, key = { it.id ?: 0L }) { user ->
                            val name = user.name ?: user.nickname ?: "User"
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Tapping the name and subtitle column runs SelectUserAction with
                                // the profile id and seed states that the profile sheet below
                                // reads.
                                Column(Modifier.weight(1f).clickable(onClick = SelectUserAction(user, profileUserId, profileSeed))) {
                                    Text(name, style = MaterialTheme.typography.titleMedium)
                                    // City and purpose are joined with " · ", skipping nulls. For
                                    // example, "city · purpose", or just "city". When both are
                                    // null the string is empty and no subtitle is drawn.
                                    val sub = listOfNotNull(user.city, user.socialPurpose).joinToString(" · ")
                                    if (sub.isNotEmpty()) Text(sub, style = MaterialTheme.typography.bodySmall)
                                }
                                // Any status other than "accepted" or "pending", including null,
                                // offers Add friend.
                                when (user.friendshipStatus) {
                                    "accepted" -> Text("Friends", style = MaterialTheme.typography.bodySmall)
                                    "pending" -> OutlinedButton(onClick = {}, enabled = false) { Text("Pending") }
                                    else -> Button(onClick = {
                                        sendRequest(
                                            scope, social, user, rows, loading, requestQuota, error, info, suggestions,
                                            browseLoading, query, browseUsers, browsePage, browseHasMore, browseTotal,
                                            filterGender, filterLookingFor, filterPurpose, filterSameCity,
                                            premiumPass, quote, selectedDuration, showPaywall,
                                        )
                                    }) { Text("Add friend") }
                                }
                            }
                        }
                        // The Load more item is added only when the last page answer said more
                        // pages exist.
                        if (browseHasMore.value) {
                            item {
                                FriendsScreenLoadMoreItem(
                                    browseLoading, browsePage, scope, social, query, rows, browseUsers, browseHasMore,
                                    browseTotal, error, filterGender, filterLookingFor, filterPurpose, filterSameCity,
                                    requestQuota, info,
                                ).invoke(this)
                            }
                        }
                    }
                }
                // The spacer is the last item of every tab, leaving room under the final row.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    // The seed defaults to an empty ProfileSheetSeed when none was set. The chat callback adds
    // "direct" as the third argument that onOpenChat expects.
    profileUserId.value?.let { id ->
        UserProfileSheet(
            userId = id,
            seed = profileSeed.value ?: ProfileSheetSeed(),
            social = social,
            onDismiss = { profileUserId.value = null },
            onOpenChat = { uuid, title -> onOpenChat(uuid, title, "direct") },
            onOpenStorefront = onOpenStorefront,
        )
    }

    // Raised only by a 402 from sendRequest; the two buttons only close it or start the purchase.
    if (showPaywall.value) {
        AlertDialog(
            onDismissRequest = { showPaywall.value = false },
            title = { Text("Daily friend request limit reached") },
            text = {
                Text(
                    requestQuota.value?.message
                        ?: "Premium raises your daily friend request limit.",
                )
            },
            confirmButton = {
                Button(
                    onClick = FriendsScreenPurchaseClickLambda(
                        scope, premiumPass, payBusy, social, selectedDuration, showPaywall, info, rows, loading,
                        requestQuota, error, suggestions, browseLoading, query, browseUsers, browsePage,
                        browseHasMore, browseTotal, filterGender, filterLookingFor, filterPurpose, filterSameCity,
                    ),
                    enabled = premiumPass.value != null && !payBusy.value,
                ) { FriendsScreenPayButtonContent(payBusy).invoke(this) }
            },
            dismissButton = {
                TextButton(onClick = { showPaywall.value = false }) { Text("Not now") }
            },
        )
    }
}

/** Reloads friendships with the request quota, suggestions, and the directory's first page. */
internal fun refreshFriendsScreen(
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
) {
    // All steps run in one coroutine of the screen's scope, so the friends call finishes before
    // suggestions are fetched and before the directory load starts.
    scope.launch {
        loading.value = true
        runCatching { social.friendsWithQuota() }
            .onSuccess {
                rows.value = it.friends
                // A friends answer without a quota keeps the last known quota instead of clearing
                // it.
                requestQuota.value = it.requestQuota ?: requestQuota.value
            }
            .onFailure { setActionError(error, info, it) }
        // A failed suggestions call is ignored: the old suggestions stay and no error is shown.
        runCatching { social.suggestedUsers() }.onSuccess { suggestions.value = it }
        // loading only covers friends and suggestions; the directory has its own browseLoading
        // flag set by loadBrowse.
        loading.value = false
        // loadBrowse launches its own coroutine, so this call returns at once and the refresh
        // coroutine ends without waiting for the directory.
        loadBrowse(
            scope, social, browseLoading, query, rows, browseUsers, browsePage, browseHasMore, browseTotal,
            error, filterGender, filterLookingFor, filterPurpose, filterSameCity, requestQuota, info, 1, false,
        )
    }
}

/** Loads one directory page with the current search and filters; append adds it to the list. */
internal fun loadBrowse(
    scope: CoroutineScope,
    social: SocialRepository,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    rows: MutableState<List<FriendshipDto>>,
    browseUsers: MutableState<List<PublicUserDto>>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int>,
    error: MutableState<String?>,
    filterGender: MutableState<String?>,
    filterLookingFor: MutableState<String?>,
    filterPurpose: MutableState<String?>,
    filterSameCity: MutableState<Boolean>,
    requestQuota: MutableState<FriendRequestQuotaDto?>,
    info: MutableState<String?>,
    page: Int,
    append: Boolean,
) {
    scope.launch {
        browseLoading.value = true
        // The search and filters are captured before the call so that the answer can be matched
        // against them when it arrives.
        val asked = listOf(query.value, filterGender.value, filterLookingFor.value, filterPurpose.value, filterSameCity.value)
        runCatching {
            // sameCity is sent as true or null, never false, so an unticked box leaves the
            // parameter out rather than asking for other cities.
            social.browsePublicUsers(
                page = page,
                q = query.value,
                gender = filterGender.value,
                lookingFor = filterLookingFor.value,
                purpose = filterPurpose.value,
                sameCity = if (filterSameCity.value) true else null,
            )
        }.onSuccess { r ->
            // An answer for a search or filter that has since changed would overwrite the newer list.
            if (asked != listOf(query.value, filterGender.value, filterLookingFor.value, filterPurpose.value, filterSameCity.value)) return@onSuccess
            // Takes users when non-empty, otherwise data, otherwise an empty list; a page carried
            // under either field is accepted.
            val users = r.users.ifEmpty { r.data.orEmpty() }
            browseUsers.value = if (append) browseUsers.value + users else users
            // When the answer gives no page number, the requested page is assumed. For example,
            // Load more from page 2 asks for 3 and records 3.
            browsePage.value = r.page ?: page
            browseHasMore.value = r.hasMore == true
            // Without a server total, the size of the list after merging is used. For example, 20
            // shown plus 10 appended gives 30.
            browseTotal.value = r.total ?: browseUsers.value.size
            requestQuota.value = r.requestQuota ?: requestQuota.value
        }.onFailure { setActionError(error, info, it) }
        // Runs after success, failure and a discarded stale answer alike, so the loading flag is
        // always cleared.
        browseLoading.value = false
    }
}

/**
 * Sends a friend request. A 402 (the day's request quota is spent) opens the Premium paywall;
 * other failures show their message.
 */
private fun sendRequest(
    scope: CoroutineScope,
    social: SocialRepository,
    user: PublicUserDto,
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
    premiumPass: MutableState<PublicRoomDto?>,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
) {
    // A user without an id sends nothing and shows no message.
    val peerId = user.id ?: return
    scope.launch {
        // The old error is cleared before the call; info is left until the result sets or clears
        // it.
        error.value = null
        runCatching { social.requestFriend(peerId) }
            .onSuccess { wrap ->
                info.value = "Request sent"
                // Takes the quota from the request answer, else from a separate quota call, else
                // keeps the old value; a failed quota call does not turn the success into an
                // error.
                requestQuota.value = wrap.requestQuota
                    ?: runCatching { social.friendRequestQuota() }.getOrNull()
                    ?: requestQuota.value
                // A full reload brings in the new pending row and reloads the directory's first
                // page with the current filters.
                refreshFriendsScreen(
                    scope, social, rows, loading, requestQuota, error, info, suggestions, browseLoading, query,
                    browseUsers, browsePage, browseHasMore, browseTotal, filterGender, filterLookingFor,
                    filterPurpose, filterSameCity,
                )
            }
            .onFailure { e ->
                if (ApiError.httpCode(e) == 402) {
                    // The paywall stays in force: the request is not sent, Premium is offered.
                    runCatching { social.friendRequestQuota() }.getOrNull()?.let { requestQuota.value = it }
                    // A failure to load the rooms leaves the pass null, which keeps the purchase
                    // button disabled.
                    premiumPass.value = runCatching { social.publicRooms().premiumPass }.getOrNull()
                    // A quote is fetched only for a pass with a uuid. The duration preselects the
                    // first plan, and stays at its previous value when there is no quote or no
                    // plan.
                    premiumPass.value?.uuid?.let { uuid ->
                        quote.value = runCatching { social.roomMembershipQuote(uuid) }.getOrNull()
                        quote.value?.plans?.firstOrNull()?.duration?.let { selectedDuration.value = it }
                    }
                    // The paywall opens even when loading the pass or the quote failed.
                    showPaywall.value = true
                } else {
                    // Non-402 failures go through setActionError, which also clears any info
                    // message.
                    setActionError(error, info, e)
                }
            }
    }
}

/**
 * Shows the message ApiError derives from the failure and clears info, keeping error and info
 * exclusive like onError.
 */
internal fun setActionError(error: MutableState<String?>, info: MutableState<String?>, e: Throwable) {
    error.value = ApiError.message(e)
    info.value = null
}
