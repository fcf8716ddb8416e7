/*
 * Runs the public rooms hub: a Compose screen that lists favourite rooms and a grid of categories,
 * opens a category or a search into a paged room list, and routes room entry through age, rules
 * and microphone dialogs. The screen keeps its data in remembered MutableState holders and passes
 * the holders themselves into top-level helpers such as openCategory, loadMoreBrowse,
 * openHubSearch, toggleFavorite and setFavoriteSerial, which write results back from coroutines on
 * the screen's scope. Reads go to SocialRepository caches first (cached categories, cached
 * category rooms, local search) and are then replaced by network pages, with roomsFriendlyError
 * turning failures into short messages. The shared error holder also carries success notices. The
 * remaining functions map category keys to tints, icons and subtitles and draw the row, tile,
 * card, quota and create-room widgets.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.RoomsSpeedMetrics
import com.qualeno.messenger.data.SocialRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.RoomSeatDto
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.FmdGood
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Interests
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.times
import com.qualeno.messenger.ui.theme.GlColors
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import com.qualeno.messenger.R

/**
 * Decides whether a room is treated as adults-only. A true server flag settles it at once; a false
 * or null flag still falls through to a local check on the lowercased category, title and slug.
 * For example, category "Dating" becomes "dating" and is in the set, so the result is true; a
 * title "Night chat 18+" is true by title; the word "adult" is looked for in the title only, never
 * in the slug.
 */
internal fun roomNeedsAdult(room: PublicRoomDto): Boolean {
    if (room.requiresAdult == true) return true
    // Locale.ROOT keeps lowercasing independent of the device language, so the key comparisons
    // below behave the same on every locale; null fields become empty strings and fail every test.
    val c = room.category?.lowercase(Locale.ROOT).orEmpty()
    val title = room.title?.lowercase(Locale.ROOT).orEmpty()
    val slug = room.slug?.lowercase(Locale.ROOT).orEmpty()
    return c in setOf("dating", "marriage", "women") ||
        title.contains("18+") || slug.contains("18+") || title.contains("adult")
}

/**
 * True only when the active network has a Wi-Fi or Ethernet transport. A missing
 * ConnectivityManager, no active network or no capabilities object each return false, so an
 * unknown network is treated like a mobile one. prefetchColdCategories relies on this to decide
 * whether to prefetch.
 */
internal fun isWifiOrEthernet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val net = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(net) ?: return false
    // A network that has either transport counts, even if it also reports others; a network with
    // only cellular transport gives false.
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}

/**
 * Built-in categories used when the server supplies none (see ensureCategories). Each entry holds,
 * by position, key, title, subtitle, slug and icon key, the same order as the named arguments used
 * for the search category in openHubSearch. The icon keys, such as "people" or
 * "volunteer_activism", are resolved by the two-argument categoryIcon before the category key is
 * tried, while categoryTint keys on the category key. The list has fifteen entries, so a fallback
 * is never empty.
 */
internal fun fallbackRoomCategories() = listOf(
    RoomCategoryDto("social", "Social", "Friends · hangouts · free to read", "friends-zone", "people"),
    RoomCategoryDto("marriage", "Marriage", "Rishta rooms · Premium to send", "marriage-proposals", "favorite"),
    RoomCategoryDto("dating", "Dating", "18+ · respectful · free to read", "serious-dating", "local_cafe"),
    RoomCategoryDto("city", "Near you", "City open chats · local vibes", "dubai-open-chat", "location_city"),
    RoomCategoryDto("faith", "Faith", "Respectful faith community", "faith-community-hub", "volunteer_activism"),
    RoomCategoryDto("sports", "Sports", "Cricket · football · fans", "sports-fans-world", "fitness_center"),
    RoomCategoryDto("women", "Women-safe", "Women spaces · respectful", "women-safe-lounge", "favorite"),
    RoomCategoryDto("jobs", "Jobs", "Hiring · remote · careers", "jobs-remote-work", "work"),
    RoomCategoryDto("gaming", "Gaming", "Esports · PC · mobile", "gaming-lounge", "sports_esports"),
    RoomCategoryDto("education", "Education", "Students · tutors · teachers", "education-students-hub", "school"),
    RoomCategoryDto("creators", "Creators", "Content · collab · spotlight", "media-creators", "videocam"),
    RoomCategoryDto("business", "Business", "Market · RFQ · services", "market-hub", "storefront"),
    RoomCategoryDto("trade", "Import / Export", "Country trade rooms · RFQ", "import-export-hub", "flag"),
    RoomCategoryDto("industry", "Industry", "Auto · food · tech & more", "auto-lounge", "directions_car"),
    RoomCategoryDto("support", "Help", "Support · feedback · free", "help-feedback", "help"),
)

/**
 * Virtual category with no slug; prefetchColdCategories skips its key "for_you", and it is the
 * second CategoryTabs entry.
 */
internal fun forYouCategory() =
    RoomCategoryDto("for_you", "For you", "Personalized picks", null, "star")

/**
 * Virtual category with no slug, placed first in the category grid of PublicRoomsScreen; its icon
 * key "forum" has no branch of its own in the two-argument categoryIcon and resolves through the
 * default to Forum.
 */
internal fun trendingCategory() =
    RoomCategoryDto("trending", "Trending", "Hot rooms right now", null, "forum")

/**
 * Turns a failure into a short user message. A coroutine timeout is recognised by its type before
 * any text is read; every other failure goes through ApiError.message and is matched without
 * regard to case, with the first matching branch winning.
 */
internal fun roomsFriendlyError(t: Throwable): String {
    if (t is TimeoutCancellationException) {
        return "Rooms took too long. Tap Retry — categories stay available below."
    }
    val raw = ApiError.message(t)
    // Order decides overlapping texts: a message containing both "404" and "timeout" ends at "Room
    // not found", and "503 timed out" ends at the server hiccup text, because both branches come
    // before the connection branch.
    return when {
        raw.contains("not found", ignoreCase = true) || raw.contains("404", ignoreCase = true) ->
            "Room not found. Pull to refresh and try another."
        raw.contains("Server error", ignoreCase = true) ||
            raw.contains("hiccup", ignoreCase = true) ||
            raw.contains("503", ignoreCase = true) ->
            "Rooms server hiccup. Tap Retry — categories stay available below."
        // Payment and wallet messages are returned unchanged, so the reason from the purchase flow
        // reaches the user word for word.
        raw.contains("Premium Pass", ignoreCase = true) ||
            raw.contains("wallet", ignoreCase = true) ||
            raw.contains("Purchase failed", ignoreCase = true) -> raw
        raw.contains("Unable to resolve host", ignoreCase = true) ||
            raw.contains("failed to connect", ignoreCase = true) ||
            raw.contains("timeout", ignoreCase = true) ||
            raw.contains("timed out", ignoreCase = true) ->
            "No connection. Check network, then tap Retry."
        else -> raw
    }
}

// ── State readers and writers for the screen ──
private fun readFlagA(
    state: MutableState<Boolean>,
): Boolean = state.value

/**
 * Assigning to a MutableState makes every composable that read it during composition recompose;
 * each wrapper in this group performs only that single read or assignment.
 */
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

/**
 * Read by markRoomRulesAcked for the featured list before it is patched.
 */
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

/**
 * Read by markRoomRulesAcked for the premium pass holder, which is patched only when its uuid
 * matches.
 */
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

/**
 * The set of room uuids acknowledged locally; roomRulesAckedLocal consults it alongside the
 * server's rulesAcked flag, and markRoomRulesAcked extends it.
 */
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

/**
 * Used by applyFavoriteLists and markRoomRulesAcked to read a list before replacing it with a
 * patched copy.
 */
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

/**
 * Called by ensureCategories to record whether the built-in fallback replaced an empty server
 * list.
 */
private fun writeFlagT(
    state: MutableState<Boolean>,
    flag: Boolean,
) {
    state.value = flag
}

/**
 * cityBrowseGeo reads this twice, once for the country code and once for the city, so both come
 * from the same holder.
 */
fun readGeo(
    state: MutableState<GeoLadderPath?>,
): GeoLadderPath? = state.value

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
 * Gives the (country code, city) pair sent with room queries. Only the "city" category is filtered
 * by place; every other key gets (null, null). The country code is trimmed, and an empty code or
 * "ALL" in any case becomes null, meaning no country filter. Example: a path with country " ae "
 * gives ("ae", its city); with country "all" it gives (null, its city); with no path at all it
 * gives (null, null).
 */
internal fun cityBrowseGeo(
    state: MutableState<GeoLadderPath?>,
    kind: String,
): Pair<String?, String?> =
    if (kind != "city") {
        null to null
    } else {
        // orEmpty before trim turns a missing path or a null country code into "", which the
        // takeIf below rejects.
        val country = readGeo(state)?.countryCode.orEmpty().trim()
        val cc =
            country.takeIf {
                it.isNotEmpty() && !it.equals("ALL", ignoreCase = true)
            }
        cc to readGeo(state)?.city
    }

/**
 * Stores a fresh favourites response and brings the favourite flags of two further room lists in
 * line with it. The first holder receives the response as is; every room in the second and third
 * lists is rewritten through patchFavorites so its favorited flag and position reflect membership
 * in the response. An empty second or third list is left as it is. Example: response [a at
 * position 2]; a second list [a, b] becomes [a favorited at 2, b not favorited with no position].
 */
fun applyFavoriteLists(
    roomsState: MutableState<List<PublicRoomDto>>,
    favoritesState: MutableState<List<PublicRoomDto>>,
    pinnedState: MutableState<List<PublicRoomDto>>,
    list: List<PublicRoomDto>,
) {
    writeRoomsA(roomsState, list)
    // Rooms in the response without a uuid cannot be matched, so they drop out of both lookups and
    // never mark another room as favourited.
    val favoriteIds = list.mapNotNull { it.uuid }.toSet()
    val positions =
        list.mapNotNull { dto -> dto.uuid?.let { it to dto.favoritePosition } }.toMap()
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
            val isFav = uuid in favoriteIds
            // A room that is no longer in the response also loses its position, so no stale badge
            // number can remain on a row that is not a favourite.
            dto.copy(
                favorited = isFav,
                favoritePosition = if (isFav) positions[uuid] else null,
            )
        }
    }

