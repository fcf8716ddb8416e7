/*
 * Composable that renders the people chips as a horizontally scrolling row meant to sit inside an
 * item of an outer lazy list. It adds 6dp of vertical padding and 10dp between neighbouring chips,
 * then delegates item creation to PeopleChipsItems, which it builds from exactly the fields it was
 * given. It holds no logic of its own; every state holder is forwarded so chips can change
 * screen-wide state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Instances are plain holders; the screen state lives in the MutableState objects, which this row
 * shares with whoever created them.
 */
internal class PeopleChipsRow(
	private val peopleChips: List<PublicUserDto>,
	private val scope: CoroutineScope,
	private val social: SocialRepository,
	private val onOpenChat: (String, String, String) -> Unit,
	private val error: MutableState<String>,
	private val info: MutableState<String>,
	private val requestQuota: MutableState<FriendRequestQuotaDto?>,
	private val premiumPass: MutableState<PublicRoomDto?>,
	private val quote: MutableState<RoomMembershipQuoteResponse?>,
	private val selectedDuration: MutableState<String>,
	private val showPaywall: MutableState<Boolean>,
	private val browseUsers: MutableState<List<PublicUserDto>>,
	private val suggestions: MutableState<List<PublicUserDto>>,
	private val identityHits: MutableState<List<PublicUserDto>>,
	private val rows: MutableState<List<FriendshipDto>?>,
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
) {

	/**
	 * Takes a LazyItemScope so it can be called from within an item block of an enclosing lazy
	 * list.
	 */
	@Composable
	operator fun invoke(
		item: LazyItemScope,
	) {
		// spacedBy puts gaps only between chips, not at the ends, so twelve chips give eleven 10dp
		// gaps, 110dp in total. A new PeopleChipsItems is built each time this composable runs.
		LazyRow(
			modifier = Modifier.padding(vertical = 6.dp),
			horizontalArrangement = Arrangement.spacedBy(10.dp),
			content = PeopleChipsItems(
				peopleChips = peopleChips,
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
			)
		)
	}
}
