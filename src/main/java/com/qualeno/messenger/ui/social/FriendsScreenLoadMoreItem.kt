/*
 * Builds the lazy-list item that ends the browse list with a full-width "Load more" button. The
 * button's click handler and its label are separate objects, and both read the same browseLoading
 * state. While that flag is true, the button is disabled and shows a spinner. When it turns false,
 * the button is enabled again and shows text.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/** List item with the "Load more" button of the browse list. */
internal class FriendsScreenLoadMoreItem(
    private val browseLoading: MutableState<Boolean>,
    private val browsePage: MutableState<Int>,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val query: MutableState<String>,
    private val rows: MutableState<List<FriendshipDto>>,
    private val browseUsers: MutableState<List<PublicUserDto>>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseTotal: MutableState<Int>,
    private val error: MutableState<String?>,
    private val filterGender: MutableState<String?>,
    private val filterLookingFor: MutableState<String?>,
    private val filterPurpose: MutableState<String?>,
    private val filterSameCity: MutableState<Boolean>,
    private val requestQuota: MutableState<FriendRequestQuotaDto?>,
    private val info: MutableState<String?>
) {

    /**
     * Drawn as one item of the browse list; the item scope is passed in from the list.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the value during composition makes this item recompose whenever the flag
        // changes. While it is true, no click can start a second page request through this button.
        val enabled = !browseLoading.value
        // A new handler object is made on each recomposition. It stores the state holders, not
        // their current values, so a click always sees up-to-date state.
        OutlinedButton(
            onClick = FriendsScreenLoadMoreAction(
                browsePage, scope, social, browseLoading, query, rows, browseUsers,
                browseHasMore, browseTotal, error, filterGender,
                filterLookingFor, filterPurpose, filterSameCity,
                requestQuota, info
            ),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            enabled = enabled
        ) {
            // this is the button's RowScope, which is passed on to the label.
            FriendsScreenLoadMoreLabel(browseLoading).invoke(this)
        }
    }
}
