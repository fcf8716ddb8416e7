/*
 * Draws the action row for one user entry: a leading icon button, then one main button chosen by
 * the friendship status string. The class holds shared screen-wide MutableState objects and hands
 * each click handler only the subset it needs. Any state a handler changes is seen by every
 * composable that reads it. The row itself changes no state.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope

/** Action row of a user entry; the main button depends on the friendship status. */
internal class FriendsScreenLambda12_1_9_5_2(
    private val status: String,
    private val context: Context,
    private val user: PublicUserDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: MutableState<String>,
    private val info: MutableState<String>,
    private val requestQuota: MutableState<FriendRequestQuotaDto>,
    private val premiumPass: MutableState<PublicRoomDto>,
    private val quote: MutableState<RoomMembershipQuoteResponse>,
    private val selectedDuration: MutableState<String>,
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
    private val browseTotal: MutableState<Int>,
    private val filterGender: MutableState<String>,
    private val filterLookingFor: MutableState<String>,
    private val filterPurpose: MutableState<String>,
    private val filterSameCity: MutableState<Boolean>
) {

    /**
     * The status is a constructor value, not observed state, so a new status needs a new instance
     * of this class; composing the same instance again always gives the same branch.
     */
    @Composable
    operator fun invoke() {
        // Zero spacing puts the buttons directly next to each other, and centring aligns the icon
        // button with the taller text button.
        Row(
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon button is drawn for every status, and its handler receives only the context
            // and the user.
            IconButton(
                onClick = FriendsScreenLambda12_1_9_5_2_1_1(context, user),
                content = ComposableSingletonsFriendsScreen.lambda23
            )
            // Matching is exact and case-sensitive: "Accepted", an empty string or any unknown
            // value falls to the else branch. The "pending" button is disabled, so it takes no
            // clicks. The else branch is the only one whose handler gets the quota, paywall,
            // browse list and filter state, so only that path can change them.
            when (status) {
                "accepted" -> Button(
                    onClick = FriendsScreenLambda12_1_9_5_2_1_2(user, scope, social, onOpenChat, error, info),
                    content = ComposableSingletonsFriendsScreen.lambda24
                )
                "pending" -> OutlinedButton(
                    onClick = FriendsScreenLambda12_1_9_5_2_1_3,
                    enabled = false,
                    content = ComposableSingletonsFriendsScreen.lambda25
                )
                else -> Button(
                    onClick = FriendsScreenLambda12_1_9_5_2_1_4(
                        user, scope, social, onOpenChat, error, info, requestQuota, premiumPass, quote,
                        selectedDuration, showPaywall, browseUsers, suggestions, identityHits, rows, loading,
                        browseLoading, query, browsePage, browseHasMore, browseTotal, filterGender,
                        filterLookingFor, filterPurpose, filterSameCity
                    ),
                    content = ComposableSingletonsFriendsScreen.lambda26
                )
            }
        }
    }
}