/**
 * True when the server already reports the rules as acknowledged or the uuid is in the local set
 * filled by markRoomRulesAcked. A null or blank uuid can pass only through the server flag.
 */
internal fun roomRulesAckedLocal(
    state: MutableState<Set<String>>,
    dto: PublicRoomDto,
): Boolean {
    val id = dto.uuid
    return dto.rulesAcked == true || (!id.isNullOrBlank() && id in readAcked(state))
}

/**
 * Records a rules acknowledgement for one room and copies rulesAcked = true into every place this
 * screen holds that room: the local set, three room lists and two single-room holders. A blank
 * uuid is ignored and nothing is written. Adding to a Set is idempotent, so acknowledging the same
 * room twice leaves one entry.
 */
fun markRoomRulesAcked(
    ackedState: MutableState<Set<String>>,
    roomsState: MutableState<List<PublicRoomDto>>,
    featuredState: MutableState<List<PublicRoomDto>>,
    pinnedState: MutableState<List<PublicRoomDto>>,
    roomState: MutableState<PublicRoomDto?>,
    premiumPassState: MutableState<PublicRoomDto?>,
    uuid: String,
) {
    if (uuid.isBlank()) {
        return
    }
    writeAcked(ackedState, readAcked(ackedState) + uuid)
    // Each non-empty list is replaced by a mapped copy in which only rows with the given uuid
    // change; empty lists are not rewritten.
    if (readRoomsB(roomsState).isNotEmpty()) {
        writeRoomsB(roomsState, patchRoomRulesAck(uuid, readRoomsB(roomsState)))
    }
    if (readRoomsA(featuredState).isNotEmpty()) {
        writeRoomsA(featuredState, patchRoomRulesAck(uuid, readRoomsA(featuredState)))
    }
    if (readRoomsC(pinnedState).isNotEmpty()) {
        writeRoomsC(pinnedState, patchRoomRulesAck(uuid, readRoomsC(pinnedState)))
    }
    // The single-room holders keep null as null and keep a different room untouched; only a
    // matching uuid gets the flag.
    writeRoomB(
        roomState,
        readRoomB(roomState)?.let {
            if (it.uuid == uuid) it.copy(rulesAcked = true) else it
        },
    )
    writeRoomA(
        premiumPassState,
        readRoomA(premiumPassState)?.let { if (it.uuid == uuid) it.copy(rulesAcked = true) else it },
    )
}

/**
 * Rows whose uuid is null never equal the non-null uuid passed in, so they pass through unchanged,
 * as do rows of other rooms.
 */
private fun patchRoomRulesAck(
    uuid: String,
    list: List<PublicRoomDto>,
): List<PublicRoomDto> =
    list.map { dto ->
        if (dto.uuid == uuid) dto.copy(rulesAcked = true) else dto
    }

/**
 * Forwards to the open callback with the geo scale fixed to "group"; the uuid and cell geo string
 * are passed through untouched.
 */
internal fun openConversation(
    onOpen: (conversationUuid: String, conversationCellGeo: String, geoScale: String) -> Unit,
    uuid: String,
    cellGeo: String,
) {
    onOpen(uuid, cellGeo, "group")
}

// An empty category list is replaced by the built-in fallback; the flag records which one is used.
internal fun ensureCategories(
    state: MutableState<Boolean>,
    list: List<RoomCategoryDto>,
): List<RoomCategoryDto> {
    // The flag is written on both paths, so it always describes the list just returned: false for
    // a non-empty server list, true when the fifteen-entry fallback was substituted.
    if (list.isNotEmpty()) {
        writeFlagT(state, false)
        return list
    }
    writeFlagT(state, true)
    return fallbackRoomCategories()
}

private fun writeRoomsA(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) { state.value = value }

private fun writeRoomsB(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) { state.value = value }

private fun writeRoomsC(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) { state.value = value }

private fun writeAcked(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }

private fun writeRoomA(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) { state.value = value }

private fun writeRoomB(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) { state.value = value }

// Paints cached room data into the screen state and prefetches category rooms on fast networks.
internal fun markPaint(painted: AtomicBoolean, cacheShown: Boolean) {
    // compareAndSet lets only the first caller with a given AtomicBoolean record the first-paint
    // metric; later calls, from any thread, find true and do nothing, so one holder yields at most
    // one metric.
    if (painted.compareAndSet(false, true)) {
        RoomsSpeedMetrics.markHubFirstPaint(cacheShown)
    }
}

/**
 * Fills the hub state from SocialRepository caches with no network call. With cached categories
 * they are shown, loading ends, the cache flag is set and the first paint is marked. Without them
 * the list comes from ensureCategories called with an empty list, which returns the built-in
 * fallback. Cached favourites and quota are applied only when present, so an empty cache never
 * clears values already on screen.
 */
internal fun paintFromCache(
    repository: SocialRepository,
    categories: MutableState<List<RoomCategoryDto>>,
    loading: MutableState<Boolean>,
    cacheShown: MutableState<Boolean>,
    empty: MutableState<Boolean>,
    painted: AtomicBoolean,
    favorites: MutableState<List<PublicRoomDto>>,
    quota: MutableState<RoomsHubQuotaDto?>,
    hubPremium: MutableState<Boolean>,
) {
    val cachedCats = repository.cachedRoomCategories()
    val cachedFav = repository.cachedRoomFavorites()
    val cachedQuota = repository.cachedHubQuota()
    if (!cachedCats.isNullOrEmpty()) {
        categories.value = cachedCats
        loading.value = false
        cacheShown.value = true
        empty.value = false
        // The first paint is marked with cacheShown = true on both branches of this check.
        markPaint(painted, cacheShown = true)
    } else {
        // An empty input always yields the fifteen-entry fallback, so the list is never empty here
        // and this branch also ends with empty false and a first-paint mark.
        categories.value = ensureCategories(loading, emptyList())
        empty.value = categories.value.isEmpty()
        if (categories.value.isNotEmpty()) {
            empty.value = false
            markPaint(painted, cacheShown = true)
        }
    }
    if (!cachedFav.isNullOrEmpty()) favorites.value = cachedFav
    if (cachedQuota != null) {
        quota.value = cachedQuota
        // The cache can only switch premium on: a cached quota with isPremium false or null keeps
        // an earlier true.
        hubPremium.value = cachedQuota.isPremium == true || hubPremium.value
    }
}

/**
 * Warms the room cache for the first two categories when the device is on Wi-Fi or Ethernet. For
 * each it skips a null key, the virtual "for_you" and "trending" keys and any category that
 * already has cached rooms, then launches one background fetch of up to 40 rooms. The returned
 * page is not used here and runCatching swallows failures, so a failed prefetch shows nothing.
 * Example: [social, marriage, dating] on Wi-Fi with social already cached launches one request,
 * for marriage.
 */
internal fun prefetchColdCategories(
    context: Context,
    categories: MutableState<List<RoomCategoryDto>>,
    repository: SocialRepository,
    scope: kotlinx.coroutines.CoroutineScope,
) {
    if (!isWifiOrEthernet(context)) return
    // take(2) caps the work at two requests; a virtual or cached entry among the first two lowers
    // that number instead of moving on to the third category.
    categories.value
        .take(2)
        .forEach { category ->
            val key = category.key
            // Virtual categories have no room list of their own to prefetch.
            if (key == null || key in listOf("for_you", "trending")) return@forEach
            if (!repository.cachedCategoryRooms(key).isNullOrEmpty()) return@forEach
            scope.launch {
                runCatching {
                    repository.publicRooms(
                        category = key,
                        limit = 40,
                    )
                }
            }
        }
}

/**
 * Two screen modes, Browse and Create; PublicRoomsScreen starts in Browse.
 */
private sealed interface SocialRoomsMode {
    data object Browse : SocialRoomsMode
    data object Create : SocialRoomsMode
}

/**
 * Root composable of the rooms hub. It creates its state as remembered MutableState holders and
 * hands the holders, not their values, to top-level helpers and action objects, so values those
 * write later from coroutines reach the UI. On first composition it triggers a reload and, for a
 * deep link slug, opens that room. The body switches between the favourites-and-categories grid
 * and a browse list, and the dialogs after the main column are composed from flags in the same
 * shared state.
 */
