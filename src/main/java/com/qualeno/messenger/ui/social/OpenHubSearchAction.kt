/*
 * Two callback classes capture the same twelve values and forward them, in the same order, to
 * openHubSearch. OpenHubSearchImeAction fits a keyboard action slot and takes a
 * KeyboardActionScope. OpenHubSearchAction fits a plain no-argument callback such as a click. The
 * MutableState holders are passed by reference, so anything openHubSearch writes to them is seen
 * by every composable reading those same states.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import kotlinx.coroutines.CoroutineScope

internal class OpenHubSearchImeAction(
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
) : Function1<KeyboardActionScope, Unit> {
    /**
     * The keyboard scope is never used, so submitting from the keyboard does the same thing as the
     * no-argument action below.
     */
    override operator fun invoke(keyboardScope: KeyboardActionScope) {
        openHubSearch(
            social,
            scope,
            hubSearch,
            error,
            browseCategory,
            browseError,
            browseQuery,
            browseSort,
            browseCursor,
            browseHasMore,
            browseRooms,
            browseLoading,
        )
    }
}

internal class OpenHubSearchAction(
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
) : () -> Unit {
    /**
     * The argument order must match the call above. Swapping two states of the same type, such as
     * browseQuery and browseSort, would still compile.
     */
    override fun invoke() = openHubSearch(social, scope, hubSearch, error, browseCategory, browseError, browseQuery, browseSort, browseCursor, browseHasMore, browseRooms, browseLoading)
}
