/*
 * Builds the Chats tab and owns its state: the conversations, error, loading and refreshing flags,
 * search query, chosen filter and overflow-menu flag are all remembered here and passed to the
 * helpers that read or change them. Data flows from ChatRepository into conversations, first from
 * the cache and then through chatListScreenRefresh. From there it passes through chatListFiltered
 * with the current filter and query, and into the pull-to-refresh content. The Retry button and
 * the pull gesture build ChatListRefreshAction from the same states, so they write into the same
 * list as the first load.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.ui.home.OfflineBanner
import com.qualeno.messenger.ui.theme.GlColors

/** The chat list's filter chips, in the order shown. */
internal enum class ChatListFilter(val label: String) {
    /**
     * The declaration order is the chip order, because the chip row iterates entries.
     */
    All("All"),
    Unread("Unread"),
    Groups("Groups"),
    Starred("Starred"),
    Archived("Archived"),
}

/**
 * The Chats tab: a search field, filter chips (all, unread, groups, starred, archived), an offline
 * banner and the pull-to-refresh list of conversations, pinned ones first. The cached list shows at
 * once, then the server's. A row opens its chat through [onOpenChat] (uuid, title, type, kind); a
 * long press pins, archives, mutes or stars it. The top bar's overflow menu holds the other
 * destinations and log out ([auth] logs out, then [onLogout] runs).
 */
@Composable
fun ChatListScreen(
    chat: ChatRepository,
    auth: AuthRepository,
    myUserId: Long?,
    isOnline: Boolean,
    onOpenChat: (String, String, String, String?) -> Unit,
    onNewChat: () -> Unit,
    onLogout: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenStarred: () -> Unit,
    onOpenSettings: () -> Unit,
    onNewGroup: () -> Unit = ChatListNewGroupNoOp,
    onOpenBroadcasts: () -> Unit = ChatListOpenBroadcastsNoOp,
    onCommunities: () -> Unit = ChatListCommunitiesNoOp,
    onOpenStatus: () -> Unit = ChatListOpenStatusNoOp,
    onOpenPublicRooms: () -> Unit = ChatListOpenPublicRoomsNoOp,
    onOpenFriends: () -> Unit = ChatListOpenFriendsNoOp,
    onOpenContacts: () -> Unit = ChatListOpenContactsNoOp,
    onMyShop: () -> Unit = ChatListMyShopNoOp,
    onOpenChatLists: () -> Unit = {},
) {
    // A single scope, bound to the screen's composition, is shared by the top-bar actions, the
    // refresh actions and the list content.
    val scope = rememberCoroutineScope()
    // Holds active and archived conversations together; chatListFiltered separates them when
    // rendering.
    val conversations = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Passed only to the refresh actions below, not to the first load, so it marks a pull or retry
    // refresh as opposed to the initial load.
    val refreshing = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(ChatListFilter.All) }
    // Handed to the top-bar actions; the menu actions set it false before running their callbacks.
    val menuOpen = remember { mutableStateOf(false) }

    // The cached list first (also what shows offline), then the server's.
    LaunchedEffect(chat) {
        // The active cache comes first, then the archived cache, and a null cache becomes empty
        // through orEmpty.
        val cached = chat.cachedConversations().orEmpty() + chat.cachedConversations(archived = true).orEmpty()
        // The cache is applied only to an empty list, so it never overwrites rows already shown
        // when the effect runs again.
        if (conversations.value.isEmpty() && cached.isNotEmpty()) conversations.value = cached
        // The server load then runs in this effect's coroutine. Because the effect is keyed on
        // chat, it starts again only when a different repository is passed.
        chatListScreenRefresh(scope, chat, conversations, error, loading)
    }

    // Recomputed on every recomposition from the three states, so typing or picking a chip updates
    // the rows without a reload.
    val filtered = chatListFiltered(conversations.value, filter.value, query.value)

    // Keyed on every callback, so a new lambda from the caller rebuilds the actions object, while
    // the remembered states and scope stay the same objects.
    val topBarActions = remember(onNewGroup, onOpenBroadcasts, onCommunities, onOpenStatus, onOpenPublicRooms, onOpenFriends, onOpenContacts, onMyShop, onOpenAbout, onOpenStarred, onOpenSettings, onLogout, onOpenChatLists) {
        ChatListTopBarActions(
            menuOpen = menuOpen,
            onNewGroup = onNewGroup,
            onOpenBroadcasts = onOpenBroadcasts,
            onCommunities = onCommunities,
            onOpenStatus = onOpenStatus,
            onOpenPublicRooms = onOpenPublicRooms,
            onOpenFriends = onOpenFriends,
            onOpenContacts = onOpenContacts,
            onMyShop = onMyShop,
            onOpenChatLists = onOpenChatLists,
            onOpenAbout = onOpenAbout,
            onOpenStarred = onOpenStarred,
            onOpenSettings = onOpenSettings,
            scope = scope,
            auth = auth,
            onLogout = onLogout,
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Chats") },
                // Called through the class's own composable invoke, with the top bar's RowScope.
                actions = { topBarActions.invoke(this) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNewChat) {
                Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "New chat")
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OfflineBanner(!isOnline, "You're offline — showing saved chats.")
            // The change handler is remembered once, built around the same query state that
            // chatListFiltered and the empty text read.
            OutlinedTextField(
                value = query.value,
                onValueChange = remember { ChatListQueryChangeHandler(query) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                placeholder = { Text("Search chats") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = { ChatListClearAction(query) },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only the Archived chip carries a count: all conversations with isArchived true,
                // whatever the query. For example, 3 archived chats label it Archived (3), while
                // zero shows the bare label.
                ChatListFilter.entries.forEach { f ->
                    val count = if (f == ChatListFilter.Archived) conversations.value.count { it.isArchived == true } else 0
                    FilterChip(
                        selected = filter.value == f,
                        onClick = { filter.value = f },
                        label = { Text(if (count > 0) "${f.label} ($count)" else f.label) },
                    )
                }
            }
            // During a pull or retry refresh the linear bar is hidden, so it shows only for loads
            // that are not marked as refreshing.
            if (loading.value && !refreshing.value) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // The error row appears while a load has failed, above the list, which still shows
            // what it held before.
            error.value?.let { msg ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(msg, color = GlColors.Danger, modifier = Modifier.weight(1f))
                    // Retry builds the same refresh action as the pull gesture, from the same
                    // states.
                    TextButton(onClick = ChatListRefreshAction(chat, scope, refreshing, conversations, error, loading)) {
                        Text("Retry")
                    }
                }
            }
            PullToRefreshBox(
                isRefreshing = refreshing.value,
                onRefresh = ChatListRefreshAction(chat, scope, refreshing, conversations, error, loading),
                modifier = Modifier.fillMaxSize(),
            ) {
                // Rebuilt on each recomposition from the current filtered list and the shared
                // states.
                val content = ChatListPullToRefreshContent(
                    filtered = filtered,
                    myUserId = myUserId,
                    chat = chat,
                    onOpenChat = onOpenChat,
                    scope = scope,
                    itemsState = conversations,
                    errorState = error,
                    loadingState = loading,
                )
                // Invoked with the PullToRefreshBox's BoxScope as its receiver.
                content(this)
                // The empty text waits until loading ends, so a first load with an empty cache
                // shows the progress bar instead of an early empty message.
                if (filtered.isEmpty() && !loading.value) {
                    Text(
                        chatListEmptyText(filter.value, query.value),
                        color = GlColors.OnSurfaceVariant,
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    )
                }
            }
        }
    }
}

