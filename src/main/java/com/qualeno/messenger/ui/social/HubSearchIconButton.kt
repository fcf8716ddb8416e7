/*
 * Search icon button for the social hub. Its type is @Composable () -> Unit, so it can be dropped
 * straight into a composable slot. Each time it is composed, it builds a fresh OpenHubSearchAction
 * from the repository, scope, search text, error and browse state holders, and uses that action as
 * the click handler.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import kotlinx.coroutines.CoroutineScope

internal class HubSearchIconButton(
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val hubSearch: MutableState<String>,
    private val error: MutableState<String?>,
    private val browseCategory: MutableState<RoomCategoryDto?>,
    private val browseError: MutableState<String?>,
    private val browseQuery: MutableState<String>,
    private val browseSort: MutableState<String>,
    private val browseCursor: MutableState<String?>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val browseLoading: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * The arguments are positional and several share a type, such as error and browseError, so a
     * swapped order would still compile. The null contentDescription leaves the icon unlabelled
     * for accessibility services.
     */
    @Composable
    override fun invoke() = IconButton(onClick = OpenHubSearchAction(social, scope, hubSearch, error, browseCategory, browseError, browseQuery, browseSort, browseCursor, browseHasMore, browseRooms, browseLoading), content = { Icon(Icons.Filled.Search, contentDescription = null) })
}
