package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.data.geo.GeoLadderPath

// ── State readers and writers for the screen ──
private fun readFlagA(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagA(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

fun readFlagB(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagB(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readTextA(
    state: MutableState<String>,
): String = state.value

private fun readFlagC(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagC(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

fun readFlagD(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagD(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

fun readFlagE(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagE(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readTextB(
    state: MutableState<String>,
): String = state.value

fun readCategories(
    state: MutableState<List<RoomCategoryDto>>,
): List<RoomCategoryDto> = state.value

private fun readRoomsA(
    state: MutableState<List<PublicRoomDto>>,
): List<PublicRoomDto> = state.value

fun readQuota(
    state: MutableState<RoomsHubQuotaDto?>,
): RoomsHubQuotaDto? = state.value

fun readCount(
    state: MutableState<Int>,
): Int = state.value

private fun writeCount(
    state: MutableState<Int>,
    count: Int,
) {
    state.value = count
}

fun readFlagF(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagF(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readRoomA(
    state: MutableState<PublicRoomDto?>,
): PublicRoomDto? = state.value

fun readTextC(
    state: MutableState<String>,
): String = state.value

fun readRoomB(
    state: MutableState<PublicRoomDto?>,
): PublicRoomDto? = state.value

private fun readFlagG(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagG(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagH(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagH(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagI(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagI(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readAcked(
    state: MutableState<Set<String>>,
): Set<String> = state.value

private fun readRoomC(
    state: MutableState<PublicRoomDto?>,
): PublicRoomDto? = state.value

private fun readFlagJ(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagJ(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagK(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagK(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagL(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagL(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readMembership(
    state: MutableState<RoomMembershipSummaryDto?>,
): RoomMembershipSummaryDto? = state.value

fun readFlagM(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagM(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagN(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagN(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readTextD(
    state: MutableState<String>,
): String = state.value

private fun readTextE(
    state: MutableState<String>,
): String = state.value

private fun readTextF(
    state: MutableState<String>,
): String = state.value

fun readFlagO(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagO(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readQuote(
    state: MutableState<RoomMembershipQuoteResponse?>,
): RoomMembershipQuoteResponse? = state.value

fun readTextG(
    state: MutableState<String>,
): String = state.value

fun readFlagP(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagP(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readCategory(
    state: MutableState<RoomCategoryDto?>,
): RoomCategoryDto? = state.value

fun readRoomsB(
    state: MutableState<List<PublicRoomDto>>,
): List<PublicRoomDto> = state.value

private fun readFlagQ(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagQ(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readTextH(
    state: MutableState<String>,
): String = state.value

fun readTextI(
    state: MutableState<String>,
): String = state.value

fun readTextJ(
    state: MutableState<String>,
): String = state.value

private fun readTextK(
    state: MutableState<String>,
): String = state.value

fun readFlagR(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagR(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

fun readFlagS(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagS(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readTextL(
    state: MutableState<String>,
): String = state.value

private fun readRoomsC(
    state: MutableState<List<PublicRoomDto>>,
): List<PublicRoomDto> = state.value

private fun readRoomD(
    state: MutableState<PublicRoomDto?>,
): PublicRoomDto? = state.value

private fun readFlagT(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagT(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

fun readGeo(
    state: MutableState<GeoLadderPath>,
): GeoLadderPath = state.value

private fun readFlagU(
    state: MutableState<Boolean>,
): Boolean = state.value

fun writeFlagU(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readFlagV(
    state: MutableState<Boolean>,
): Boolean = state.value

private fun writeFlagV(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

private fun readRoomE(
    state: MutableState<PublicRoomDto?>,
): PublicRoomDto? = state.value

/**
 * Only the "city" kind gets a geo filter. Any other kind yields a pair of nulls.
 */
private fun cityBrowseGeo(
    state: MutableState<GeoLadderPath>,
    kind: String,
): Pair<String?, String?> =
    if (kind != "city") {
        null to null
    } else {
        val country = readGeo(state).countryCode.trim()
        val cc =
            country.takeIf {
                // A blank country code or "ALL" in any case means no country filter, giving a null
                // first value. The city is passed through unchanged either way.
                it.isNotEmpty() && !it.equals("ALL", ignoreCase = true)
            }
        cc to readGeo(state).city
    }

/**
 * The incoming list replaces the main room list and becomes the source of favorite state.
 * Favorites and pinned lists are re-marked against it, so a room missing from it stops being a
 * favorite there. Example: if the list holds A with position 2 and the favorites list holds A and
 * B, A stays a favorite at position 2, while B becomes a non-favorite with a null position.
 */
fun applyFavoriteLists(
    roomsState: MutableState<List<PublicRoomDto>>,
    favoritesState: MutableState<List<PublicRoomDto>>,
    pinnedState: MutableState<List<PublicRoomDto>>,
    list: List<PublicRoomDto>,
) {
    writeRoomsA(roomsState, list)
    // Rooms without a uuid cannot be matched, so they never count as favorites.
    val favoriteIds = list.mapNotNull { it.uuid }.toSet()
    // If a uuid appears twice, toMap keeps the position of the last entry.
    val positions =
        list.mapNotNull { dto -> dto.uuid?.let { it to dto.favoritePosition } }.toMap()
    // Empty favorites and pinned lists are left as they are, so nothing is written back for them.
    if (readRoomsB(favoritesState).isNotEmpty()) {
        writeRoomsB(
            favoritesState,
            patchFavorites(favoriteIds, positions, readRoomsB(favoritesState)),
        )
    }
    if (readRoomsC(pinnedState).isNotEmpty()) {
        writeRoomsC(
            pinnedState,
            patchFavorites(favoriteIds, positions, readRoomsC(pinnedState)),
        )
    }
}

// Rooms without a uuid are kept unchanged.
private fun patchFavorites(
    favoriteIds: Set<String>,
    positions: Map<String, Int?>,
    list: List<PublicRoomDto>,
): List<PublicRoomDto> =
    list.map { dto ->
        val uuid = dto.uuid
        if (uuid == null) {
            dto
        } else {
            // A room that stays a favorite takes its position from the incoming list, which may be
            // null. A room that drops out always has its position cleared.
            val isFav = uuid in favoriteIds
            dto.copy(
                isFavorite = isFav,
                favoritePosition = if (isFav) positions[uuid] else null,
            )
        }
    }

/**
 * Rules count as acknowledged if the room's own rulesAcked is true or its uuid is in the local
 * set. The local set covers acks the loaded room data does not show yet.
 */
private fun roomRulesAckedLocal(
    state: MutableState<Set<String>>,
    dto: PublicRoomDto,
): Boolean {
    val id = dto.uuid
    // A null or blank uuid never matches the local set, so such a room relies on its own flag
    // alone.
    return dto.rulesAcked == true || (!id.isNullOrBlank() && id in readAcked(state))
}

/**
 * Records a local ack for one room and marks the same room as acknowledged in every list and in
 * both single-room slots.
 */
fun markRoomRulesAcked(
    ackedState: MutableState<Set<String>>,
    roomsState: MutableState<List<PublicRoomDto>>,
    featuredState: MutableState<List<PublicRoomDto>>,
    pinnedState: MutableState<List<PublicRoomDto>>,
    roomState: MutableState<PublicRoomDto?>,
    roomState1: MutableState<PublicRoomDto?>,
    uuid: String,
) {
    // A blank uuid is ignored, so no blank entry is ever added to the ack set.
    if (uuid.isBlank()) {
        return
    }
    // Adding the same uuid again leaves the set the same, so repeated acks are harmless.
    writeAcked(ackedState, readAcked(ackedState) + uuid)
    // Empty lists are skipped and not written back.
    if (readRoomsB(roomsState).isNotEmpty()) {
        writeRoomsB(roomsState, patchRoomRulesAck(uuid, readRoomsB(roomsState)))
    }
    if (readRoomsA(featuredState).isNotEmpty()) {
        writeRoomsA(featuredState, patchRoomRulesAck(uuid, readRoomsA(featuredState)))
    }
    if (readRoomsC(pinnedState).isNotEmpty()) {
        writeRoomsC(pinnedState, patchRoomRulesAck(uuid, readRoomsC(pinnedState)))
    }
    // A null room stays null, and a room with another uuid is written back unchanged.
    writeRoomB(
        roomState,
        readRoomB(roomState)?.let {
            if (it.uuid == uuid) it.copy(rulesAcked = true) else it
        },
    )
    writeRoomA(
        roomState1,
        readRoomA(roomState1)?.let { if (it.uuid == uuid) it.copy(rulesAcked = true) else it },
    )
}

private fun patchRoomRulesAck(
    uuid: String,
    list: List<PublicRoomDto>,
): List<PublicRoomDto> =
    list.map { dto ->
        if (dto.uuid == uuid) dto.copy(rulesAcked = true) else dto
    }

private fun openConversation(
    onOpen: (conversationUuid: String, conversationCellGeo: String, geoScale: String) -> Unit,
    uuid: String,
    cellGeo: String,
) {
    // The geo scale passed on is always "group", whatever room is opened.
    onOpen(uuid, cellGeo, "group")
}

// An empty category list is replaced by the built-in fallback; the flag records which one is used.
private fun ensureCategories(
    state: MutableState<Boolean>,
    list: List<RoomCategoryDto>,
): List<RoomCategoryDto> {
    // A non-empty list is used as given and the flag is cleared.
    if (list.isNotEmpty()) {
        writeFlagT(state, false)
        return list
    }
    writeFlagT(state, true)
    return fallbackRoomCategories()
}
