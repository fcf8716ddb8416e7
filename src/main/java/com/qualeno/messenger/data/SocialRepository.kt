/*
 * Wraps MessengerApi calls for rooms, friends, people lookup and social preferences, and switches
 * most of them to Dispatchers.IO. Room results are written through to the optional RoomsDiskCache,
 * which also answers the cached and freshness queries. Friend lists are mirrored into the optional
 * ContactDao with each row's full JSON payload, and decodeContact() reads that payload back. Query
 * classifiers for email, phone and handle steer lookupPeople(), which merges contact matches, a
 * username profile, a browse page and a directory search. When a store is absent, reads from it
 * return null or empty and writes to it are skipped.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.AddRoomFavoriteBody
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CancelRoomSeatResponse
import com.qualeno.messenger.data.api.ConfirmAgeBody
import com.qualeno.messenger.data.api.ConfirmAgeResponse
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.FavoriteFriendBody
import com.qualeno.messenger.data.api.FriendRequestBody
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendRespondBody
import com.qualeno.messenger.data.api.FriendsResponse
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.FriendshipMiniDto
import com.qualeno.messenger.data.api.FriendshipWrap
import com.qualeno.messenger.data.api.GeoResolveResponse
import com.qualeno.messenger.data.api.LocationSuggestResponse
import com.qualeno.messenger.data.api.MatchContactsBody
import com.qualeno.messenger.data.api.MatchContactsResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PhoneBody
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.PublicRoomsResponse
import com.qualeno.messenger.data.api.PublicUserBrowseResponse
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.data.api.PurchaseRoomSeatBody
import com.qualeno.messenger.data.api.PurchaseRoomSeatResponse
import com.qualeno.messenger.data.api.ReorderRoomFavoritesBody
import com.qualeno.messenger.data.api.RoomCategoriesResponse
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomCreatorRequestBody
import com.qualeno.messenger.data.api.RoomCreatorRequestWrap
import com.qualeno.messenger.data.api.RoomFavoritesResponse
import com.qualeno.messenger.data.api.RoomHierarchyOptionDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomPresenceResponse
import com.qualeno.messenger.data.api.RoomsCatalogSyncResponse
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.data.api.SetRoomFavoritePositionBody
import com.qualeno.messenger.data.api.SocialPrefsDto
import com.qualeno.messenger.data.api.UpdatePrefsBody
import com.qualeno.messenger.data.api.UserProfileResponse
import com.qualeno.messenger.data.local.room.ContactDao
import com.qualeno.messenger.data.local.room.ContactEntity
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.text.Regex

/**
 * A handle is a lowercase letter followed by 2 to 29 lowercase letters, digits or underscores, so
 * it runs 3 to 30 characters in all.
 */
private val USERNAME_HANDLE = Regex("^[a-z][a-z0-9_]{2,29}$")