/**
 * The rows to show: archived conversations only under [ChatListFilter.Archived] and never
 * elsewhere, narrowed by the filter and by [query] (title, peer name, phone or username, last
 * message), pinned conversations first and otherwise in the server's order.
 */
internal fun chatListFiltered(
    all: List<ConversationDto>,
    filter: ChatListFilter,
    query: String,
): List<ConversationDto> {
    // The query is trimmed once, so surrounding spaces never stop a match, and a blank query keeps
    // every row.
    val q = query.trim()
    // Three filters run in order: the archived split, then the chip, then the query. The final
    // sort is stable and puts true above false, so pinned chats rise while each group keeps the
    // server's order.
    return all
        .filter { (it.isArchived == true) == (filter == ChatListFilter.Archived) }
        .filter {
            // The chip pass: All and Archived narrow nothing beyond the archived split above.
            when (filter) {
                ChatListFilter.All, ChatListFilter.Archived -> true
                // Same rule as the row badge: a positive count or a chat marked unread.
                ChatListFilter.Unread -> (it.unreadCount ?: 0) > 0 || it.isMarkedUnread == true
                // Only the exact type group matches, so a null type never counts as a group here.
                ChatListFilter.Groups -> it.type == "group"
                ChatListFilter.Starred -> it.isStarred == true
            }
        }
        .filter {
            // A chat matches if any one field contains the query. The phone is compared
            // case-sensitively and the other fields ignore case; for example, ali matches the
            // username Alice.
            q.isEmpty() ||
                chatListRowTitle(it).contains(q, ignoreCase = true) ||
                it.peer?.phone?.contains(q) == true ||
                it.peer?.username?.contains(q, ignoreCase = true) == true ||
                it.lastMessage?.body?.contains(q, ignoreCase = true) == true
        }
        .sortedByDescending { it.isPinned == true }
}

/**
 * The query message wins over the filter text; for example, the query " bob " under Starred gives
 * No chats match "bob".
 */
private fun chatListEmptyText(filter: ChatListFilter, query: String): String = when {
    query.isNotBlank() -> "No chats match \"${query.trim()}\"."
    filter == ChatListFilter.Archived -> "No archived chats."
    filter == ChatListFilter.All -> "No chats yet. Tap the button below to start one."
    else -> "No chats here."
}
