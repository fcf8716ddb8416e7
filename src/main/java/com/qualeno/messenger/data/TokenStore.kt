/*
 * Persists the signed-in account's token, profile fields, push-registration state and several
 * per-screen "last visited" selections in one private SharedPreferences file, so screens can
 * resume where the user left off. Each setter uses its own editor with apply(), so later reads see
 * the value at once while the disk write happens in the background; multi-key saves batch their
 * keys into one editor. Small lists (recent queries, recently viewed listings, wishlist, recent
 * Services locations, community mutes) are flattened into single strings with "|", "||" or ","
 * separators and parsed again on every read. saveLastServicesPath also feeds the general location
 * fields and the recent-locations list, and clear() wipes every key at once.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

class TokenStore(context: Context) {
    /**
     * Holding the application context rather than the one passed in keeps this store from pinning
     * an Activity that it outlives.
     */
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("messenger_auth", Context.MODE_PRIVATE)

    /**
     * Delegates to AuthDeviceId with the application context; this class keeps no copy of the id.
     */
    fun deviceIdForAuth(): String = AuthDeviceId.get(appContext)

    /**
     * Assigning null here or to any other String property removes the key, because putString with
     * a null value acts as remove, so the getter then returns null again.
     */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    var phone: String?
        get() = prefs.getString(KEY_PHONE, null)
        set(value) = prefs.edit().putString(KEY_PHONE, value).apply()

    /**
     * Null is stored as -1, and the getter maps any value not above zero back to null, so
     * assigning 0 also reads back as null.
     */
    var userId: Long?
        get() = prefs.getLong(KEY_USER_ID, -1L).takeIf { it > 0L }
        set(value) = prefs.edit().putLong(KEY_USER_ID, value ?: -1L).apply()

    var fcmToken: String?
        get() = prefs.getString(KEY_FCM, null)
        set(value) = prefs.edit().putString(KEY_FCM, value).apply()

    var displayName: String?
        get() = prefs.getString(KEY_DISPLAY_NAME, null)
        set(value) = prefs.edit().putString(KEY_DISPLAY_NAME, value).apply()

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    /**
     * Zero is the default when the key is absent, so it reads as never recorded.
     */
    var lastFcmRegisteredAtMs: Long
        get() = prefs.getLong(KEY_FCM_REGISTERED_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_FCM_REGISTERED_AT, value).apply()

    var pushHonestyNote: String?
        get() = prefs.getString(KEY_PUSH_HONESTY, null)
        set(value) = prefs.edit().putString(KEY_PUSH_HONESTY, value).apply()

    var isCompanion: Boolean
        get() = prefs.getBoolean(KEY_IS_COMPANION, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_COMPANION, value).apply()

    var city: String?
        get() = prefs.getString(KEY_CITY, null)
        set(value) = prefs.edit().putString(KEY_CITY, value).apply()

    var countryCode: String?
        get() = prefs.getString(KEY_COUNTRY, null)
        set(value) = prefs.edit().putString(KEY_COUNTRY, value).apply()

    var area: String?
        get() = prefs.getString(KEY_AREA, null)
        set(value) = prefs.edit().putString(KEY_AREA, value).apply()

    var industrySlug: String?
        get() = prefs.getString(KEY_INDUSTRY, null)
        set(value) = prefs.edit().putString(KEY_INDUSTRY, value).apply()

    /**
     * Within this class only saveLocation sets this to true; clear() resets it by removing the
     * key.
     */
    var locationSet: Boolean
        get() = prefs.getBoolean(KEY_LOCATION_SET, false)
        set(value) = prefs.edit().putBoolean(KEY_LOCATION_SET, value).apply()

    /**
     * True for null, empty or whitespace-only values, so a stored " " still asks for the chooser.
     */
    fun needsCountryChooser(): Boolean = countryCode.isNullOrBlank()

    /**
     * Writes all three fields even when countryCode or area is null, which removes those keys,
     * then flags the location as set; reached directly and from saveLastServicesPath.
     */
    fun saveLocation(city: String, countryCode: String?, area: String?) {
        this.city = city
        this.countryCode = countryCode
        this.area = area
        this.locationSet = true
    }

    /** Last saved rooms path (conversation + location); null unless conversation, industry, country and city are all set. */
    fun lastRoomsPath(): LastRoomsPath? {
        // Any one of the four required keys missing yields null even when the rest remain, for
        // example after the partial branch of saveLastRoomsPathGeo wrote only a country and city.
        val conv = prefs.getString(KEY_ROOMS_CONVERSATION_UUID, null) ?: return null
        val industry = prefs.getString(KEY_ROOMS_INDUSTRY, null) ?: return null
        val country = prefs.getString(KEY_ROOMS_COUNTRY, null) ?: return null
        val c = prefs.getString(KEY_ROOMS_CITY, null) ?: return null
        return LastRoomsPath(
            industrySlug = industry,
            countryCode = country,
            city = c,
            town = prefs.getString(KEY_ROOMS_TOWN, null),
            subTown = prefs.getString(KEY_ROOMS_SUB_TOWN, null),
            area = prefs.getString(KEY_ROOMS_AREA, null),
            roomUuid = prefs.getString(KEY_ROOMS_ROOM_UUID, null),
            conversationUuid = conv,
            conversationTitle = prefs.getString(KEY_ROOMS_CONVERSATION_TITLE, null),
        )
    }

    fun saveLastRoomsPath(
        industrySlug: String,
        countryCode: String,
        city: String,
        town: String?,
        subTown: String?,
        area: String?,
        roomUuid: String?,
        conversationUuid: String,
        conversationTitle: String?,
    ) {
        // All nine keys go through one editor, so null optional arguments remove their keys and no
        // town, room or title from an earlier path survives.
        prefs.edit()
            .putString(KEY_ROOMS_INDUSTRY, industrySlug)
            .putString(KEY_ROOMS_COUNTRY, countryCode)
            .putString(KEY_ROOMS_CITY, city)
            .putString(KEY_ROOMS_TOWN, town)
            .putString(KEY_ROOMS_SUB_TOWN, subTown)
            .putString(KEY_ROOMS_AREA, area)
            .putString(KEY_ROOMS_ROOM_UUID, roomUuid)
            .putString(KEY_ROOMS_CONVERSATION_UUID, conversationUuid)
            .putString(KEY_ROOMS_CONVERSATION_TITLE, conversationTitle)
            .apply()
    }

    /**
     * Leaves market, Services and general location keys untouched.
     */
    fun clearLastRoomsPath() {
        prefs.edit()
            .remove(KEY_ROOMS_INDUSTRY)
            .remove(KEY_ROOMS_COUNTRY)
            .remove(KEY_ROOMS_CITY)
            .remove(KEY_ROOMS_TOWN)
            .remove(KEY_ROOMS_SUB_TOWN)
            .remove(KEY_ROOMS_AREA)
            .remove(KEY_ROOMS_ROOM_UUID)
            .remove(KEY_ROOMS_CONVERSATION_UUID)
            .remove(KEY_ROOMS_CONVERSATION_TITLE)
            .apply()
    }

    /**
     * These read single keys without needing a complete path, so they return values written by the
     * partial branch of saveLastRoomsPathGeo that lastRoomsPath would hide.
     */
    fun peekRoomsCountry(): String? = prefs.getString(KEY_ROOMS_COUNTRY, null)
    fun peekRoomsCity(): String? = prefs.getString(KEY_ROOMS_CITY, null)
    fun peekRoomsArea(): String? = prefs.getString(KEY_ROOMS_AREA, null)
    fun peekRoomsTown(): String? = prefs.getString(KEY_ROOMS_TOWN, null)
    fun peekRoomsSubTown(): String? = prefs.getString(KEY_ROOMS_SUB_TOWN, null)

    fun saveLastRoomsPathGeo(
        countryCode: String,
        city: String?,
        town: String? = null,
        subTown: String? = null,
        area: String? = null,
    ) {
        val existing = lastRoomsPath()
        // A null or blank city falls back to the stored one: city = "  " with a stored city "X"
        // keeps "X"; with no complete stored path the fallback is null.
        val effectiveCity = city?.trim()?.takeIf { it.isNotEmpty() } ?: existing?.city
        // With a complete stored path the whole path is rewritten so industry, room and
        // conversation are kept; town and subTown fall back to the stored values only when null,
        // while area is taken as passed, so a null area clears it.
        if (existing != null && !effectiveCity.isNullOrBlank()) {
            saveLastRoomsPath(
                industrySlug = existing.industrySlug,
                countryCode = countryCode,
                city = effectiveCity,
                town = town.takeIf { it != null } ?: existing.town,
                subTown = subTown.takeIf { it != null } ?: existing.subTown,
                area = area,
                roomUuid = existing.roomUuid,
                conversationUuid = existing.conversationUuid,
                conversationTitle = existing.conversationTitle,
            )
            return
        }
        // Without a complete path only geo keys change: the country always, the city only when
        // non-blank and never removed, while town, subTown and area are removed when null or blank
        // instead of kept.
        prefs.edit()
            .putString(KEY_ROOMS_COUNTRY, countryCode)
            .also { ed ->
                if (!effectiveCity.isNullOrBlank()) ed.putString(KEY_ROOMS_CITY, effectiveCity)
                if (!town.isNullOrBlank()) ed.putString(KEY_ROOMS_TOWN, town) else ed.remove(KEY_ROOMS_TOWN)
                if (!subTown.isNullOrBlank()) ed.putString(KEY_ROOMS_SUB_TOWN, subTown) else ed.remove(KEY_ROOMS_SUB_TOWN)
                if (!area.isNullOrBlank()) ed.putString(KEY_ROOMS_AREA, area) else ed.remove(KEY_ROOMS_AREA)
            }
            .apply()
    }

    /** Last-visited market path. */
    fun lastMarketPath(): LastMarketPath? {
        val industry = prefs.getString(KEY_MARKET_INDUSTRY, null)
        // Category ids not above zero, including the -1 written for null, count as absent.
        val cat = prefs.getLong(KEY_MARKET_CATEGORY_ID, -1L).takeIf { it > 0L }
        val mode = prefs.getString(KEY_MARKET_SELLER_MODE, null)
        // A path is returned when any one of the three parts is present, so each field of the
        // result may be null.
        if (industry == null && cat == null && mode == null) return null
        return LastMarketPath(industrySlug = industry, categoryId = cat, sellerMode = mode)
    }

    /**
     * Null strings remove their keys and a null category is written as -1, so saving all three as
     * null makes lastMarketPath return null.
     */
    fun saveLastMarketPath(industrySlug: String?, categoryId: Long?, sellerMode: String?) {
        prefs.edit()
            .putString(KEY_MARKET_INDUSTRY, industrySlug)
            .putLong(KEY_MARKET_CATEGORY_ID, categoryId ?: -1L)
            .putString(KEY_MARKET_SELLER_MODE, sellerMode)
            .apply()
    }

    fun clearLastMarketPath() {
        prefs.edit()
            .remove(KEY_MARKET_INDUSTRY)
            .remove(KEY_MARKET_CATEGORY_ID)
            .remove(KEY_MARKET_SELLER_MODE)
            .apply()
    }

    // ─── Local-only recent market search queries (max 5)
    fun recentMarketQueries(): List<String> {
        val raw = prefs.getString(KEY_MARKET_RECENT_Q, null) ?: return emptyList()
        // Entries are separated by "||"; trimming, dropping blanks and take(5) enforce the limit
        // again on read.
        return raw.split("||").map { it.trim() }.filter { it.isNotBlank() }.take(5)
    }

    fun pushRecentMarketQuery(q: String) {
        val clean = q.trim()
        if (clean.isBlank()) return
        // Newest first, with case-insensitive de-duplication that keeps the new casing: pushing
        // "shoes" onto ["Shoes", "bag"] gives ["shoes", "bag"], and a sixth distinct query drops
        // the oldest.
        val next = (listOf(clean) + recentMarketQueries().filterNot { it.equals(clean, ignoreCase = true) }).take(5)
        prefs.edit().putString(KEY_MARKET_RECENT_Q, next.joinToString("||")).apply()
    }

    // ─── Local-only recent viewed listings (max 12)
    fun recentMarketViewed(): List<Triple<String, String, String?>> {
        val raw = prefs.getString(KEY_MARKET_RECENT_VIEWED, null) ?: return emptyList()
        return raw.split("||")
            .mapNotNull { row ->
                val parts = row.split("|")
                // Rows are uuid|title|image; a blank uuid skips the row, a missing or blank title
                // becomes "Listing" and a blank image becomes null, which is how the " "
                // placeholders written on save read back.
                if (parts.isEmpty() || parts[0].isBlank()) return@mapNotNull null
                val uuid = parts[0]
                val title = parts.getOrNull(1)?.takeIf { it.isNotBlank() } ?: "Listing"
                val image = parts.getOrNull(2)?.takeIf { it.isNotBlank() }
                Triple(uuid, title, image)
            }
            .take(12)
    }

    fun pushRecentMarketViewed(uuid: String, title: String?, imageUrl: String?) {
        val clean = uuid.trim()
        if (clean.isBlank()) return
        // Pipes in the title become spaces and the title is cut to 80 characters, pipes in the
        // image are dropped, and empty fields become a single space so every row keeps three
        // positions.
        val encoded = listOf(
            clean,
            (title ?: "").replace("|", " ").take(80).ifEmpty { " " },
            (imageUrl ?: "").replace("|", "").ifEmpty { " " },
        ).joinToString("|")
        // Older entries are re-encoded from their parsed form, so a defaulted title is written
        // back as the literal "Listing" and a null image as " "; an entry with the same uuid moves
        // to the front instead of appearing twice.
        val merged = listOf(encoded) + recentMarketViewed()
            .filterNot { it.first == clean }
            .map { t -> listOf(t.first, t.second.replace("|", " "), (t.third ?: " ")).joinToString("|") }
        // take(12) drops the oldest entries once the list would exceed twelve.
        prefs.edit().putString(KEY_MARKET_RECENT_VIEWED, merged.take(12).joinToString("||")).apply()
    }

    /** Local-only wishlist of saved listings (uuid, title, image; max 40). */
    fun marketWishlist(): List<Triple<String, String, String?>> {
        // Parsed exactly like recentMarketViewed, with the cap at 40.
        val raw = prefs.getString(KEY_MARKET_WISHLIST, null) ?: return emptyList()
        return raw.split("||")
            .mapNotNull { row ->
                val parts = row.split("|")
                if (parts.isEmpty() || parts[0].isBlank()) return@mapNotNull null
                val uuid = parts[0]
                val title = parts.getOrNull(1)?.takeIf { it.isNotBlank() } ?: "Listing"
                val image = parts.getOrNull(2)?.takeIf { it.isNotBlank() }
                Triple(uuid, title, image)
            }
            .take(40)
    }

    /**
     * The argument is trimmed before comparing, matching the trimmed uuid that
     * toggleMarketWishlist stores.
     */
    fun isMarketWishlisted(uuid: String): Boolean =
        marketWishlist().any { it.first == uuid.trim() }

    /**
     * Toggle wishlist; returns true when listing is now saved.
     */
    fun toggleMarketWishlist(uuid: String, title: String?, imageUrl: String?): Boolean {
        val clean = uuid.trim()
        // A blank uuid leaves the list untouched and reports not saved.
        if (clean.isBlank()) return false
        val current = marketWishlist()
        val exists = current.any { it.first == clean }
        if (exists) {
            // Removing re-encodes the remaining entries in their current order.
            val next = current.filterNot { it.first == clean }
                .map { t -> listOf(t.first, t.second.replace("|", " "), (t.third ?: " ")).joinToString("|") }
            prefs.edit().putString(KEY_MARKET_WISHLIST, next.joinToString("||")).apply()
            return false
        }
        val encoded = listOf(
            clean,
            (title ?: "").replace("|", " ").take(80).ifEmpty { " " },
            (imageUrl ?: "").replace("|", "").ifEmpty { " " },
        ).joinToString("|")
        // Adding puts the new entry first; with 40 already saved, take(40) drops the last and
        // oldest one.
        val next = listOf(encoded) + current.map { t -> listOf(t.first, t.second.replace("|", " "), (t.third ?: " ")).joinToString("|") }
        prefs.edit().putString(KEY_MARKET_WISHLIST, next.take(40).joinToString("||")).apply()
        return true
    }

    var mhbHonestyDismissed: Boolean
        get() = prefs.getBoolean(KEY_MHB_HONESTY_DISMISS, false)
        set(value) = prefs.edit().putBoolean(KEY_MHB_HONESTY_DISMISS, value).apply()

    /** Community mutes stored on this device only. */
    fun isCommunityMuted(uuid: String): Boolean {
        if (uuid.isBlank()) return false
        return mutedCommunityUuids().contains(uuid)
    }

    fun setCommunityMuted(uuid: String, muted: Boolean) {
        if (uuid.isBlank()) return
        // Stored as one comma-separated string; through the set, adding a uuid already muted or
        // removing one not muted only rewrites the same contents.
        val next = mutedCommunityUuids().toMutableSet()
        if (muted) next.add(uuid) else next.remove(uuid)
        prefs.edit().putString(KEY_COMMUNITY_MUTES, next.joinToString(",")).apply()
    }

    private fun mutedCommunityUuids(): Set<String> {
        val raw = prefs.getString(KEY_COMMUNITY_MUTES, null) ?: return emptySet()
        // Blank segments, such as the empty string left after the last uuid is unmuted, are
        // dropped, so an empty stored value means no mutes.
        return raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    }

    var pendingChatShareText: String?
        get() = prefs.getString(KEY_PENDING_CHAT_SHARE, null)
        set(value) = prefs.edit().putString(KEY_PENDING_CHAT_SHARE, value).apply()

    /** Last Services location: country, city, town, sub-town and area. */
    fun lastServicesPath(): LastServicesPath? {
        // Country and city are required; town, subTown and area may be null.
        val country = prefs.getString(KEY_SERVICES_COUNTRY, null) ?: return null
        val city = prefs.getString(KEY_SERVICES_CITY, null) ?: return null
        return LastServicesPath(
            countryCode = country,
            city = city,
            town = prefs.getString(KEY_SERVICES_TOWN, null),
            subTown = prefs.getString(KEY_SERVICES_SUB_TOWN, null),
            area = prefs.getString(KEY_SERVICES_AREA, null),
        )
    }

    fun saveLastServicesPath(
        countryCode: String,
        city: String,
        town: String?,
        subTown: String?,
        area: String?,
    ) {
        // The path keys, the general location and the recent list are written by three separate
        // apply() calls.
        prefs.edit()
            .putString(KEY_SERVICES_COUNTRY, countryCode)
            .putString(KEY_SERVICES_CITY, city)
            .putString(KEY_SERVICES_TOWN, town)
            .putString(KEY_SERVICES_SUB_TOWN, subTown)
            .putString(KEY_SERVICES_AREA, area)
            .apply()
        // Also overwrites the general city, country and area and marks the location set, so saving
        // a Services path changes what needsCountryChooser reports.
        saveLocation(city, countryCode, area)
        pushRecentServicesLocation(
            LastServicesPath(countryCode, city, town, subTown, area),
        )
    }

    /** Up to 6 recent Services locations, distinct by country, city and area. */
    fun recentServicesLocations(): List<LastServicesPath> {
        val raw = prefs.getString(KEY_SERVICES_RECENT, null) ?: return emptyList()
        // runCatching turns any exception while parsing into an empty list.
        return runCatching {
            // De-duplication ignores town and subTown, so two rows that differ only in town
            // collapse to the first, newest one.
            raw.split("||").mapNotNull { row ->
                val parts = row.split("|")
                // Rows need at least country and city; positions 2 to 4 hold town, subTown and
                // area, where the " " placeholder reads back as null.
                if (parts.size < 2) return@mapNotNull null
                val country = parts[0].trim()
                val city = parts[1].trim()
                if (country.isBlank() || city.isBlank()) return@mapNotNull null
                LastServicesPath(
                    countryCode = country,
                    city = city,
                    town = parts.getOrNull(2)?.takeIf { it.isNotBlank() },
                    subTown = parts.getOrNull(3)?.takeIf { it.isNotBlank() },
                    area = parts.getOrNull(4)?.takeIf { it.isNotBlank() },
                )
            }.distinctBy { "${it.countryCode}|${it.city}|${it.area.orEmpty()}" }.take(6)
        }.getOrElse { emptyList() }
    }

    private fun pushRecentServicesLocation(path: LastServicesPath) {
        // The key matches the distinctBy key in recentServicesLocations, so a revisit moves the
        // entry to the front: pushing C1|X|A onto [C2|Y, C1|X|A] gives [C1|X|A, C2|Y], and a
        // seventh distinct location drops the oldest.
        val key = "${path.countryCode}|${path.city}|${path.area.orEmpty()}"
        val existing = recentServicesLocations().filterNot {
            "${it.countryCode}|${it.city}|${it.area.orEmpty()}" == key
        }
        val next = (listOf(path) + existing).take(6)
        // Null optional parts are written as " " so every row keeps five positions and later
        // fields stay in place.
        prefs.edit().putString(
            KEY_SERVICES_RECENT,
            next.joinToString("||") { p ->
                listOf(
                    p.countryCode,
                    p.city,
                    p.town.orEmpty().ifEmpty { " " },
                    p.subTown.orEmpty().ifEmpty { " " },
                    p.area.orEmpty().ifEmpty { " " },
                ).joinToString("|")
            },
        ).apply()
    }

    /** Last-visited Services browse selection (audience, super, main, sub). */
    fun lastServicesBrowse(): LastServicesBrowse? {
        val audience = prefs.getString(KEY_SERVICES_BROWSE_AUDIENCE, null)
        val superSlug = prefs.getString(KEY_SERVICES_BROWSE_SUPER, null)
        // Returns null only when both audience and superSlug are null or blank; main and sub alone
        // do not count.
        if (audience.isNullOrBlank() && superSlug.isNullOrBlank()) return null
        return LastServicesBrowse(
            audience = audience,
            superSlug = superSlug,
            mainSlug = prefs.getString(KEY_SERVICES_BROWSE_MAIN, null),
            subSlug = prefs.getString(KEY_SERVICES_BROWSE_SUB, null),
        )
    }

    fun saveLastServicesBrowse(
        audience: String?,
        superSlug: String?,
        mainSlug: String? = null,
        subSlug: String? = null,
    ) {
        // mainSlug and subSlug default to null, so saving only the top levels removes any deeper
        // selection left from before.
        prefs.edit()
            .putString(KEY_SERVICES_BROWSE_AUDIENCE, audience)
            .putString(KEY_SERVICES_BROWSE_SUPER, superSlug)
            .putString(KEY_SERVICES_BROWSE_MAIN, mainSlug)
            .putString(KEY_SERVICES_BROWSE_SUB, subSlug)
            .apply()
    }

    fun clearLastServicesPath() {
        // Removes only the current Services path; the recent locations list, the browse selection
        // and the general location fields stay.
        prefs.edit()
            .remove(KEY_SERVICES_COUNTRY)
            .remove(KEY_SERVICES_CITY)
            .remove(KEY_SERVICES_TOWN)
            .remove(KEY_SERVICES_SUB_TOWN)
            .remove(KEY_SERVICES_AREA)
            .apply()
    }

    fun clear() {
        // Empties the whole preferences file, including token, identity, wishlist, mutes and every
        // saved path.
        prefs.edit().clear().apply()
    }

    /**
     * These strings are the stored keys; renaming one leaves values saved under the old name
     * unread rather than migrated.
     */
    companion object {
        private const val KEY_PENDING_CHAT_SHARE = "mhb_pending_chat_share_text"
        private const val KEY_TOKEN = "token"
        private const val KEY_EMAIL = "email"
        private const val KEY_PHONE = "phone"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_FCM = "fcm_token"
        private const val KEY_FCM_REGISTERED_AT = "fcm_registered_at_ms"
        private const val KEY_PUSH_HONESTY = "push_honesty_note"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_USERNAME = "username"
        private const val KEY_IS_COMPANION = "is_companion"
        private const val KEY_CITY = "city"
        private const val KEY_COUNTRY = "country_code"
        private const val KEY_AREA = "area"
        private const val KEY_INDUSTRY = "industry_slug"
        private const val KEY_LOCATION_SET = "location_set"
        private const val KEY_ROOMS_INDUSTRY = "last_rooms_industry_slug"
        private const val KEY_ROOMS_COUNTRY = "last_rooms_country_code"
        private const val KEY_ROOMS_CITY = "last_rooms_city"
        private const val KEY_ROOMS_TOWN = "last_rooms_town"
        private const val KEY_ROOMS_SUB_TOWN = "last_rooms_sub_town"
        private const val KEY_ROOMS_AREA = "last_rooms_area"
        private const val KEY_ROOMS_ROOM_UUID = "last_rooms_room_uuid"
        private const val KEY_ROOMS_CONVERSATION_UUID = "last_rooms_conversation_uuid"
        private const val KEY_ROOMS_CONVERSATION_TITLE = "last_rooms_conversation_title"
        private const val KEY_MARKET_INDUSTRY = "last_market_industry_slug"
        private const val KEY_MARKET_CATEGORY_ID = "last_market_category_id"
        private const val KEY_MARKET_SELLER_MODE = "last_market_seller_mode"
        private const val KEY_MARKET_RECENT_Q = "mhb_recent_market_queries"
        private const val KEY_MARKET_RECENT_VIEWED = "mhb_recent_market_viewed"
        private const val KEY_MARKET_WISHLIST = "mhb_wishlist"
        private const val KEY_MHB_HONESTY_DISMISS = "mhb_honesty_dismissed"
        private const val KEY_COMMUNITY_MUTES = "community_device_mutes"
        private const val KEY_SERVICES_COUNTRY = "last_services_country_code"
        private const val KEY_SERVICES_CITY = "last_services_city"
        private const val KEY_SERVICES_TOWN = "last_services_town"
        private const val KEY_SERVICES_SUB_TOWN = "last_services_sub_town"
        private const val KEY_SERVICES_AREA = "last_services_area"
        private const val KEY_SERVICES_RECENT = "recent_services_locations"
        private const val KEY_SERVICES_BROWSE_AUDIENCE = "last_services_browse_audience"
        private const val KEY_SERVICES_BROWSE_SUPER = "last_services_browse_super"
        private const val KEY_SERVICES_BROWSE_MAIN = "last_services_browse_main"
        private const val KEY_SERVICES_BROWSE_SUB = "last_services_browse_sub"
    }
}
