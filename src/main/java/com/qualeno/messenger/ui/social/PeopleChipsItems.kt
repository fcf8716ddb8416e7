/*
 * Fills a horizontal lazy list with one chip per user, capped at twelve. Keys come from
 * PublicUserKey, content types from PeopleChipContentType, and each chip's body from
 * PeopleChipItem. All three are handed the same truncated list, so index i in every callback
 * refers to the same user. The many state holders are not read here; they pass through unchanged
 * so each chip can read and update the shared screen state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Acts as a LazyListScope content lambda, so a LazyRow can take an instance directly as its
 * content.
 */
internal class PeopleChipsItems(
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
) : (LazyListScope) -> Unit {

	override fun invoke(
		lazyRow: LazyListScope,
	) {
		// At most 12 chips are shown in the row.
		val list: List<PublicUserDto> = peopleChips.take(12)

		// Typed as a plain function, so PeopleChipKey receives the key strategy rather than the
		// PublicUserKey object type.
		val function: (PublicUserDto) -> Any = PublicUserKey

		val function1: (PublicUserDto) -> Any? = PeopleChipContentType

		// count, key, contentType and itemContent must all use list, not peopleChips. With 20
		// users, count is 12, and indices 0..11 stay in range for every callback. An empty list
		// yields no items.
		lazyRow.items(
			count = list.size,
			key = PeopleChipKey(function, list),
			contentType = PeopleChipContentTypeFor(function1, list),
			itemContent = PeopleChipItem(
				items = list,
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
