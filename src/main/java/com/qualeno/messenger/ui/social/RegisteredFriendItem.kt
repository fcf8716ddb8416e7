/*
 * Renders one row of a registered-user list for a given index. It looks up the PublicUserDto at
 * that index, fills a FriendListRow with the user's display fields, attaches a remembered
 * RegisteredProfileClick handler and supplies RegisteredRowContent as the row body. It matches the
 * public-user row except for the default footer text and the click and content types it uses. No
 * state lives here: the list and the screen-owned MutableState holders are carried and forwarded
 * unchanged, so writes through them reach every other reader of the same holders.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/**
 * Only items and the two profile states are read directly here, the latter by the click handler.
 * Every other field is forwarded as-is to RegisteredRowContent.
 */
private class RegisteredFriendItem(
    private val items: List<PublicUserDto>,
    private val profileUserIdState: MutableState<String?>,
    private val profileSeedState: MutableState<PublicProfileSeed?>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val socialRepository: SocialRepository,
    private val onOpenChat: (String, String, String?) -> Unit,
    private val errorState: MutableState<String?>,
    private val infoState: MutableState<String?>,
    private val requestQuotaState: MutableState<Pair<Int, Int>?>,
    private val premiumPassState: MutableState<com.qualeno.messenger.data.api.PremiumPassDto?>,
    private val quoteState: MutableState<com.qualeno.messenger.data.api.StarQuoteResponse?>,
    private val selectedDurationState: MutableState<String>,
    private val showPaywallState: MutableState<Boolean>,
    private val browseUsersState: MutableState<List<PublicUserDto>>,
    private val suggestionsState: MutableState<List<PublicUserDto>>,
    private val identityHitsState: MutableState<List<PublicUserDto>>,
    private val rowsState: MutableState<List<FriendWithMessage>>,
    private val loadingState: MutableState<Boolean>,
    private val browseLoadingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val browsePageState: MutableState<Int>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val browseTotalState: MutableState<Int>,
    private val filterGenderState: MutableState<String?>,
    private val filterLookingForState: MutableState<String?>,
    private val filterPurposeState: MutableState<String?>,
    private val filterSameCityState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The name falls back in order: name, then nickname, then the literal "User". A user with
        // both name and nickname null therefore shows "User". The footer shows the item's reason,
        // or a fixed registration label when reason is null.
        FriendListRow(
            name = item.name ?: item.nickname ?: "User",
            avatarUrl = item.avatarUrl,
            subtitle = discoverSubtitle(item),
            footer = item.reason ?: "Registered on ExampleChat",
            onClick = remember(item) {
                // Because remember is keyed on item, the click object is rebuilt only when this
                // position shows a different user. The profile state holders are captured when it
                // is built and are not part of the key.
                RegisteredProfileClick(item, profileUserIdState, profileSeedState)
            },
        ) {
            // Every shared holder is passed through under the same parameter name. A new piece of
            // screen state must be added to this constructor and to this call together.
            RegisteredRowContent(
                item = item,
                context = context,
                coroutineScope = coroutineScope,
                socialRepository = socialRepository,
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
}