@Composable
fun PublicRoomsScreen(
    social: SocialRepository,
    repository: ChatRepository?,
    modifier: Modifier = Modifier,
    onOpenLabAdmin: () -> Unit = {},
    onOpenRoom: (String) -> Unit,
    onChatResolved: () -> Unit = {},
    onOpenChat: ((String, String, String) -> Unit)? = null,
    initialSlug: String? = null,
    onOpenPolicy: () -> Unit = {},
) {
    // rememberCoroutineScope ties launched work to this composition: its coroutines are cancelled
    // when the screen leaves composition, so replies arriving after that are not written into the
    // dropped state.
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf<SocialRoomsMode>(SocialRoomsMode.Browse) }
    // Holders that helpers must write are kept as named vals so they can be passed by reference;
    // the delegated var beside each is the same state, used for reads and writes inside this
    // function.
    val favoritesState = remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }; var favorites by favoritesState
    val browseCategoryState = remember { mutableStateOf<RoomCategoryDto?>(null) }; var browseCategory by browseCategoryState
    val browseRoomsState = remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }; var browseRooms by browseRoomsState
    val roomsLocationState = remember { mutableStateOf<GeoLadderPath?>(null) }; var roomsLocation by roomsLocationState
    var pickingLocation by remember { mutableStateOf(false) }
    val trendingState = remember { mutableStateOf<List<PublicRoomDto>>(emptyList()) }; var trending by trendingState
    var trendingLocation by remember { mutableStateOf<GeoLadderPath?>(null) }
    var pickingTrendingLocation by remember { mutableStateOf(false) }
    val browseQueryState = remember { mutableStateOf("") }; var browseQuery by browseQueryState
    val browseSortState = remember { mutableStateOf("default") }; var browseSort by browseSortState
    val browseCursorState = remember { mutableStateOf<String?>(null) }; var browseCursor by browseCursorState
    val browseHasMoreState = remember { mutableStateOf(false) }; var browseHasMore by browseHasMoreState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    var busy by remember { mutableStateOf(false) }
    // rememberSaveable keeps the pending confirmation slug across configuration changes and
    // process recreation, unlike the plain remember holders around it.
    var confirmSlug by rememberSaveable { mutableStateOf<String?>(null) }
    val reportTargetState = remember { mutableStateOf<PublicRoomDto?>(null) }; var reportTarget by reportTargetState
    // Starts at "spam" and is the reason the report dialog submits.
    var reportReason by remember { mutableStateOf("spam") }
    var reportBusy by remember { mutableStateOf(false) }

    // Reports the current report target; the room owner is not notified.
    fun submitRoomReport(reason: String, alsoBlock: Boolean = false) {
        // Early returns: no target, a target without uuid, or no ChatRepository means nothing is
        // sent and reportBusy stays false.
        val room = reportTarget ?: return
        val uuid = room.uuid ?: return
        val repo = repository ?: return
        // While true the dialog's Report button is disabled, so a second submission cannot start
        // while one is in flight.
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
                // Success is shown through the shared error holder, which serves as the screen's
                // notice banner, with different wording when the related chat was also blocked;
                // clearing reportTarget closes the dialog.
                error = if (alsoBlock) {
                    "Report submitted and related chat blocked (if linked). Brightwave will review."
                } else {
                    "Report submitted. Brightwave will review \u2014 the room owner is not notified."
                }
                reportTarget = null
            }.onFailure { error = ApiError.message(it) }
            // Runs after either outcome, so the Report button is enabled again after a failure
            // too.
            reportBusy = false
        }
    }

    // Refreshes favourites, then reloads the first browse page of the open category.
    fun reloadBrowseAndFav() {
        // Same flow as the top-level reloadBrowseAndFav, but over the delegated locals: favourites
        // are fetched and applied first, and the page request runs after that call settles in the
        // same coroutine. A failed favourites call is ignored and the page is still fetched.
        scope.launch {
            runCatching { social.roomFavorites() }
                .onSuccess { applyFavoriteLists(favoritesState, browseRoomsState, trendingState, it) }
            // With no open category, or one without a key, the coroutine ends after the favourites
            // step.
            val key = browseCategory?.key ?: return@launch
            val (geoState, city) = cityBrowseGeo(roomsLocationState, key)
            // The query is trimmed and a blank one is sent as null; sort "default" is sent as
            // null; cursor null asks for the first page, up to 40 rooms.
            runCatching {
                social.publicRooms(
                    city = city,
                    countryCode = geoState,
                    category = key,
                    q = browseQuery.trim().takeIf { it.isNotEmpty() },
                    sort = browseSort.takeIf { it != "default" },
                    cursor = null,
                    limit = 40,
                )
            }.onSuccess {
                browseRooms = it.rooms.filter { r ->
                    // The premium pass room is left out of the browse list.
                    r.slug != "premium-pass"
                }
                // The cursor and hasMore of this first page replace any pagination from earlier
                // pages, so loadMoreBrowse continues from here; a null hasMore counts as false.
                browseCursor = it.nextCursor
                browseHasMore = it.hasMore == true
            }
        }
    }

    val context = LocalContext.current
    // From here on the holders are plain vals read through .value, since most of them are handed
    // to helpers rather than read directly here.
    val categoriesState = remember { mutableStateOf<List<RoomCategoryDto>>(emptyList()) }
    val usingFallbackCategoriesState = remember { mutableStateOf(false) }
    val showingSavedState = remember { mutableStateOf(false) }
    val loadingState = remember { mutableStateOf(true) }
    val refreshingState = remember { mutableStateOf(false) }
    val reloadingState = remember { mutableStateOf(false) }
    // An AtomicBoolean rather than state: it guards markPaint so the first-paint metric is
    // recorded once for this composition, and changing it causes no recomposition.
    val firstPaintLogged = remember { AtomicBoolean(false) }
    val hubQuotaState = remember { mutableStateOf<RoomsHubQuotaDto?>(null) }
    val isPremiumState = remember { mutableStateOf(false) }
    val roomsUnreadTotalState = remember { mutableStateOf(0) }
    val premiumPassState = remember { mutableStateOf<PublicRoomDto?>(null) }
    val honestyDismissedState = remember { mutableStateOf(false) }
    val openingKeyState = remember { mutableStateOf<String?>(null) }
    val ageConfirmedLocalState = remember { mutableStateOf(false) }
    val pendingRoomState = remember { mutableStateOf<PublicRoomDto?>(null) }
    val showAgeState = remember { mutableStateOf(false) }
    val showRulesState = remember { mutableStateOf(false) }
    // Uuids whose rules were acknowledged while this screen is composed; roomRulesAckedLocal and
    // markRoomRulesAcked read and extend it.
    val ackedRoomUuidsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val pendingJoinAfterMicState = remember { mutableStateOf<PublicRoomDto?>(null) }
    val showMicRationaleState = remember { mutableStateOf(false) }
    val positionTargetState = remember { mutableStateOf<PublicRoomDto?>(null) }
    val browseLoadingState = remember { mutableStateOf(false) }
    val browseLoadingMoreState = remember { mutableStateOf(false) }
    val browseErrorState = remember { mutableStateOf<String?>(null) }
    val menuOpenState = remember { mutableStateOf(false) }
    val showCreatorRequestState = remember { mutableStateOf(false) }
    val creatorTitleState = remember { mutableStateOf("") }
    val creatorReasonState = remember { mutableStateOf("") }
    val creatorCategoryState = remember { mutableStateOf("social") }
    val creatorBusyState = remember { mutableStateOf(false) }
    val seatsBusyState = remember { mutableStateOf(false) }
    val showSeatsState = remember { mutableStateOf(false) }
    val seatsSummaryState = remember { mutableStateOf<RoomMembershipSummaryDto?>(null) }
    val quoteState = remember { mutableStateOf<RoomMembershipQuoteResponse?>(null) }
    // Default plan duration; openPremiumPaywall sets it back to "monthly" every time a quote
    // loads.
    val selectedDurationState = remember { mutableStateOf("monthly") }
    val showPaywallState = remember { mutableStateOf(false) }
    val payBusyState = remember { mutableStateOf(false) }
    // Built once per composition from the holders and callbacks at that moment; because holders
    // are stable references, later value changes are still visible through them.
    val topBarActions = remember {
        PublicRoomsTopBarActions(
            refreshingState, showingSavedState, menuOpenState, onOpenPolicy, showCreatorRequestState, scope,
            seatsBusyState, showSeatsState, social, seatsSummaryState, errorState, isPremiumState, premiumPassState,
            pendingRoomState, quoteState, selectedDurationState, showPaywallState,
        )
    }
    // Keeps the caller's callback before the local value below shadows the parameter name.
    val openChatCallback = onOpenChat
    // Every chat open first calls onChatResolved, then uses the caller's onOpenChat when given;
    // otherwise it falls back to onOpenRoom with only the conversation uuid, and title and type
    // are not passed on.
    val onOpenChat: (String, String, String) -> Unit = { conversationUuid, title, type ->
        onChatResolved()
        if (openChatCallback != null) openChatCallback(conversationUuid, title, type) else onOpenRoom(conversationUuid)
    }
    // Rooms are audio rooms: the join goes on once the microphone permission is granted.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val room = pendingJoinAfterMicState.value
        // Cleared before acting on the answer, so a repeated or late permission result cannot
        // start the same join twice.
        pendingJoinAfterMicState.value = null
        if (granted && room != null) {
            proceedJoin(
                context, scope, pendingJoinAfterMicState, showMicRationaleState, openingKeyState, errorState,
                onOpenChat, social, ackedRoomUuidsState, pendingRoomState, showAgeState, showRulesState,
                ageConfirmedLocalState, room,
            )
        } else if (room != null) {
            // A denial with a pending room is reported in the shared error; a result with no
            // pending room does nothing.
            error = "Microphone permission is needed to join audio rooms."
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition;
    // the reload call is made first and the deep link handled after it returns.
    LaunchedEffect(Unit) {
        PublicRoomsScreen_reload(
            social, scope, reloadingState, categoriesState, usingFallbackCategoriesState, showingSavedState,
            loadingState, firstPaintLogged, favoritesState, hubQuotaState, isPremiumState, refreshingState,
            errorState, context, roomsUnreadTotalState, premiumPassState, false,
        )
        // A room link (public-rooms/{slug}) opens that room through the same gates as a tap.
        val slug = initialSlug?.trim()?.takeIf { it.isNotEmpty() }
        if (slug != null) {
            // A slug that is not in the cache is opened with a minimal room carrying only the
            // slug, which also serves as its title.
            openRoom(
                errorState, ageConfirmedLocalState, pendingRoomState, showAgeState, ackedRoomUuidsState,
                showRulesState, context, scope, pendingJoinAfterMicState, showMicRationaleState, openingKeyState,
                onOpenChat, social, social.findCachedRoomBySlug(slug) ?: PublicRoomDto(slug = slug, title = slug),
            )
        }
    }

    // Main layout: a header row, an optional notice, then either the category grid or the browse
    // list taking the remaining height.
    Column(modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the open category's title, or "Rooms" while the grid is shown; weight(1f)
            // pushes the buttons to the end of the row.
            Text(
                browseCategory?.title ?: "Rooms",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
            if (browseCategory != null) {
                // Returns to the grid by clearing the category, its rooms and its error; query,
                // sort and cursor are left as they are until the next openCategory resets them.
                TextButton(onClick = { browseCategory = null; browseRooms = emptyList(); browseErrorState.value = null }) {
                    Text("Categories")
                }
            }
            with(topBarActions) { invoke() }
        }
        val msg = error
        // While honestyDismissedState is true no message appears in this banner; the paywall
        // dialog still shows the error on its own.
        if (msg != null && !honestyDismissedState.value) {
            PublicRoomsMessage(
                false, msg, social, scope, honestyDismissedState, categoriesState, usingFallbackCategoriesState,
                showingSavedState, loadingState, firstPaintLogged, favoritesState, hubQuotaState, isPremiumState,
                refreshingState, errorState, context, roomsUnreadTotalState, premiumPassState,
            )()
        }
        if (browseCategory == null) {
            // The spinner appears only while loading with nothing to show, so cached or fallback
            // categories hide it.
            if (loadingState.value && categoriesState.value.isEmpty()) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            }
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Favourite rows are drawn with favorited forced to true, so they show a filled
                // bookmark and the position badge even when the stored copy lacks the flag; the
                // report action gets the unmodified room.
                if (favorites.isNotEmpty()) {
                    Text("Favorites", style = MaterialTheme.typography.titleSmall)
                    favorites.forEach { room ->
                        RoomRow(
                            room.copy(favorited = true),
                            openingKeyState.value == room.uuid,
                            true,
                            OpenRoomAction(
                                room, errorState, ageConfirmedLocalState, pendingRoomState, showAgeState,
                                ackedRoomUuidsState, showRulesState, context, scope, pendingJoinAfterMicState,
                                showMicRationaleState, openingKeyState, onOpenChat, social,
                            ),
                            ToggleFavoriteAction(
                                room.copy(favorited = true), scope, social, favoritesState, browseRoomsState, trendingState,
                                browseCategoryState, roomsLocationState, browseQueryState, browseSortState,
                                browseCursorState, browseHasMoreState, errorState, positionTargetState,
                            ),
                            SetPositionTargetAction(room.copy(favorited = true), positionTargetState),
                            SetReportTargetAction(room, reportTargetState),
                        )
                    }
                }
                // Trending is put in front of the categories and the list is cut into rows of
                // three. With the fifteen fallback categories that gives sixteen tiles: five full
                // rows and a last row with one tile.
                Text("Categories", style = MaterialTheme.typography.titleSmall)
                (listOf(trendingCategory()) + categoriesState.value).chunked(3).forEach { rowCats ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A tile click reopens its category with an empty query, sort "default"
                        // and no forced refresh, so filters from an earlier category or search are
                        // dropped.
                        rowCats.forEach { cat ->
                            CategoryTile(
                                cat,
                                busy = false,
                                onClick = {
                                    openCategory(
                                        social, scope, browseQueryState, browseSortState, browseCategoryState,
                                        browseErrorState, browseCursorState, browseHasMoreState, browseRoomsState,
                                        browseLoadingState, roomsLocationState, cat, "", "default", false,
                                    )
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // Short rows are padded with weighted spacers so each tile keeps a third
                        // of the width; a row of one tile gets two spacers.
                        repeat(3 - rowCats.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        } else {
            // The spinner and the error line sit above the list, so a cached list, a notice and a
            // running fetch can all be visible together.
            if (browseLoadingState.value) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            }
            browseErrorState.value?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 12.dp))
            }
            // weight(1f) gives the list all height left below the header, banner, spinner and
            // error line.
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = PublicRoomsLazyListContent(
                    browseRoomsState, openingKeyState, errorState, ageConfirmedLocalState, pendingRoomState,
                    showAgeState, ackedRoomUuidsState, showRulesState, context, scope, pendingJoinAfterMicState,
                    showMicRationaleState, onOpenChat, social, favoritesState, trendingState, browseCategoryState,
                    roomsLocationState, browseQueryState, browseSortState, browseCursorState, browseHasMoreState,
                    positionTargetState, reportTargetState, browseLoadingMoreState, browseErrorState,
                ),
            )
        }
    }

    // Read once so the age, rules and paywall dialogs below see the same pending room; each of
    // them stays hidden while it is null, whatever its own flag says.
    val pending = pendingRoomState.value
    if (showAgeState.value && pending != null) {
        // Outside taps and Cancel both use HideAgeDialogAction; confirming passes the pending room
        // and the holders it may need to ConfirmAgeClick.
        AlertDialog(
            onDismissRequest = HideAgeDialogAction(showAgeState),
            title = { Text("Confirm you are 18+") },
            text = { Text("${pending.title ?: "This room"} is for adults only.") },
            confirmButton = {
                TextButton(
                    onClick = ConfirmAgeClick(
                        pending, scope, ageConfirmedLocalState, showAgeState, social, errorState, pendingRoomState,
                        ackedRoomUuidsState, showRulesState, context, pendingJoinAfterMicState, showMicRationaleState,
                        openingKeyState, onOpenChat,
                    ),
                ) { Text("I am 18+") }
            },
            dismissButton = { TextButton(onClick = HideAgeDialogAction(showAgeState)) { Text("Cancel") } },
        )
    }
    // The rules text is fixed here; confirming hands the pending room and every list and holder
    // that may carry it to AckRulesAndJoin, while Cancel and outside taps share
    // DismissRulesAction.
    if (showRulesState.value && pending != null) {
        AlertDialog(
            onDismissRequest = DismissRulesAction(showRulesState),
            title = { Text("Room rules") },
            text = { Text("Be respectful. No spam, scams or harassment. Reports are reviewed.") },
            confirmButton = {
                TextButton(
                    onClick = AckRulesAndJoin(
                        pending, scope, showRulesState, ackedRoomUuidsState, browseRoomsState, favoritesState,
                        trendingState, pendingRoomState, premiumPassState, social, errorState, context,
                        pendingJoinAfterMicState, showMicRationaleState, openingKeyState, onOpenChat, showAgeState,
                        ageConfirmedLocalState,
                    ),
                ) { Text("I agree") }
            },
            dismissButton = { TextButton(onClick = DismissRulesAction(showRulesState)) { Text("Cancel") } },
        )
    }
    // Allow first closes this rationale, then asks for RECORD_AUDIO; the answer arrives in the
    // micPermission callback above, which reads the pending join room.
    if (showMicRationaleState.value) {
        AlertDialog(
            onDismissRequest = { showMicRationaleState.value = false },
            title = { Text("Microphone") },
            text = { Text("Rooms are audio rooms. Allow the microphone to join.") },
            confirmButton = {
                TextButton(onClick = {
                    showMicRationaleState.value = false
                    micPermission.launch(Manifest.permission.RECORD_AUDIO)
                }) { Text("Allow") }
            },
            dismissButton = { TextButton(onClick = { showMicRationaleState.value = false }) { Text("Cancel") } },
        )
    }
    val positionRoom = positionTargetState.value
    // Offers positions 1 to 5; there is no confirm button, so picking a position is the
    // confirmation and only Cancel or an outside tap clears the target without a change.
    if (positionRoom != null) {
        AlertDialog(
            onDismissRequest = { positionTargetState.value = null },
            title = { Text("Favorite position") },
            text = {
                Column {
                    (1..5).forEach { rank ->
                        TextButton(
                            onClick = SetFavoriteSerialAction(
                                positionRoom, rank, scope, social, favoritesState, browseRoomsState, trendingState,
                                positionTargetState, browseCategoryState, roomsLocationState, browseQueryState,
                                browseSortState, browseCursorState, browseHasMoreState, errorState,
                            ),
                        ) { Text("Position $rank") }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { positionTargetState.value = null }) { Text("Cancel") } },
        )
    }
    // The request form keeps its title, reason and category in holders created above, so typed
    // text survives closing and reopening the dialog until a successful submit clears it.
    if (showCreatorRequestState.value) {
        AlertDialog(
            onDismissRequest = HideCreatorRequestAction(showCreatorRequestState),
            title = { Text("Request a room") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = creatorTitleState.value,
                        onValueChange = CreatorTitleChangeHandler(creatorTitleState),
                        label = { Text("Room title") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = creatorReasonState.value,
                        onValueChange = CreatorReasonChangeHandler(creatorReasonState),
                        label = { Text("Why this room") },
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Only the first four non-null category keys are offered, in list order,
                        // and the selected one is shown in brackets, e.g. "[social]"; the
                        // selection starts at "social" even when that key is not among the four.
                        categoriesState.value.mapNotNull { it.key }.take(4).forEach { key ->
                            TextButton(onClick = CategorySelectAction(key, creatorCategoryState)) {
                                Text(if (creatorCategoryState.value == key) "[$key]" else key)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = CreatorRequestSubmitAction(
                        scope, creatorTitleState, creatorReasonState, errorState, creatorBusyState, social,
                        creatorCategoryState, showCreatorRequestState,
                    ),
                    enabled = !creatorBusyState.value,
                ) { Text("Submit") }
            },
            dismissButton = { TextButton(onClick = HideCreatorRequestAction(showCreatorRequestState)) { Text("Cancel") } },
        )
    }
    // Seats come from the last loaded summary; a null summary and an empty seat list both show "No
    // seats yet." The Premium Page Pass button appears only while isPremiumState is false.
    if (showSeatsState.value) {
        AlertDialog(
            onDismissRequest = { showSeatsState.value = false },
            title = { Text("Listener seats") },
            text = {
                val seats = seatsSummaryState.value?.seats.orEmpty()
                if (seats.isEmpty()) Text("No seats yet.") else Column {
                    seats.forEach { seat ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(seat.title ?: "Seat", Modifier.weight(1f))
                            // Every cancel button shares seatsBusyState, so while one cancellation
                            // runs all of them are disabled.
                            TextButton(
                                onClick = CancelSeatAction(seat, scope, seatsBusyState, social, seatsSummaryState, isPremiumState, errorState),
                                enabled = !seatsBusyState.value,
                            ) { Text("Cancel seat") }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSeatsState.value = false }) { Text("Close") } },
            dismissButton = {
                if (!isPremiumState.value) TextButton(onClick = OpenPaywallAction(showSeatsState, scope, premiumPassState, errorState,
                    pendingRoomState, social, quoteState, selectedDurationState, showPaywallState)) { Text("Premium Page Pass") }
            },
        )
    }
    // The paywall of the room the menu's "Premium Page Pass" set pending: the quote's plans, then the payment.
    if (showPaywallState.value && pending != null) {
        // Shown only while both the paywall flag is set and a pending room exists; the title falls
        // back to "Premium Page Pass" when that room has no title.
        AlertDialog(
            onDismissRequest = { showPaywallState.value = false },
            title = { Text(pending.title ?: "Premium Page Pass") },
            text = {
                Column {
                    quoteState.value?.honesty?.let { Text(it) }
                    // Each plan row is clickable as a whole; the RadioButton has a null onClick,
                    // so the row's click changes selectedDurationState and the button only
                    // reflects it.
                    quoteState.value?.plans.orEmpty().forEach { plan ->
                        val dur = plan.duration.orEmpty()
                        Row(
                            Modifier.clickable(onClick = SelectDurationAction(dur, selectedDurationState)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = selectedDurationState.value == dur, onClick = null)
                            PlanSeatLabel(plan, dur)
                        }
                    }
                    // The shared error is repeated inside the dialog, so a payment failure is
                    // visible without closing it.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(
                    onClick = PayForPremiumAction(
                        pending, scope, payBusyState, social, selectedDurationState, isPremiumState, showPaywallState,
                        honestyDismissedState, categoriesState, usingFallbackCategoriesState, showingSavedState,
                        loadingState, firstPaintLogged, favoritesState, hubQuotaState, refreshingState, errorState,
                        context, roomsUnreadTotalState, premiumPassState,
                    ),
                    enabled = !payBusyState.value,
                ) { with(PayButtonLabel(payBusyState)) { Content() } }
            },
            dismissButton = { TextButton(onClick = { showPaywallState.value = false }) { Text("Not now") } },
        )
    }
    val reportRoom = reportTarget
    // Shown while a report target is set; Report submits reportReason, and the button stays
    // disabled while reportBusy is true.
    if (reportRoom != null) {
        AlertDialog(
            onDismissRequest = { reportTarget = null },
            title = { Text("Report ${reportRoom.title ?: "room"}") },
            confirmButton = {
                TextButton(onClick = { submitRoomReport(reportReason) }, enabled = !reportBusy) { Text("Report") }
            },
            dismissButton = { TextButton(onClick = { reportTarget = null }) { Text("Cancel") } },
        )
    }
}

// Refreshes favourites, then reloads the first browse page of the open category.
internal fun reloadBrowseAndFav(
    scope: CoroutineScope,
    social: SocialRepository,
    favorites: MutableState<List<PublicRoomDto>>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    trending: MutableState<List<PublicRoomDto>>,
    browseCategory: MutableState<RoomCategoryDto?>,
    roomsLocation: MutableState<GeoLadderPath?>,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
) {
    // Mirrors the local function in PublicRoomsScreen but takes the holders as parameters, so
    // toggleFavorite and setFavoriteSerial can call it outside the composable.
    scope.launch {
        runCatching { social.roomFavorites() }
            .onSuccess { applyFavoriteLists(favorites, browseRooms, trending, it) }
        // Read after the favourites call returns, so a category change made meanwhile is the one
        // that gets reloaded.
        val key = browseCategory.value?.key ?: return@launch
        val (cc, city) = cityBrowseGeo(roomsLocation, key)
        runCatching {
            social.publicRooms(
                city = city,
                countryCode = cc,
                category = key,
                q = browseQuery.value.trim().takeIf { it.isNotEmpty() },
                sort = browseSort.value.takeIf { it != "default" },
                cursor = null,
                limit = 40,
            )
        }.onSuccess {
            // The premium pass slug is filtered out here, as on every path in this file that fills
            // the browse list.
            browseRooms.value = it.rooms.filter { r -> r.slug != "premium-pass" }
            browseCursor.value = it.nextCursor
            browseHasMore.value = it.hasMore == true
        }
    }
}

// Opens a category: cached rooms show at once, then the first page is fetched unless the
// unfiltered cache is still fresh and no refresh was asked for.
internal fun openCategory(
    repository: SocialRepository,
    scope: CoroutineScope,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    selectedCategory: MutableState<RoomCategoryDto?>,
    browseError: MutableState<String?>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseLoading: MutableState<Boolean>,
    cityGeoLadder: MutableState<GeoLadderPath?>,
    dto: RoomCategoryDto,
    query: String = browseQuery.value,
    sort: String = browseSort.value,
    refresh: Boolean = false,
) {
    // A category without a key is ignored and no state changes.
    val key = dto.key ?: return
    selectedCategory.value = dto
    browseError.value = null
    browseQuery.value = query
    browseSort.value = sort
    // Cursor and hasMore are reset before loading, so loadMoreBrowse cannot append a page of the
    // previous category while this one is fetched.
    browseCursor.value = null
    browseHasMore.value = false
    // Any query text or a sort other than "default" makes the filters active, and the cache, which
    // is looked up by category key alone, is then not used.
    val hasActiveFilters = query.isNotBlank() || sort != "default"
    val cached = if (!hasActiveFilters) {
        repository.cachedCategoryRooms(key)?.filter { it.slug != "premium-pass" }.orEmpty()
    } else emptyList()
    // Cached rooms show at once without a spinner; without them the list is cleared so rows of the
    // previous category never appear under the new title.
    if (cached.isNotEmpty()) {
        browseRooms.value = cached
        browseLoading.value = false
    } else {
        browseLoading.value = true
        browseRooms.value = emptyList()
    }
    // Worked case: no filters, twelve cached rooms, a fresh cache and refresh false skip the
    // network entirely and log the skip with the cache age, or 0 when the age is unknown. refresh
    // = true always fetches.
    if (!refresh && !hasActiveFilters && cached.isNotEmpty() && repository.isCategoryCacheFresh(key)) {
        browseLoading.value = false
        RoomsSpeedMetrics.categorySyncSkipped(key, repository.categoryCacheAgeMs(key) ?: 0L)
        return
    }
    // The geo filter is computed before the launch, so the request uses the location chosen at tap
    // time.
    val (geoCc, geoCity) = cityBrowseGeo(cityGeoLadder, key)
    scope.launch {
        runCatching {
            repository.publicRooms(
                category = key,
                city = geoCity,
                countryCode = geoCc,
                q = query.trim().takeIf { it.isNotEmpty() },
                sort = sort.takeIf { it != "default" },
                cursor = null,
                limit = 40,
            )
        }.onSuccess { result ->
            browseRooms.value = result.rooms.filter { it.slug != "premium-pass" }
            browseCursor.value = result.nextCursor
            browseHasMore.value = result.hasMore == true
            // A server soft error wins; a clean but empty result shows a hint naming the category,
            // e.g. "No rooms in Gaming yet."; otherwise the error is cleared.
            browseError.value = if (result.softError == true) {
                result.message ?: "Could not load rooms — tap Retry."
            } else if (browseRooms.value.isEmpty()) {
                "No rooms in ${dto.title ?: "this category"} yet. Try Retry or another category."
            } else null
        }.onFailure { err ->
            browseError.value = if (browseRooms.value.isNotEmpty()) {
                "Couldn't refresh — showing saved rooms. Tap Retry."
            } else roomsFriendlyError(err)
        }
        // Loading ends after either outcome. On failure the message depends on the list still on
        // screen: a saved-rooms note when cached rooms remain, roomsFriendlyError otherwise.
        browseLoading.value = false
    }
}

// Fetches the next page after the current cursor and appends it, dropping duplicates.
internal fun loadMoreBrowse(
    scope: CoroutineScope,
    selectedCategory: MutableState<RoomCategoryDto?>,
    browseCursor: MutableState<String?>,
    browseLoadingMore: MutableState<Boolean>,
    browseHasMore: MutableState<Boolean>,
    cityGeoLadder: MutableState<GeoLadderPath?>,
    repository: SocialRepository,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseError: MutableState<String?>,
) {
    // Each guard returns without touching state: no category, no key, no cursor (no next page
    // known), a load already running, or hasMore false.
    val dto = selectedCategory.value ?: return
    val key = dto.key ?: return
    val cursor = browseCursor.value ?: return
    if (browseLoadingMore.value || !browseHasMore.value) return
    // Set before the launch, so a second call from the same scroll pass is stopped by the guard
    // above.
    browseLoadingMore.value = true
    // Geo is computed now and the cursor was captured at call time, while query and sort are read
    // later inside the coroutine.
    val (geoCc, geoCity) = cityBrowseGeo(cityGeoLadder, key)
    scope.launch {
        runCatching {
            repository.publicRooms(
                category = key,
                city = geoCity,
                countryCode = geoCc,
                q = browseQuery.value.trim().takeIf { it.isNotEmpty() },
                sort = browseSort.value.takeIf { it != "default" },
                cursor = cursor,
                limit = 40,
            )
        }.onSuccess { result ->
            val batch = result.rooms.filter { it.slug != "premium-pass" }
            // distinctBy keeps the first occurrence, so rows already shown win over duplicates in
            // the batch. Example: shown [a, b] plus batch [b, c] gives [a, b, c]. Rooms with
            // neither uuid nor slug share the null key and only the first of them stays.
            browseRooms.value = (browseRooms.value + batch).distinctBy { r -> r.uuid ?: r.slug }
            browseCursor.value = result.nextCursor
            browseHasMore.value = result.hasMore == true
            // A soft error keeps the appended rooms and only sets a notice; a thrown failure
            // leaves list, cursor and hasMore unchanged, so the same page can be asked for again.
            if (result.softError == true) browseError.value = result.message ?: "Couldn't load more — tap Retry."
        }.onFailure {
            browseError.value = "Couldn't load more — tap Retry."
        }
        // Cleared after both outcomes, reopening the guard for the next page.
        browseLoadingMore.value = false
    }
}

/**
 * Runs a rooms search from the hub: local matches show at once and a server search then replaces
 * or extends them. The query is trimmed first, and anything shorter than two characters, e.g. " a
 * ", only sets a hint in the shared error.
 */
internal fun openHubSearch(
    repository: SocialRepository,
    scope: CoroutineScope,
    searchQuery: MutableState<String>,
    error: MutableState<String?>,
    browseCategory: MutableState<RoomCategoryDto?>,
    browseError: MutableState<String?>,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseLoading: MutableState<Boolean>,
) {
    val trimmed = searchQuery.value.trim()
    if (trimmed.length < 2) {
        error.value = "Type at least 2 letters to search rooms."
        return
    }
    // Search results are shown through the same browse state as a category listing.
    browseCategory.value = RoomCategoryDto(
        key = "all",
        title = "Search",
        subtitle = trimmed,
        slug = null,
        iconKey = "forum",
    )
    browseError.value = null
    browseQuery.value = trimmed
    // Search always sorts by name, and the value is stored in the shared sort holder, so load-more
    // pages of the search use name order too.
    browseSort.value = "name"
    browseCursor.value = null
    browseHasMore.value = false
    // Up to 40 local matches; the spinner shows only when there are none.
    val local = repository.searchRoomsLocal(trimmed, 40)
        .filter { it.slug != "premium-pass" }
    browseRooms.value = local
    browseLoading.value = local.isEmpty()
    if (local.isNotEmpty()) {
        browseLoading.value = false
        browseError.value = null
        // A non-empty local result is logged as a skipped sync with age 0, although the server
        // request below still runs.
        RoomsSpeedMetrics.categorySyncSkipped("search_local", 0L)
    }
    scope.launch {
        runCatching {
            repository.publicRooms(category = "all", q = trimmed, sort = "name", cursor = null, limit = 40)
        }.onSuccess { page ->
            val fromApi = page.rooms.filter { it.slug != "premium-pass" }
            when {
                // Example of the merge: 5 local and 3 server rooms with two in common give 6 rows,
                // local order first; rows with neither a uuid nor a slug are dropped from the
                // merged list.
                fromApi.isNotEmpty() -> {
                    // When the local search found more rooms than the server page, merge both
                    // (deduplicated by uuid, else slug) instead of replacing the local matches.
                    browseRooms.value = if (local.size > fromApi.size) {
                        (local + fromApi).distinctBy { r ->
                            r.uuid?.trim()?.takeIf { it.isNotBlank() } ?: r.slug?.trim().orEmpty()
                        }.filter { it.uuid?.isNotBlank() == true || !it.slug.isNullOrBlank() }
                    } else {
                        // Otherwise the server page replaces the local matches, e.g. 3 local and
                        // 10 server rooms show the 10 server rooms.
                        fromApi
                    }
                    // Pagination comes from the server page in both cases, so load-more continues
                    // the server's listing.
                    browseCursor.value = page.nextCursor
                    browseHasMore.value = page.hasMore == true
                    // Rooms arrived: only keep a notice when the server flagged a soft error.
                    browseError.value = if (page.softError == true) {
                        page.message ?: "Search limited — showing results."
                    } else {
                        null
                    }
                }
                // With local matches and an empty server page no branch runs and the list stays as
                // it was.
                browseRooms.value.isEmpty() -> {
                    // Nothing to show: report the soft error or an empty-result message.
                    browseError.value = if (page.softError == true) {
                        page.message ?: "Search failed — tap Retry."
                    } else {
                        "No rooms match \"$trimmed\"."
                    }
                }
            }
        }.onFailure { e ->
            if (browseRooms.value.isEmpty()) {
                // A failure stays silent while local matches are showing.
                browseError.value = roomsFriendlyError(e)
            }
        }
        // Ends loading in every case, including when the local result had already ended it.
        browseLoading.value = false
    }
}

/**
 * Bookmark action of a room row. A room without uuid is ignored. A favourited room is removed on
 * the server, the returned favourites are applied to the three lists and the browse page is
 * reloaded; a room not yet favourited is not added here but placed in positionTarget, which opens
 * the position dialog in PublicRoomsScreen.
 */
internal fun toggleFavorite(
    scope: CoroutineScope,
    repository: SocialRepository,
    favorites: MutableState<List<PublicRoomDto>>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    trending: MutableState<List<PublicRoomDto>>,
    browseCategory: MutableState<RoomCategoryDto?>,
    roomsLocation: MutableState<GeoLadderPath?>,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    positionTarget: MutableState<PublicRoomDto?>,
    room: PublicRoomDto,
) {
    val uuid = room.uuid ?: return
    scope.launch {
        if (room.favorited == true) {
            runCatching { repository.removeRoomFavorite(uuid) }
                .onSuccess {
                    applyFavoriteLists(favorites, browseRooms, trending, it)
                    // The reload starts a second coroutine on the same scope that fetches
                    // favourites and the first browse page again, so the lists end on server state
                    // after the removal.
                    reloadBrowseAndFav(scope, repository, favorites, browseRooms, trending, browseCategory, roomsLocation, browseQuery, browseSort, browseCursor, browseHasMore)
                }
                .onFailure { error.value = ApiError.message(it) }
        } else {
            // Not yet a favorite: let the user pick where to place it.
            positionTarget.value = room
        }
    }
}

/**
 * Places a room at a favourite position. An existing favourite is moved and any other room is
 * added at that position. A returned non-empty list is applied to the three lists, the position
 * dialog is closed and the browse page reloaded; a failure only sets the shared error.
 */
internal fun setFavoriteSerial(
    scope: CoroutineScope,
    repository: SocialRepository,
    favorites: MutableState<List<PublicRoomDto>>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    trending: MutableState<List<PublicRoomDto>>,
    positionTarget: MutableState<PublicRoomDto?>,
    browseCategory: MutableState<RoomCategoryDto?>,
    roomsLocation: MutableState<GeoLadderPath?>,
    repositoryQuery: MutableState<String>,
    sort: MutableState<String>,
    cursor: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    dto: PublicRoomDto,
    position: Int,
) {
    // A room without uuid is ignored and the dialog stays open.
    val uuid = dto.uuid ?: return
    scope.launch {
        runCatching {
            // An existing favorite is moved; otherwise the room is added at the position.
            if (dto.favorited == true) {
                repository.setRoomFavoritePosition(uuid, position)
            } else {
                repository.addRoomFavorite(uuid, position)
            }
        }.onSuccess { rows ->
            if (rows.isNotEmpty()) {
                // An empty response is not applied, so it cannot clear the favourites on screen;
                // the reload below refreshes them anyway.
                applyFavoriteLists(favorites, browseRooms, trending, rows)
            }
            // Cleared only on success; after a failure the dialog stays so another position can be
            // tried.
            positionTarget.value = null
            reloadBrowseAndFav(
                scope,
                repository,
                favorites,
                browseRooms,
                trending,
                browseCategory,
                roomsLocation,
                repositoryQuery,
                sort,
                cursor,
                hasMore,
            )
        }.onFailure { error.value = ApiError.message(it) }
    }
}

/**
 * Opens the paywall for the room in selectedRoom. A missing room or blank uuid stops with a hint
 * in the shared error. The room is stored in paywallRoom before the quote request, and the dialog
 * flag is raised only once a quote arrives, with the duration reset to "monthly"; a failed quote
 * leaves the dialog closed.
 */
internal fun openPremiumPaywall(
    scope: CoroutineScope,
    selectedRoom: MutableState<PublicRoomDto?>,
    error: MutableState<String?>,
    paywallRoom: MutableState<PublicRoomDto?>,
    repository: SocialRepository,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
) {
    val dto = selectedRoom.value
    val premiumUuid = dto?.uuid
    // isNullOrBlank covers both a missing room and a room without uuid.
    if (premiumUuid.isNullOrBlank()) {
        error.value = "Premium Pass isn’t on the server yet. Tap Retry after rooms sync, or open Help."
        return
    }
    // Stored before the request, so the paywall's room is already set when the quote arrives.
    paywallRoom.value = dto
    scope.launch {
        runCatching { repository.roomMembershipQuote(premiumUuid) }
            .onSuccess {
                quote.value = it
                selectedDuration.value = "monthly"
                showPaywall.value = true
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/**
 * Opens the seats dialog at once with busy set, so its cancel buttons are disabled until
 * memberships load; a failure keeps the previous summary and shows the error.
 */
internal fun openManageSeats(
    scope: CoroutineScope,
    seatsBusy: MutableState<Boolean>,
    seatsDialogOpen: MutableState<Boolean>,
    repository: SocialRepository,
    seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    error: MutableState<String?>,
) {
    seatsBusy.value = true
    seatsDialogOpen.value = true
    scope.launch {
        runCatching { repository.myRoomMemberships() }
            .onSuccess { seatsSummary.value = it }
            .onFailure { error.value = ApiError.message(it) }
        // Cleared after both outcomes.
        seatsBusy.value = false
    }
}

/**
 * Cancels one listener seat. A seat without uuid is ignored. The busy flag set before the request
 * disables every cancel button in the seats dialog until the request settles.
 */
internal fun cancelSeat(
    scope: CoroutineScope,
    seatsBusy: MutableState<Boolean>,
    repo: SocialRepository,
    seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    isPremium: MutableState<Boolean>,
    error: MutableState<String?>,
    seat: RoomSeatDto,
) {
    val uuid = seat.uuid ?: return
    seatsBusy.value = true
    scope.launch {
        runCatching { repo.cancelRoomSeat(uuid) }.onSuccess { result ->
            // Reload the memberships when the response carries none
            seatsSummary.value = result.membership ?: repo.myRoomMemberships()
            // Premium status follows the seat count: a count of 2 gives true, 0 or a null count
            // gives false.
            isPremium.value = (seatsSummary.value?.count ?: 0) > 0
        }.onFailure { error.value = ApiError.message(it) }
            .also { seatsBusy.value = false }
    }
}

/**
 * Sends a room creator request. Validation trims before measuring: a title "Hi" (2 characters) or
 * a 9-character reason fails with one combined hint and nothing is sent. The values are sent as
 * typed, without trimming, and busy is cleared after either outcome.
 */
internal fun submitCreatorRequest(
    scope: CoroutineScope,
    creatorTitle: MutableState<String>,
    creatorReason: MutableState<String>,
    error: MutableState<String?>,
    creatorBusy: MutableState<Boolean>,
    repo: SocialRepository,
    creatorCategory: MutableState<String>,
    showCreatorRequest: MutableState<Boolean>,
) {
    if (creatorTitle.value.trim().length < 3 || creatorReason.value.trim().length < 10) {
        error.value = "Add a title (3+) and reason (10+ characters)."
        return
    }
    creatorBusy.value = true
    scope.launch {
        runCatching {
            repo.submitRoomCreatorRequest(
                title = creatorTitle.value,
                category = creatorCategory.value,
                reason = creatorReason.value,
            )
        }.onSuccess { result ->
            error.value = result.message ?: "Request submitted for review."
            // Success closes the dialog and clears title and reason; the category choice is kept
            // for the next request.
            showCreatorRequest.value = false
            creatorTitle.value = ""
            creatorReason.value = ""
        }.onFailure { error.value = ApiError.message(it) }
            .also { creatorBusy.value = false }
    }
}

/**
 * Two CategoryTabs entries at 66 dp each give 132 dp.
 */
private val TabHeight get() = CategoryTabs.size * 66.dp

/**
 * Keys are lowercased first, so "Gaming" and "gaming" match. A null or unknown key falls back to
 * GlColors.Primary, the same colour as "trending" and "for_you". This key set should stay in step
 * with categoryIcon and categorySubtitle.
 */
internal fun categoryTint(key: String?): Color =
    when (key?.lowercase()) {
        "trending" -> GlColors.Primary
        "for_you" -> GlColors.Primary
        "dating" -> Color(0xFFB86A4A)
        "gaming" -> Color(0xFF6B4FA0)
        "jobs" -> Color(0xFF3A6FCF)
        "business" -> Color(0xFF2F7A5A)
        "trade" -> Color(0xFF1F6B5A)
        "social" -> Color(0xFF2F6F8F)
        "creators" -> Color(0xFFB05A3C)
        "sports" -> Color(0xFFC46B12)
        "faith" -> Color(0xFF5A8A62)
        "education" -> Color(0xFF2F7A8F)
        "support" -> Color(0xFF5A6570)
        "women" -> Color(0xFFA85A78)
        "city" -> Color(0xFF4A6F8C)
        "industry" -> Color(0xFFB0862E)
        "marriage" -> Color(0xFFA84E62)
        else -> GlColors.Primary
    }

/**
 * Card for a ScrollerCategory with a room count. The tint comes from categoryTint at 92% opacity
 * and drives the icon box gradient, the border and the count pill; selection only raises
 * background alpha from 0.2 to 0.35 and border alpha from 0.35 to 0.8. Icon and subtitle come from
 * the one-argument categoryIcon and categorySubtitle, both keyed on the category key alone.
 */
@Composable
private fun PublicRoomsCategoryCard(
    entry: ScrollerCategory,
    selected: Boolean,
    count: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val tint = categoryTint(entry.key).copy(alpha = 0.92f)
    GlassCard(
        modifier = modifier,
        tint = tint,
        paddingVertical = 12.dp,
        onClick = onClick,
        backgroundAlpha = if (selected) 0.35f else 0.2f,
        borderAlpha = if (selected) 0.8f else 0.35f,
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        tint.copy(alpha = 0.34f),
                                        GlColors.Primary.copy(alpha = 0.18f),
                                    ),
                                ),
                            ).border(
                                1.dp,
                                tint.copy(alpha = 0.5f),
                                RoundedCornerShape(16.dp),
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = categoryIcon(entry.key),
                        contentDescription = entry.label,
                        tint = tint,
                        modifier = Modifier.size(26.dp),
                    )
                }
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    Text(
                        entry.label,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            categorySubtitle(entry.key),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.7f),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // A 999 dp corner radius exceeds half the pill's height, so both ends render fully
                // round.
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .border(
                                1.dp,
                                tint.copy(alpha = 0.3f),
                                RoundedCornerShape(999.dp),
                            ).background(tint.copy(alpha = 0.15f))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    Text(
                        "$count rooms",
                        style = MaterialTheme.typography.labelSmall,
                        color = tint.copy(alpha = 0.95f),
                    )
                }
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = "go",
                    tint = tint,
                    modifier = Modifier.padding(end = 2.dp),
                )
            }
        }
    }
}

