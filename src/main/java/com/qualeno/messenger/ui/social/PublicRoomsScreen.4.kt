package com.qualeno.messenger.ui.social

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.launch

private sealed interface SocialRoomsMode {
    data object Browse : SocialRoomsMode
    data object Create : SocialRoomsMode
}

@Composable
fun PublicRoomsScreen(
    social: SocialRepository,
    repository: ChatRepository?,
    modifier: Modifier = Modifier,
    onOpenLabAdmin: () -> Unit = {},
    onOpenRoom: (String) -> Unit,
    onChatResolved: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf<SocialRoomsMode>(SocialRoomsMode.Browse) }
    var favorites by remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }
    var browseCategory by remember { mutableStateOf<RoomCategoryDto?>(null) }
    var browseRooms by remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }
    var roomsLocation by remember { mutableStateOf<GeoLadderPath?>(null) }
    var pickingLocation by remember { mutableStateOf(false) }
    var trending by remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }
    var trendingLocation by remember { mutableStateOf<GeoLadderPath?>(null) }
    var pickingTrendingLocation by remember { mutableStateOf(false) }
    var browseQuery by remember { mutableStateOf("") }
    var browseSort by remember { mutableStateOf("default") }
    var browseCursor by remember { mutableStateOf<String?>(null) }
    var browseHasMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Unlike the other state here, this survives configuration changes and process recreation, so
    // it must stay a saveable type.
    var confirmSlug by rememberSaveable { mutableStateOf<String?>(null) }
    var reportTarget by remember { mutableStateOf<PublicRoomDto?>(null) }
    var reportReason by remember { mutableStateOf("spam") }
    var reportBusy by remember { mutableStateOf(false) }

    // Reports the current report target; the room owner is not notified.
    fun submitRoomReport(reason: String, alsoBlock: Boolean = false) {
        // Does nothing without a target, a room uuid or a repository; reportBusy is then left
        // unchanged.
        val room = reportTarget ?: return
        val uuid = room.uuid ?: return
        val repo = repository ?: return
        reportBusy = true
        scope.launch {
            runCatching {
                repo.report(
                    reason = reason,
                    conversationUuid = room.conversationUuid,
                    roomUuid = uuid,
                    details = "Room report: " + (room.title ?: room.slug ?: uuid),
                    alsoBlock = alsoBlock,
                )
            }.onSuccess {
                // Success text goes through the error slot, so it shows wherever errors do.
                error = if (alsoBlock) {
                    "Report submitted and related chat blocked (if linked). Brightwave will review."
                } else {
                    "Report submitted. Brightwave will review \u2014 the room owner is not notified."
                }
                // Cleared only on success; after a failure the target stays set so the report can
                // be retried.
                reportTarget = null
            }.onFailure { error = ApiError.message(it) }
            // Reached after both success and failure, since runCatching catches the exception.
            reportBusy = false
        }
    }

    // Refreshes favourites, then reloads the first browse page of the open category.
    fun reloadBrowseAndFav() {
        scope.launch {
            // A favourites failure is ignored and the browse reload still runs.
            runCatching { social.roomFavorites() }
                .onSuccess { applyFavoriteLists(it) }
            // With no category open, only favourites are refreshed.
            val key = browseCategory?.key ?: return@launch
            val (geoState, city) = cityBrowseGeo(key)
            // A blank query and the "default" sort are sent as null; a null cursor asks for the
            // first page, which replaces the current list.
            runCatching {
                social.publicRooms(
                    city = city,
                    state = geoState,
                    category = key,
                    q = browseQuery.trim().takeIf { it.isNotEmpty() },
                    sort = browseSort.takeIf { it != "default" },
                    cursor = null,
                    limit = 40,
                )
            }.onSuccess {
                // Filtering after the fetch can leave fewer than 40 rooms on a page even when more
                // remain.
                browseRooms = it.rooms.filter { r ->
                    // The premium pass room is left out of the browse list.
                    r.slug != "premium-pass"
                }
                browseCursor = it.nextCursor
                // A missing hasMore counts as no more pages.
                browseHasMore = it.hasMore == true
            }
        }
    }

}