class SocialRepository(
    private val api: MessengerApi,
    private val roomsDiskCache: RoomsDiskCache? = null,
    private val contactDao: ContactDao? = null,
) {
    // persistFriends() and decodeContact() share this instance, so payloads are written and read
    // with the same Gson setup.
    private val gson = Gson()

    suspend fun joinMarketHub(): ConversationDto = api.joinMarketHub().conversation

    fun cachedRoomCategories(): List<RoomCategoryDto>? = roomsDiskCache?.loadCategories()

    fun cachedRoomFavorites(): List<PublicRoomDto>? = roomsDiskCache?.loadFavorites()

    fun cachedHubQuota(): RoomsHubQuotaDto? = roomsDiskCache?.loadHubQuota()

    fun cachedCategoryRooms(categoryKey: String): List<PublicRoomDto>? =
        roomsDiskCache?.loadCategoryRooms(categoryKey)

    // A missing disk cache counts as stale.
    fun isHubCacheFresh(): Boolean = roomsDiskCache?.isHubFresh() == true

    fun hubCacheAgeMs(): Long? = roomsDiskCache?.hubCacheAgeMs()

    fun isCategoryCacheFresh(categoryKey: String): Boolean =
        roomsDiskCache?.isCategoryFresh(categoryKey) == true

    fun categoryCacheAgeMs(categoryKey: String): Long? = roomsDiskCache?.categoryCacheAgeMs(categoryKey)

    fun findCachedRoomBySlug(slug: String): PublicRoomDto? =
        roomsDiskCache?.findRoomBySlug(slug)

    fun searchRoomsLocal(query: String, limit: Int = 40): List<PublicRoomDto> =
        roomsDiskCache?.searchLocal(query, limit).orEmpty()

    // Pulls the room catalog incrementally: each page sends the stored since cursor and catalog
    // version, is applied to the disk cache, and then advances both values. Without drainPages
    // only one page is fetched. With drainPages, paging stops at maxPages, when hasMore is not
    // true, or when the server reports unchanged.
    suspend fun syncRoomsCatalog(drainPages: Boolean = false, maxPages: Int = 2): RoomsCatalogSyncResponse =
        withContext(Dispatchers.IO) {
            // Without a disk cache there is no cursor to sync from, so no request is made and an
            // empty response is returned.
            val disk = roomsDiskCache ?: return@withContext RoomsCatalogSyncResponse()
            var since = disk.loadSyncSince()
            var version = disk.loadCatalogVersion()
            var last: RoomsCatalogSyncResponse? = null
            for (page in 0 until maxPages) {
                // Hub metadata is asked for only on the first page, and each page requests up to
                // 500 rows.
                val data = api.roomsCatalogSync(
                    since = since,
                    catalogVersion = version,
                    limit = 500,
                    includeHubMeta = page == 0,
                )
                last = data
                disk.applyCatalogSync(data)
                // A blank nextSince or catalogVersion keeps the previous value, so a following
                // page sends the same cursor again.
                data.nextSince?.trim()?.takeIf { it.isNotEmpty() }?.let { since = it }
                data.catalogVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { version = it }
                if (!drainPages || data.hasMore != true || data.unchanged == true) break
            }
            // If maxPages is zero or less, the loop never runs, last stays null and an empty
            // response is returned.
            last ?: RoomsCatalogSyncResponse()
        }

    suspend fun publicRooms(
        industrySlug: String? = null,
        city: String? = null,
        countryCode: String? = null,
        category: String? = null,
        q: String? = null,
        nearMe: Boolean? = null,
        sort: String? = null,
        cursor: String? = null,
        limit: Int? = null,
        includeTrending: Boolean? = null,
        includeUnread: Boolean? = null,
    ): PublicRoomsResponse = withContext(Dispatchers.IO) {
        // A blank query is sent as null, and a sort that is empty or "default" is also sent as
        // null.
        val response = api.publicRooms(
            industrySlug = industrySlug,
            city = city,
            countryCode = countryCode,
            category = category,
            q = q?.trim()?.takeIf { it.isNotEmpty() },
            nearMe = nearMe,
            sort = sort?.takeIf { it.isNotEmpty() && it != "default" },
            cursor = cursor,
            limit = limit,
            includeTrending = includeTrending,
            includeUnread = includeUnread,
        )
        // Each section of the response replaces its cached copy only when it is non-empty, so an
        // empty list is never handed to the cache.
        roomsDiskCache?.apply {
            if (response.categories.isNotEmpty()) saveCategories(response.categories)
            if (response.favorites.isNotEmpty()) saveFavorites(response.favorites)
            response.hubQuota?.let { saveHubQuota(it) }
            // Rooms are cached under the trimmed, lowercased category, so " Food " becomes "food".
            // Without a category the room list is not cached.
            category?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { key ->
                if (response.rooms.isNotEmpty()) saveCategoryRooms(key, response.rooms)
            }
        }
        response
    }

    suspend fun roomCategories(): RoomCategoriesResponse = withContext(Dispatchers.IO) {
        val response = api.roomCategories()
        if (response.categories.isNotEmpty()) roomsDiskCache?.saveCategories(response.categories)
        response.hubQuota?.let { roomsDiskCache?.saveHubQuota(it) }
        response
    }

    suspend fun roomFavorites(): List<PublicRoomDto> = withContext(Dispatchers.IO) {
        val list = api.roomFavorites().favorites
        if (list.isNotEmpty()) roomsDiskCache?.saveFavorites(list)
        list
    }

    /** Favorites a room. Returns the refreshed favorites list. */
    suspend fun addRoomFavorite(uuid: String, position: Int? = null): List<PublicRoomDto> =
        withContext(Dispatchers.IO) {
            val res = api.addRoomFavorite(AddRoomFavoriteBody(uuid, position))
            // When the response has no favorites list, the single returned room, if there is one,
            // is cached in its place, while the caller still receives res.favorites.
            val list = res.favorites.ifEmpty { listOfNotNull(res.room) }
            if (list.isNotEmpty()) roomsDiskCache?.saveFavorites(list)
            res.favorites
        }

    suspend fun setRoomFavoritePosition(uuid: String, position: Int): List<PublicRoomDto> =
        withContext(Dispatchers.IO) {
            val res = api.setRoomFavoritePosition(SetRoomFavoritePositionBody(uuid, position))
            // As with the other favorite changes, the returned list replaces the cached favorites
            // only when it is non-empty, so an empty server list leaves the old cache in place.
            if (res.favorites.isNotEmpty()) roomsDiskCache?.saveFavorites(res.favorites)
            res.favorites
        }

    suspend fun removeRoomFavorite(uuid: String): List<PublicRoomDto> = withContext(Dispatchers.IO) {
        val list = api.removeRoomFavorite(uuid).favorites
        if (list.isNotEmpty()) roomsDiskCache?.saveFavorites(list)
        list
    }

    suspend fun reorderRoomFavorites(uuids: List<String>): List<PublicRoomDto> = withContext(Dispatchers.IO) {
        val list = api.reorderRoomFavorites(ReorderRoomFavoritesBody(uuids)).favorites
        if (list.isNotEmpty()) roomsDiskCache?.saveFavorites(list)
        list
    }

    suspend fun ackRoomRules(uuid: String) = withContext(Dispatchers.IO) {
        // The response is closed without being read, which releases its resources.
        api.ackRoomRules(uuid).close()
    }

    suspend fun confirmAge(): ConfirmAgeResponse = withContext(Dispatchers.IO) {
        // True is the only confirmation value this sends.
        api.confirmAge(ConfirmAgeBody(true))
    }

    suspend fun touchRoomPresence(uuid: String): RoomPresenceResponse = withContext(Dispatchers.IO) {
        api.touchRoomPresence(uuid)
    }

    suspend fun roomMembershipQuote(uuid: String): RoomMembershipQuoteResponse = withContext(Dispatchers.IO) {
        api.roomMembershipQuote(uuid)
    }

    suspend fun purchaseRoomSeat(uuid: String, duration: String): PurchaseRoomSeatResponse =
        withContext(Dispatchers.IO) {
            api.purchaseRoomSeat(uuid, PurchaseRoomSeatBody(duration = duration))
        }

    suspend fun myRoomMemberships(): RoomMembershipSummaryDto = withContext(Dispatchers.IO) {
        api.myRoomMemberships()
    }

    suspend fun cancelRoomSeat(seatUuid: String): CancelRoomSeatResponse = withContext(Dispatchers.IO) {
        api.cancelRoomSeat(seatUuid)
    }

    suspend fun submitRoomCreatorRequest(
        title: String,
        category: String,
        reason: String? = null,
    ): RoomCreatorRequestWrap = withContext(Dispatchers.IO) {
        // Title, category and reason are trimmed before sending, and a null reason stays null.
        api.submitRoomCreatorRequest(
            RoomCreatorRequestBody(
                title = title.trim(),
                category = category.trim(),
                reason = reason?.trim(),
            ),
        )
    }

    // The join calls run on the caller's dispatcher and do not switch to IO.
    suspend fun joinPublicRoom(uuid: String): ConversationDto = api.joinPublicRoom(uuid).conversation

    suspend fun joinPublicRoomBySlug(slug: String): ConversationDto =
        api.joinPublicRoomBySlug(slug).conversation

    suspend fun roomHierarchy(
        level: String,
        industrySlug: String? = null,
        countryCode: String? = null,
        city: String? = null,
        town: String? = null,
        subTown: String? = null,
        q: String? = null,
    ): List<RoomHierarchyOptionDto> = withContext(Dispatchers.IO) {
        api.roomHierarchy(
            level = level,
            industrySlug = industrySlug,
            countryCode = countryCode,
            city = city,
            town = town,
            subTown = subTown,
            q = q,
        ).options
    }

    suspend fun geoResolve(lat: Double, lng: Double): GeoResolveResponse = withContext(Dispatchers.IO) {
        api.geoResolve(lat, lng)
    }

    suspend fun geoOrSocialSuggest(q: String? = null, limit: Int? = 20): LocationSuggestResponse =
        withContext(Dispatchers.IO) {
            // Falls back to the location suggest endpoint when the geo suggest call throws, and a
            // failure there propagates to the caller.
            runCatching { api.geoSuggest(q, limit) }.getOrElse { api.locationSuggest(q, limit) }
        }

    fun cachedFriends(): List<FriendshipDto>? {
        val dao = contactDao ?: return null
        return runCatching {
            // Blocks the calling thread while the contact table is read on IO. Any failure returns
            // null, while an empty table gives an empty list.
            runBlocking(Dispatchers.IO) {
                // Rows whose payload fails to decode are dropped.
                dao.loadAll().mapNotNull { decodeContact(it) }
            }
        }.getOrNull()
    }

    suspend fun friends(): List<FriendshipDto> = withContext(Dispatchers.IO) {
        val list = api.friends().friends
        // Each network fetch also replaces the local contact table, so cachedFriends() shows the
        // last list that was fetched.
        persistFriends(list)
        list
    }

    suspend fun friendsWithQuota(): FriendsResponse = withContext(Dispatchers.IO) {
        val response = api.friends()
        persistFriends(response.friends)
        response
    }

    private suspend fun persistFriends(list: List<FriendshipDto>) {
        val dao = contactDao ?: return
        // Replaces the whole contact table with the fresh list. Friendships without an id are
        // dropped, and the full DTO is stored as JSON beside the copied peer fields.
        dao.replaceAll(
            list.mapNotNull { f ->
                val fid = f.id ?: return@mapNotNull null
                ContactEntity(
                    friendshipId = fid,
                    status = f.status,
                    direction = f.direction,
                    isFavorite = f.isFavorite == true,
                    peerId = f.peer?.id,
                    peerUuid = f.peer?.uuid,
                    peerName = f.peer?.name,
                    peerNickname = f.peer?.nickname,
                    peerAvatarUrl = f.peer?.avatarUrl,
                    peerCity = f.peer?.city,
                    payloadJson = gson.toJson(f),
                )
            },
        )
    }

    // Returns null for a row whose JSON does not parse, so callers can skip it with mapNotNull.
    internal fun decodeContact(entity: ContactEntity): FriendshipDto? =
        runCatching { gson.fromJson(entity.payloadJson, FriendshipDto::class.java) }.getOrNull()

    suspend fun friendRequestQuota(): FriendRequestQuotaDto? = api.friendRequestQuota().requestQuota

    // Reads users, and falls back to data when users is empty.
    suspend fun searchPublicUsers(q: String): List<PublicUserDto> =
        api.searchPublicUsers(q.trim()).let { it.users.ifEmpty { it.data.orEmpty() } }

    // A query shorter than two characters after trimming is sent as null, and so is a blank city.
    suspend fun browsePublicUsers(
        page: Int = 1,
        perPage: Int = 40,
        q: String? = null,
        gender: String? = null,
        lookingFor: String? = null,
        purpose: String? = null,
        city: String? = null,
        sameCity: Boolean? = null,
    ): PublicUserBrowseResponse = api.browsePublicUsers(
        page = page,
        perPage = perPage,
        q = q?.trim()?.takeIf { it.length >= 2 },
        gender = gender,
        lookingFor = lookingFor,
        purpose = purpose,
        city = city?.trim()?.takeIf { it.isNotEmpty() },
        sameCity = sameCity,
    )

    suspend fun suggestedUsers(limit: Int = 20): List<PublicUserDto> =
        api.suggestedUsers(limit).users

    suspend fun requestFriend(peerId: Long): FriendshipWrap = withContext(Dispatchers.IO) {
        val first = runCatching {
            api.requestFriend(FriendRequestBody(peerId = peerId))
        }
        first.getOrNull()?.let { return@withContext it }
        val error = first.exceptionOrNull() ?: throw IllegalStateException("requestFriend failed")

        // A first failure is not final: if the friends list already holds a pending or accepted
        // row for this peer, that row is returned as a success.
        existingFriendshipWrap(peerId)?.let { return@withContext it }

        // Server errors get one delayed retry before giving up.
        val status = ApiError.httpCode(error)
        // If the 450 ms retry also fails, the friends list is checked once more before the first
        // error is rethrown. Codes outside 500 to 599, such as 4xx, rethrow at once.
        if (status in 500..599) {
            delay(450)
            runCatching { api.requestFriend(FriendRequestBody(peerId = peerId)) }
                .getOrNull()
                ?.let { return@withContext it }
            return@withContext existingFriendshipWrap(peerId) ?: throw error
        }
        throw error
    }

    private suspend fun existingFriendshipWrap(peerId: Long): FriendshipWrap? {
        // A failed friends call counts as an empty list, so this returns null and the caller
        // rethrows its own error.
        val friends = runCatching { api.friends().friends }.getOrElse { emptyList() }
        val row = friends.firstOrNull { f ->
            f.peer?.id == peerId && f.status in listOf("pending", "accepted")
        } ?: return null
        // Builds a success wrap with a fixed message, carrying only the id, status and favorite
        // flag of the existing row.
        return FriendshipWrap(
            message = "Friend request sent.",
            friendship = FriendshipMiniDto(
                id = row.id,
                status = row.status,
                isFavorite = row.isFavorite,
            ),
        )
    }

    suspend fun userProfile(userId: Long): UserProfileResponse = api.userProfile(userId)

    suspend fun respondFriend(id: Long, status: String): FriendshipWrap =
        api.respondFriend(id, FriendRespondBody(status))

    suspend fun setFavorite(id: Long, favorite: Boolean): FriendshipWrap =
        api.favoriteFriend(id, FavoriteFriendBody(favorite))

    // Each list is cut to its first 500 entries before sending, and entries past that are not
    // sent.
    suspend fun matchContacts(phones: List<String>, emails: List<String>): MatchContactsResponse =
        api.matchContacts(
            MatchContactsBody(
                phones = phones.take(500),
                emails = emails.take(500),
            ),
        )

    // Uses the same 500-per-list cap as matchContacts, but sends to the quick-add endpoint.
    suspend fun quickAddContacts(phones: List<String>, emails: List<String>): MatchContactsResponse =
        api.quickAddContacts(
            MatchContactsBody(
                phones = phones.take(500),
                emails = emails.take(500),
            ),
        )

    fun isEmailQuery(q: String): Boolean {
        val s = q.trim()
        val at = s.indexOf('@')
        return s.length >= 3 && at > 0 && at < s.lastIndex && s.contains('.')
    }

    // Counts digits anywhere in the string and ignores separators, so "12-34-56-78" has 8 digits
    // and qualifies.
    fun isPhoneQuery(q: String): Boolean = q.trim().count { it.isDigit() } >= 8

    /** Single-token @handle or bare username that is neither an email nor a phone number. */
    fun isUsernameHandle(q: String): Boolean {
        val s = q.trim()
        // Spaces, emails and phone-like strings are rejected before the @ is stripped, so "@bob_1"
        // becomes "bob_1" and must then match USERNAME_HANDLE.
        if (s.contains(' ') || isEmailQuery(s) || isPhoneQuery(s)) return false
        val norm = s.removePrefix("@").trim()
        if (norm.length < 3) return false
        return USERNAME_HANDLE.matches(norm)
    }

    fun isIdentityQuery(q: String): Boolean {
        val s = q.trim()
        if (s.length < 2) return false
        if (isEmailQuery(s)) return true
        if (s.startsWith("@") && isUsernameHandle(s)) return true
        if (isPhoneQuery(s)) return true
        // A bare handle without @, such as "bob_1", also counts. A name with a space does not
        // count, and "Bob" fails the lowercase pattern.
        if (!s.contains(' ') && !s.contains('@') && isUsernameHandle(s)) return true
        return false
    }

    /** True for emails, phone numbers and @handles; plain names are excluded. */
    fun keepSeedForIdentity(q: String): Boolean {
        val s = q.trim()
        if (s.isEmpty()) return false
        if (isEmailQuery(s)) return true
        if (isPhoneQuery(s)) return true
        // Unlike isIdentityQuery, this returns false for a bare handle without the @.
        return s.startsWith("@") && isUsernameHandle(s)
    }

    /** Build phone spellings to try — keeps the trimmed input and adds E164-ish variants. */
    fun phoneLookupVariants(raw: String): List<String> {
        val s = raw.trim()
        if (s.isEmpty()) return emptyList()
        val digits = s.filter(Char::isDigit)
        // The LinkedHashSet keeps insertion order and drops repeated spellings, so the trimmed
        // input stays first.
        val variants = linkedSetOf(s)
        // With fewer than 8 digits, only the trimmed input is tried.
        if (digits.length < 8) return variants.toList()
        variants.add(digits)
        variants.add("+$digits")
        // Digits that start with 971 and number at least 11 gain a 0-prefixed form and a +971 form
        // of the remaining tail.
        if (digits.startsWith("971") && digits.length >= 11) {
            val tail = digits.removePrefix("971")
            variants.add("0$tail")
            variants.add("+971$tail")
        }
        // A 10-digit number with a leading 0 gains 971 forms of its last nine digits, so
        // "0501234567" adds "+971501234567" and "971501234567".
        if (digits.startsWith("0") && digits.length == 10) {
            variants.add("+971" + digits.drop(1))
            variants.add("971" + digits.drop(1))
        }
        // With 9 or more digits, the last nine are added bare, 0-prefixed and +971-prefixed. An
        // 8-digit input skips this step because takeLast(9) then returns only 8 characters.
        val lastNine = digits.takeLast(9)
        if (lastNine.length == 9) {
            variants.add(lastNine)
            variants.add("0$lastNine")
            variants.add("+971$lastNine")
        }
        return variants.toList()
    }

    suspend fun lookupPeople(q: String): List<PublicUserDto> {
        val query = q.trim()
        // A query under two characters after trimming returns nothing and makes no request.
        if (query.length < 2) return emptyList()

        var matched: List<PublicUserDto> = emptyList()

        val emails = if (isEmailQuery(query)) listOf(query.lowercase()) else emptyList()
        val phones = if (isPhoneQuery(query)) phoneLookupVariants(query) else emptyList()
        // The email is lowercased and the phone is expanded into variants, and both go through
        // matchContacts. A failure there yields no contact matches instead of an exception.
        if (emails.isNotEmpty() || phones.isNotEmpty()) {
            val contacts = runCatching { matchContacts(phones, emails).matched }.getOrElse { emptyList() }
            // Each matched contact is reshaped into a PublicUserDto with a fixed bio string and
            // its friendship fields.
            matched = contacts.map { m ->
                PublicUserDto(
                    id = m.id,
                    uuid = m.uuid,
                    name = m.name,
                    nickname = m.nickname,
                    visibility = m.visibility,
                    bio = "Registered on Brightpath",
                    friendshipStatus = m.friendshipStatus,
                    friendshipId = m.friendshipId,
                    friendshipDirection = m.friendshipDirection,
                )
            }
        }

        var byHandle: List<PublicUserDto> = emptyList()
        if (isUsernameHandle(query) && !isEmailQuery(query) && !isPhoneQuery(query)) {
            val handle = query.removePrefix("@").trim()
            val profile = runCatching { api.profileByUsername(handle) }.getOrNull()
            if (profile != null) {
                val row = profile.profile
                val user = profile.user
                val id = row?.id ?: user?.id
                // A result is built when the profile row exists or the user supplies an id. In
                // each field the row's value takes precedence over the user's.
                if (row != null || id != null) {
                    byHandle = listOf(
                        PublicUserDto(
                            id = id,
                            uuid = row?.uuid ?: user?.uuid,
                            name = row?.name ?: row?.nickname ?: user?.name ?: user?.nickname,
                            nickname = row?.nickname ?: user?.nickname,
                            username = row?.username ?: user?.username,
                            usernameDisplay = row?.usernameDisplay ?: user?.usernameDisplay,
                            visibility = row?.visibility,
                            bio = "Registered on Brightpath",
                            avatarUrl = row?.avatarUrl ?: user?.avatarUrl,
                        ),
                    )
                }
            }
        }

        // The browse page runs for every query type, and a failure there yields an empty list.
        val browseSeeds = runCatching {
            browsePublicUsers(page = 1, perPage = 40, q = query)
                .let { it.users.ifEmpty { it.data.orEmpty() } }
        }.getOrElse { emptyList() }

        // The directory search is only a fallback when nothing else matched.
        val directory = if (browseSeeds.isEmpty() && matched.isEmpty() && byHandle.isEmpty()) {
            runCatching { searchPublicUsers(query) }.getOrElse { emptyList() }
        } else {
            emptyList()
        }

        // Rows without an id are always kept; the rest are de-duplicated by id.
        val seenIds = mutableSetOf<Long>()
        // The order sets priority: contact matches come first, then the handle profile, then
        // browse results, then directory results. The first copy of each id is the one kept.
        return (matched + byHandle + browseSeeds + directory)
            .filter { user -> user.id?.let { seenIds.add(it) } ?: true }
    }

    suspend fun startChatWithPeer(peerId: Long): ConversationDto =
        api.startDirect(PhoneBody(peerId = peerId)).conversation

    suspend fun prefs(): SocialPrefsDto? = withContext(Dispatchers.IO) {
        // Returns the prefs object from the response, which may be null.
        api.socialPrefs().prefs
    }

    suspend fun updatePrefs(
        lastRoomsPath: Map<String, Any>? = null,
        lastMarketPath: Map<String, Any>? = null,
        autoJoinLounge: Boolean? = null,
        autoJoinMarket: Boolean? = null,
        roomNotifyMode: String? = null,
        friendRequestsFrom: String? = null,
        keepChatsArchived: Boolean? = null,
        autoArchiveMuted: Boolean? = null,
        defaultWallpaperId: String? = null,
        defaultBubbleColorId: String? = null,
    ): SocialPrefsDto? = withContext(Dispatchers.IO) {
        api.updateSocialPrefs(
            UpdatePrefsBody(
                lastRoomsPath = lastRoomsPath,
                lastMarketPath = lastMarketPath,
                autoJoinLounge = autoJoinLounge,
                autoJoinMarket = autoJoinMarket,
                roomNotifyMode = roomNotifyMode,
                friendRequestsFrom = friendRequestsFrom,
                keepChatsArchived = keepChatsArchived,
                autoArchiveMuted = autoArchiveMuted,
                defaultWallpaperId = defaultWallpaperId,
                defaultBubbleColorId = defaultBubbleColorId,
            ),
        ).prefs
    }
}