/**
 * One room in a list. The whole row opens the room unless busy or frozen, while the report and
 * bookmark buttons stay active in both cases. showSerial or a favourited room selects the position
 * badge; otherwise a plain open icon shows, replaced by a spinner while busy.
 */
@Composable
internal fun RoomRow(
    dto: PublicRoomDto,
    busy: Boolean,
    showSerial: Boolean,
    onOpen: () -> Unit,
    onToggleFav: () -> Unit,
    onSetSerial: () -> Unit,
    onReport: () -> Unit = {},
) {
    // Only a true isFrozen freezes the row; null counts as not frozen.
    val frozen = dto.isFrozen == true
    val rowShape = RoundedCornerShape(12.dp)
    // clip comes before clickable so the touch ripple follows the rounded shape.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(rowShape)
                .clickable(enabled = !busy && !frozen, onClick = onOpen),
        shape = rowShape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Favorited rooms show their position badge, which opens the serial editor.
            if (showSerial || dto.favorited == true) {
                // A missing position counts as 0, and any position of 0 or below shows a lock icon
                // instead of a number.
                val pos = dto.favoritePosition ?: 0
                Surface(
                    modifier =
                        Modifier
                            .size(36.dp)
                            .clickable(onClick = onSetSerial),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        if (pos > 0) {
                            Text(
                                "$pos",
                                color = MaterialTheme.colorScheme.onPrimary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        } else {
                            Icon(
                                Icons.Default.Lock,
                                contentDescription = "serial",
                                tint = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            } else {
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Icon(
                                Icons.Default.Forum,
                                contentDescription = "open",
                                tint = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            }

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    dto.title ?: "Room",
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Frozen rooms replace their subtitle with the safety note in the error colour and
                // hide heat and online indicators; Joined, unread and Premium labels still show.
                val sub =
                    if (frozen) {
                        "Frozen · safety review"
                    } else {
                        dto.subtitle ?: "Free to read"
                    }
                Text(
                    sub,
                    color =
                        if (frozen) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // "hot" and "warm" in any case get their own colours; any other non-blank
                    // value uses the neutral colour and has its first letter uppercased, e.g.
                    // "cold" shows as "Cold".
                    val heat = dto.traffic?.heat
                    if (!heat.isNullOrBlank() && !frozen) {
                        val heatColor =
                            when (heat.lowercase()) {
                                "hot" -> Color(0xFFE85D4C)
                                "warm" -> Color(0xFFC49A3C)
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.LocalFireDepartment,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = heatColor,
                            )
                            Text(
                                " ${heat.replaceFirstChar { c -> c.uppercase() }}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // A null count is treated as 0, and nothing shows unless at least one person
                    // is online.
                    val online = dto.traffic?.onlineNow ?: 0
                    if (online > 0 && !frozen) {
                        Text(
                            "$online online",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    if (dto.joined == true) {
                        Text(
                            "Joined",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Counts above 99 collapse to "99+"; e.g. 150 shows "99+" and 7 shows "7 new".
                    val unread = dto.unreadCount ?: 0
                    if (unread > 0) {
                        Text(
                            if (unread > 99) "99+" else "$unread new",
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Marks rooms where sending needs premium; reading is not affected by this
                    // label.
                    if (dto.requiresPremiumSend == true) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.WorkspacePremium,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                " Premium",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
            // Both buttons sit outside the row's disabled state, so they work on frozen and busy
            // rows.
            IconButton(
                onClick = onReport,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    Icons.Default.Flag,
                    contentDescription = "report",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(
                onClick = onToggleFav,
                modifier = Modifier.size(40.dp),
            ) {
                // Filled bookmark in the primary colour for favourites, outline in the muted
                // colour otherwise.
                Icon(
                    if (dto.favorited == true) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                    contentDescription = "fav",
                    tint = if (dto.favorited == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Icon lookup keyed on the category key only, used by PublicRoomsCategoryCard. Some keys share an
 * icon, e.g. "jobs" and "women" both give Groups, and a null or unknown key gives Forum. The
 * two-argument overload below prefers the icon key and maps the same keys differently, e.g.
 * "faith" is FmdGood here and Star there.
 */
internal fun categoryIcon(key: String?): ImageVector {
    return when (key?.lowercase()) {
        "trending" -> Icons.Default.TrendingUp
        "for_you" -> Icons.Default.Inventory
        "dating" -> Icons.Default.Interests
        "gaming" -> Icons.Default.SportsEsports
        "jobs" -> Icons.Default.Groups
        "business" -> Icons.Default.BusinessCenter
        "trade" -> Icons.Outlined.Storefront
        "social" -> Icons.Default.Forum
        "creators" -> Icons.Default.Celebration
        "sports" -> Icons.Default.Tag
        "faith" -> Icons.Default.FmdGood
        "education" -> Icons.Default.School
        "support" -> Icons.Default.ChatBubbleOutline
        "women" -> Icons.Default.Groups
        "city" -> Icons.Default.Map
        "industry" -> Icons.Default.PrecisionManufacturing
        "marriage" -> Icons.Default.LocalFlorist
        else -> Icons.Default.Forum
    }
}

/**
 * Only six keys have their own subtitle; any other key, including null, gets the generic text.
 * This text never comes from the server, unlike RoomCategoryDto.subtitle.
 */
private fun categorySubtitle(key: String?): String =
    when (key?.lowercase()) {
        "trending" -> "Hot public rooms around the network"
        "for_you" -> "Favorites and picks tuned for your use"
        "jobs" -> "Recruiters, jobs, and career rooms"
        "creators" -> "Creators, ecosystems, and discovery"
        "faith" -> "Faith, reflection, and local community"
        "industry" -> "Industry-focused rooms"
        else -> "Public rooms in this category"
    }

/**
 * Key and display label of a card in the category scroller; built from RoomCategoryDto in
 * CategoryTabs.
 */
private data class ScrollerCategory(val key: String?, val label: String)

/**
 * Two entries, trending then for you; a null title would become an empty label.
 */
private val CategoryTabs: List<ScrollerCategory> =
    listOf(trendingCategory(), forYouCategory()).map { ScrollerCategory(it.key, it.title ?: "") }

/**
 * Rounded tinted box that reacts to clicks. Modifier order matters: clip precedes border and
 * background so both follow the 16 dp corners, and clickable precedes padding so the padded area
 * is part of the touch target.
 */
@Composable
private fun GlassCard(
    modifier: Modifier = Modifier,
    tint: Color,
    paddingVertical: androidx.compose.ui.unit.Dp,
    onClick: () -> Unit,
    backgroundAlpha: Float,
    borderAlpha: Float,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier
            .clip(shape)
            .border(1.dp, tint.copy(alpha = borderAlpha), shape)
            .background(tint.copy(alpha = backgroundAlpha))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = paddingVertical),
    ) { content() }
}

// Category tile of the public rooms screen: a tinted card with an icon or busy spinner,
// a title and a subtitle.
@Composable
internal fun CategoryTile(
    dto: RoomCategoryDto,
    busy: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(14.dp)
    // Colour comes from the category key while the icon prefers the icon key, so a tile can pair
    // one key's tint with another key's icon.
    val tint = categoryTint(dto.key)
    val bg = Brush.verticalGradient(
        listOf(tint.copy(alpha = 0.18f), Color.White.copy(alpha = 0.92f)),
    )
    // aspectRatio 0.88 makes the tile taller than wide: a 100 dp wide tile is about 114 dp tall
    // (100 / 0.88). animateContentSize animates any change of the tile's size.
    Box(
        modifier = modifier
            .aspectRatio(0.88f)
            .clip(shape)
            .border(1.dp, tint.copy(alpha = 0.22f), shape)
            .background(bg)
            .clickable(enabled = !busy, onClick = onClick)
            .animateContentSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(
                modifier = Modifier.size(32.dp),
                shape = RoundedCornerShape(10.dp),
                color = tint,
            ) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Busy tiles are not clickable and show a spinner in place of the icon; the
                    // grid in PublicRoomsScreen always passes busy = false.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    } else {
                        Icon(
                            imageVector = categoryIcon(dto.iconKey, dto.key),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = dto.title ?: "Category",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp,
                    color = GlColors.OnSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = dto.subtitle ?: "Free to read",
                    style = MaterialTheme.typography.labelSmall,
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                    color = GlColors.OnSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

// Picks a category icon from its icon key, falling back to the category key.
internal fun categoryIcon(iconKey: String?, key: String?): ImageVector {
    // A non-null icon key wins even when unknown: icon key "rocket" with key "gaming" returns
    // Forum, because the key is consulted only when the icon key is null. From the fallback list,
    // icon key "fitness_center" for sports gives LocalFireDepartment.
    return when ((iconKey ?: key)?.lowercase()) {
        "faith" -> Icons.Filled.Star
        "marriage", "women" -> Icons.Filled.Favorite
        "location_city", "city" -> Icons.Filled.LocationCity
        "business" -> Icons.Filled.Storefront
        "education", "school" -> Icons.Filled.School
        "jobs", "work" -> Icons.Filled.Work
        "creators" -> Icons.Filled.Videocam
        "support", "help" -> Icons.AutoMirrored.Filled.Help
        "sports_esports", "gaming" -> Icons.Filled.SportsEsports
        "local_cafe", "dating" -> Icons.Filled.LocalCafe
        "group", "people", "social" -> Icons.Filled.Group
        "fitness_center", "sports" -> Icons.Filled.LocalFireDepartment
        "volunteer_activism" -> Icons.Filled.Star
        "star", "for_you" -> Icons.Filled.Star
        "favorite" -> Icons.Filled.Favorite
        "storefront" -> Icons.Filled.Storefront
        "videocam" -> Icons.Filled.Videocam
        "directions_car", "industry" -> Icons.Filled.DirectionsCar
        "flag", "trade", "import", "export" -> Icons.Filled.Flag
        else -> Icons.Filled.Forum
    }
}

/**
 * Quota card with two "used / limit" lines after localized labels, rooms created today against the
 * daily maximum and active rooms against the active cap, plus a fixed hint; e.g. one room of three
 * today renders "1 / 3" after its label.
 */
@Composable
internal fun QuotaStrip(quota: RoomsHubQuotaDto) {
    GlassPanel {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.rooms_quota_title), style = MaterialTheme.typography.titleSmall)
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.rooms_quota_created))
                    // The numbers are appended as they come from the DTO, with no formatting.
                    append(" ${quota.rooms_created_today} / ${quota.max_rooms_per_day}")
                },
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.rooms_quota_active_cap))
                    append(" ${quota.active_rooms} / ${quota.max_active_rooms_per_user}")
                },
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                stringResource(R.string.rooms_quota_banned_until_hint),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Create-room form whose values and changes all belong to the caller; only the two menu flags and
 * the collapse flag live here, kept with remember, so they reset when the panel leaves
 * composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateRoomPanel(
    name: String,
    onNameChange: (String) -> Unit,
    slug: String,
    onSlugChange: (String) -> Unit,
    desc: String,
    onDescChange: (String) -> Unit,
    categories: List<RoomCategoryDto>,
    selectedCat: String?,
    onCategoryChange: (String?) -> Unit,
    visibility: String,
    onVisibilityChange: (String) -> Unit,
    onCreate: () -> Unit,
    loading: Boolean,
) {
    var inputsExpanded by remember { mutableStateOf(false) }
    GlassPanel {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.rooms_create_title), style = MaterialTheme.typography.titleSmall)
            var catMenu by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = catMenu,
                onExpandedChange = { catMenu = it },
            ) {
                // Displays selectedCat, else the first category's key, else "general". The
                // displayed fallback is not reported through onCategoryChange, so the caller's
                // selection stays null until the user picks.
                OutlinedTextField(
                    value = selectedCat ?: categories.firstOrNull()?.key ?: "general",
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.rooms_create_category)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = catMenu) },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                // Each item shows the title, or the key when there is no title, and reports the
                // key; a null key is passed on as null.
                ExposedDropdownMenu(expanded = catMenu, onDismissRequest = { catMenu = false }) {
                    categories.forEach { c ->
                        DropdownMenuItem(
                            text = { Text(c.title ?: c.key.orEmpty()) },
                            onClick = {
                                onCategoryChange(c.key)
                                catMenu = false
                            },
                        )
                    }
                }
            }
            var visMenu by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = visMenu,
                onExpandedChange = { visMenu = it },
            ) {
                // An empty visibility displays as "public"; only "public" and "unlisted" are
                // offered.
                OutlinedTextField(
                    value = visibility.ifEmpty { "public" },
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.rooms_create_visibility)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = visMenu) },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                ExposedDropdownMenu(expanded = visMenu, onDismissRequest = { visMenu = false }) {
                    listOf("public", "unlisted").forEach { v ->
                        DropdownMenuItem(
                            text = { Text(v) },
                            onClick = {
                                onVisibilityChange(v)
                                visMenu = false
                            },
                        )
                    }
                }
            }
            TextButton(onClick = { inputsExpanded = !inputsExpanded }) {
                Text(stringResource(R.string.rooms_create_form_toggle))
            }
            // Name, slug and description are hidden until toggled, yet the button below still
            // depends on name and slug, so a collapsed form with blank values keeps it disabled.
            if (inputsExpanded) {
                OutlinedTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = { Text(stringResource(R.string.rooms_create_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = slug,
                    onValueChange = onSlugChange,
                    label = { Text(stringResource(R.string.rooms_create_slug)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = desc,
                    onValueChange = onDescChange,
                    label = { Text(stringResource(R.string.rooms_create_desc)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Enabled only when not loading and name and slug are non-blank after trimming; the
            // description is optional.
            Button(
                onClick = onCreate,
                enabled = !loading && name.trim().isNotEmpty() && slug.trim().isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.rooms_create_submit))
            }
        }
    }
}

/**
 * Each setter in this group only assigns the given value to its holder.
 */
private fun setSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFilterText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategories(state: MutableState<List<RoomCategoryDto>>, value: List<RoomCategoryDto>) {
    state.value = value
}

private fun setRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setQuota(state: MutableState<RoomsHubQuotaDto?>, value: RoomsHubQuotaDto?) {
    state.value = value
}

private fun setSelectedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setDraftText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRoomDetail(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setSelectedTags(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun setHighlightedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setMembership(state: MutableState<RoomMembershipSummaryDto?>, value: RoomMembershipSummaryDto?) {
    state.value = value
}

private fun setTitleText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setNameText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCodeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setQuote(state: MutableState<RoomMembershipQuoteResponse?>, value: RoomMembershipQuoteResponse?) {
    state.value = value
}

private fun setInputText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategory(state: MutableState<RoomCategoryDto?>, value: RoomCategoryDto?) {
    state.value = value
}

private fun setFilteredRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setLabelText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setTagText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setKeyText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setValueText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setNoteText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPendingRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setPendingRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setLadderPath(state: MutableState<GeoLadderPath?>, value: GeoLadderPath?) {
    state.value = value
}

private fun setJoinedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

/**
 * Full-width rounded surface at half-opacity surfaceVariant with 12 dp inner padding; QuotaStrip
 * and CreateRoomPanel draw inside it.
 */
@Composable
private fun GlassPanel(content: @Composable () -> Unit) {
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        androidx.compose.foundation.layout.Box(Modifier.padding(12.dp)) { content() }
    }
}
