/*
 * Builds the content of a lazy browse list: a search header, a filter row, the browsed users, and
 * a load-more item when more pages exist. The class is a (LazyListScope) -> Unit, so it can be
 * passed wherever list content is expected. It holds the MutableState objects that the header,
 * filters, rows, actions and loader read and write. Rows come from browseUsersState after
 * visibleDiscover applies relatedIds and keepSeed. The loading flag and that filtered list decide
 * whether a placeholder, an empty hint or neither appears. Each row's actions and the load-more
 * item get the same state objects, so their writes change what this list shows the next time it is
 * built.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse

/**
 * Keeps no state of its own; each field is either read here or handed on to the child composables.
 */
private class FriendsListContent(
  private val social: SocialRepository,
  private val queryState: MutableState<String>,
  private val browseUsersState: MutableState<List<PublicUserDto>>,
  private val browseTotalState: MutableState<Int>,
  private val filterGenderState: MutableState<String?>,
  private val filterSameCityState: MutableState<Boolean>,
  private val filterLookingForState: MutableState<String?>,
  private val filterPurposeState: MutableState<String?>,
  private val relatedIds: Set<Long>,
  private val keepSeed: Boolean,
  private val browseLoadingState: MutableState<Boolean>,
  private val profileUserIdState: MutableState<Long?>,
  private val profileSeedState: MutableState<ProfileSheetSeed?>,
  private val context: android.content.Context,
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val onOpenChat: (String, String, String) -> Unit,
  private val errorState: MutableState<String?>,
  private val infoState: MutableState<String?>,
  private val requestQuotaState: MutableState<FriendRequestQuotaDto?>,
  private val premiumPassState: MutableState<PublicRoomDto?>,
  private val quoteState: MutableState<RoomMembershipQuoteResponse?>,
  private val selectedDurationState: MutableState<String>,
  private val showPaywallState: MutableState<Boolean>,
  private val suggestionsState: MutableState<List<PublicUserDto>>,
  private val identityHitsState: MutableState<List<PublicUserDto>>,
  private val rowsState: MutableState<List<FriendshipDto>>,
  private val loadingState: MutableState<Boolean>,
  private val browsePageState: MutableState<Int>,
  private val browseHasMoreState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
  // Items are added in display order, so the header and filter row always sit above the user rows
  // and the load-more item is always last.
  override fun invoke(listScope: LazyListScope) {
    listScope.item {
      BrowseHeader(
          social = social,
          queryState = queryState,
          browseUsersState = browseUsersState,
          browseTotalState = browseTotalState,
      )
    }
    listScope.item {
      FilterRow(
          filterGenderState = filterGenderState,
          filterSameCityState = filterSameCityState,
          filterLookingForState = filterLookingForState,
          filterPurposeState = filterPurposeState,
      )
    }
    // Computed once per build, outside the item lambdas, so both empty checks and the items call
    // below work on the same list.
    val visible = visibleDiscover(relatedIds, keepSeed, readBrowseUsers(browseUsersState))
    // The two checks exclude each other: an empty list shows the placeholder while loading and the
    // hint otherwise, and a non-empty list shows neither.
    if (readBrowseLoading(browseLoadingState) && visible.isEmpty()) {
      listScope.item { LoadingPlaceholder() }
    }
    if (!readBrowseLoading(browseLoadingState) && visible.isEmpty()) {
      listScope.item { EmptyResultsHint(queryState) }
    }
    // Rows are keyed by friendKey, so each row's remembered state stays with its user when the
    // list changes or grows.
    listScope.items(items = visible, key = friendKey) { user ->
      val displayName = user.name ?: user.nickname ?: "User"
      val subtitle = discoverSubtitle(user)
      // A null reason falls back to a fixed label.
      val reason = user.reason ?: "Public · similar"
      // Remembered per user, so the click handler is reused across recompositions and rebuilt only
      // when the user value changes.
      val openProfile =
          remember(user) { OpenProfileAction(user, profileUserIdState, profileSeedState) }
      FriendListRow(
          title = displayName,
          subtitle = subtitle,
          reason = reason,
          avatarUrl = user.avatarUrl,
          onClick = openProfile,
      ) {
        // The trailing lambda holds the row's actions; they get the friendship status and every
        // state holder, so they can reach the lists, messages, quota, paywall and filters.
        FriendActions(
            status = user.friendshipStatus,
            context = context,
            user = user,
            scope = scope,
            social = social,
            onOpenChat = onOpenChat,
            errorState = errorState,
            infoState = infoState,
            requestQuotaState = requestQuotaState,
            premiumPassState = premiumPassState,
            quoteState = quoteState,
            selectedDurationState = selectedDurationState,
            showPaywallState = showPaywallState,
            browseUsersState = browseUsersState,
            suggestionsState = suggestionsState,
            identityHitsState = identityHitsState,
            rowsState = rowsState,
            loadingState = loadingState,
            browseLoadingState = browseLoadingState,
            queryState = queryState,
            browsePageState = browsePageState,
            browseHasMoreState = browseHasMoreState,
            browseTotalState = browseTotalState,
            filterGenderState = filterGenderState,
            filterLookingForState = filterLookingForState,
            filterPurposeState = filterPurposeState,
            filterSameCityState = filterSameCityState,
        )
      }
    }
    // The load-more item is added only while browseHasMoreState is true. It is handed the page
    // counter, query, filters and list state.
    if (readBrowseHasMore(browseHasMoreState)) {
      listScope.item {
        LoadMoreItem(
            browseLoadingState = browseLoadingState,
            browsePageState = browsePageState,
            scope = scope,
            social = social,
            queryState = queryState,
            rowsState = rowsState,
            browseUsersState = browseUsersState,
            browseHasMoreState = browseHasMoreState,
            browseTotalState = browseTotalState,
            errorState = errorState,
            filterGenderState = filterGenderState,
            filterLookingForState = filterLookingForState,
            filterPurposeState = filterPurposeState,
            filterSameCityState = filterSameCityState,
            requestQuotaState = requestQuotaState,
            infoState = infoState,
        )
      }
    }
  }
}
