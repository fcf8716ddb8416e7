/*
 * Keeps a JSON-file mirror of the public room catalog in the app's files directory: one file each
 * for categories, favorites, hub quota, the uuid-keyed catalog and sync metadata, plus one "cat_"
 * file per category. applyCatalogSync merges a server sync response into the catalog map, rebuilds
 * every per-category file from it, and stores the hub data and sync cursor. The loaders and
 * searches read those files back. Read and write failures are logged and become null or a skipped
 * write, so a missing or corrupt file looks like an empty cache. Freshness checks compare file
 * modification times with a TTL.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsCatalogSyncResponse
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

/**
 * Стабильное локальное зеркало комнат/каталога.
 */
class RoomsDiskCache(context: Context) {

    /**
     * The directory is created on construction, so later writes can assume it exists; clearAll
     * removes only its files.
     */
    private val dir: File = File(context.applicationContext.filesDir, "messenger_cache/rooms").also { it.mkdirs() }
    private val gson = Gson()

    /**
     * Type tokens keep the generic element types that Gson needs to build typed DTOs instead of
     * generic maps.
     */
    private val categoryListType = object : TypeToken<List<RoomCategoryDto>>() {}.type
    private val roomListType = object : TypeToken<List<PublicRoomDto>>() {}.type
    private val catalogMapType = object : TypeToken<Map<String, PublicRoomDto>>() {}.type

    fun loadCategories(): List<RoomCategoryDto>? =
        readList(CATEGORIES, categoryListType)

    fun saveCategories(list: List<RoomCategoryDto>) {
        // An empty list never overwrites stored categories, so the last non-empty set survives;
        // isHubFresh relies on categories being non-empty.
        if (list.isEmpty()) return
        writeJson(CATEGORIES, list)
    }

    fun loadFavorites(): List<PublicRoomDto>? =
        readList(FAVORITES, roomListType)

    /**
     * Empty lists are written here, but readList turns an empty array back into null on load.
     */
    fun saveFavorites(list: List<PublicRoomDto>) {
        writeJson(FAVORITES, list)
    }

    fun loadCategoryRooms(categoryKey: String): List<PublicRoomDto>? {
        // Keys are normalized the same way as in saveCategoryRooms, so "Music " and "music" share
        // one file.
        val key = categoryKey.trim().lowercase()
        if (key.isBlank()) return null
        val fileName = categoryFileName(key)
        return readList(fileName, roomListType)
    }

    fun saveCategoryRooms(categoryKey: String, list: List<PublicRoomDto>) {
        val key = categoryKey.trim().lowercase()
        if (key.isBlank()) return
        writeJson(categoryFileName(key), list)
    }

    fun loadHubQuota(): RoomsHubQuotaDto? {
        val file = File(dir, HUB_QUOTA)
        if (!file.exists()) return null
        return try {
            gson.fromJson(file.readText(), RoomsHubQuotaDto::class.java)
        } catch (e: Throwable) {
            Log.w(TAG, "loadHubQuota failed: ${e.message}")
            null
        }
    }

    fun saveHubQuota(quota: RoomsHubQuotaDto?) {
        if (quota == null) return
        try {
            File(dir, HUB_QUOTA).writeText(gson.toJson(quota))
        } catch (e: Throwable) {
            Log.w(TAG, "saveHubQuota failed: ${e.message}")
        }
    }

    fun loadSyncSince(): String? =
        loadSyncMeta()?.since?.takeIf { it.isNotBlank() }

    fun loadCatalogVersion(): String? =
        loadSyncMeta()?.catalogVersion?.takeIf { it.isNotBlank() }

    /**
     * Bootstrap counts as present if the catalog has entries or a sync cursor was stored.
     */
    fun hasCatalogBootstrap(): Boolean =
        !loadCatalogMap().isNullOrEmpty() || !loadSyncSince().isNullOrBlank()

    fun findRoomBySlug(slug: String): PublicRoomDto? {
        val key = slug.trim().lowercase()
        if (key.isBlank()) return null
        // Lookup order is catalog, then favorites, then the category files; the first
        // case-insensitive slug match wins.
        loadCatalogMap()?.values?.firstOrNull { it.slug?.lowercase() == key }?.let { return it }
        loadFavorites()?.firstOrNull { it.slug?.lowercase() == key }?.let { return it }
        dir.listFiles()
            ?.filter { it.name.startsWith("cat_") && it.name.endsWith(".json") }
            ?.forEach { file ->
                readList<PublicRoomDto>(file.name, roomListType)
                    ?.firstOrNull { it.slug?.lowercase() == key }
                    ?.let { return it }
            }
        return null
    }

    /**
     * Matches a case-insensitive substring across several text fields. The limit caps matches in
     * scan order, and sorting happens afterwards, so the result is the first matches found, not
     * the best-ranked ones.
     */
    fun searchLocal(query: String, limit: Int = 40): List<PublicRoomDto> {
        val needle = query.trim().lowercase()
        if (needle.length < 2) return emptyList()
        val seen = LinkedHashSet<String>()
        val out = ArrayList<PublicRoomDto>(limit.coerceAtLeast(8))
        fun consider(room: PublicRoomDto?) {
            if (room == null || out.size >= limit) return
            if (room.slug == "premium-pass") return
            // Dedup key is the uuid, falling back to the slug; for example, a blank uuid with slug
            // "jazz" uses "jazz", and if both are blank the room is skipped.
            val key = room.uuid?.trim().orEmpty().ifBlank { room.slug?.trim().orEmpty() }
            if (key.isBlank() || !seen.add(key)) return
            // Fields are joined with spaces, so a needle containing a space can match across two
            // adjacent fields.
            val hay = buildString {
                append(room.title ?: "")
                append(' ')
                append(room.subtitle ?: "")
                append(' ')
                append(room.slug ?: "")
                append(' ')
                append(room.city ?: "")
                append(' ')
                append(room.countryCode ?: "")
                append(' ')
                append(room.category ?: "")
            }.lowercase()
            if (hay.contains(needle)) out.add(room)
        }
        loadCatalogMap()?.values?.forEach(::consider)
        if (out.size < limit) loadFavorites()?.forEach(::consider)
        if (out.size < limit) {
            dir.listFiles()?.forEach { file ->
                if (out.size >= limit || !file.name.startsWith("cat_") || !file.name.endsWith(".json")) return@forEach
                readList<PublicRoomDto>(file.name, roomListType)?.forEach(::consider)
            }
        }
        // A missing sortOrder sorts as 100, with ties ordered by title.
        return out.sortedWith(compareBy({ it.sortOrder ?: 100 }, { it.title.orEmpty() }))
    }

    fun applyCatalogSync(res: RoomsCatalogSyncResponse) {
        // Upserts are keyed by trimmed uuid, so rooms without a uuid are dropped. Deletions run
        // after upserts, so a uuid present in both ends up removed.
        val catalog = loadCatalogMap()?.toMutableMap() ?: mutableMapOf()
        res.upserts.forEach { room ->
            room.uuid?.trim()?.takeIf { it.isNotEmpty() }?.let { catalog[it] = room }
        }
        res.deletedUuids.forEach { uuid ->
            uuid.trim().takeIf { it.isNotEmpty() }?.let { catalog.remove(it) }
        }
        saveCatalogMap(catalog)
        // Category files are regenerated from the whole merged catalog, not only from the changed
        // rooms.
        rebuildCategoryCaches(catalog.values.toList())

        // Categories are replaced only when non-empty, favorites are always overwritten, and the
        // quota only when present.
        res.hubMeta?.let { meta ->
            if (meta.categories.isNotEmpty()) saveCategories(meta.categories)
            saveFavorites(meta.favorites)
            meta.hubQuota?.let { saveHubQuota(it) }
        }
        val since = res.nextSince?.trim().orEmpty()
        val ver = res.catalogVersion?.trim().orEmpty()
        // A missing cursor or version keeps the stored one. For example, nextSince "42" with a
        // null catalogVersion and a stored version "7" saves since "42" and version "7".
        if (since.isNotEmpty() || ver.isNotEmpty()) {
            saveSyncMeta(
                SyncMeta(
                    since = since.ifBlank { loadSyncSince().orEmpty() },
                    catalogVersion = ver.ifBlank { loadCatalogVersion().orEmpty() },
                ),
            )
        }
    }

    /**
     * Hub age is taken from categories.json alone.
     */
    fun hubCacheAgeMs(): Long? = fileAgeMs(CATEGORIES)

    fun isHubFresh(ttlMs: Long = DEFAULT_TTL_MS): Boolean {
        val age = hubCacheAgeMs() ?: return false
        // fileAgeMs clamps a future mtime to 0, so such a file counts as fresh.
        return age in 0 until ttlMs && !loadCategories().isNullOrEmpty()
    }

    fun categoryCacheAgeMs(categoryKey: String): Long? {
        val key = categoryKey.trim().lowercase()
        if (key.isBlank()) return null
        return fileAgeMs(categoryFileName(key))
    }

    fun isCategoryFresh(categoryKey: String, ttlMs: Long = DEFAULT_TTL_MS): Boolean {
        val age = categoryCacheAgeMs(categoryKey) ?: return false
        // A fresh timestamp alone is not enough; the category file must also hold rooms.
        return age in 0 until ttlMs && !loadCategoryRooms(categoryKey).isNullOrEmpty()
    }

    fun clearAll() {
        try {
            if (dir.exists()) {
                dir.listFiles()?.forEach { it.delete() }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "clearAll failed: ${e.message}")
        }
    }

    /**
     * Rooms without a category and the "premium-pass" room get no category file.
     */
    private fun rebuildCategoryCaches(rooms: List<PublicRoomDto>) {
        val byCategory = rooms
            .filter { it.slug != "premium-pass" }
            .groupBy { (it.category?.trim()?.lowercase().orEmpty()) }
            .filterKeys { it.isNotBlank() }
        // Every old category file is deleted first, so categories that disappeared from the
        // catalog leave no stale file.
        dir.listFiles()?.forEach { file ->
            if (file.name.startsWith("cat_") && file.name.endsWith(".json")) file.delete()
        }
        byCategory.forEach { (key, list) ->
            saveCategoryRooms(
                key,
                list.sortedWith(compareBy({ it.sortOrder ?: 100 }, { it.title.orEmpty() })),
            )
        }
    }

    /**
     * The map is keyed by room uuid, as applyCatalogSync writes it.
     */
    private fun loadCatalogMap(): Map<String, PublicRoomDto>? {
        val file = File(dir, CATALOG)
        if (!file.exists()) return null
        return try {
            gson.fromJson<Map<String, PublicRoomDto>>(file.readText(), catalogMapType)
        } catch (e: Throwable) {
            Log.w(TAG, "loadCatalogMap failed: ${e.message}")
            null
        }
    }

    private fun saveCatalogMap(map: Map<String, PublicRoomDto>) {
        writeJson(CATALOG, map)
    }

    private fun loadSyncMeta(): SyncMeta? {
        val file = File(dir, SYNC_META)
        if (!file.exists()) return null
        return try {
            gson.fromJson(file.readText(), SyncMeta::class.java)
        } catch (e: Throwable) {
            Log.w(TAG, "loadSyncMeta failed: ${e.message}")
            null
        }
    }

    private fun saveSyncMeta(meta: SyncMeta) {
        writeJson(SYNC_META, meta)
    }

    /**
     * Blank values mean unknown; loadSyncSince and loadCatalogVersion turn them into null.
     */
    private data class SyncMeta(
        val since: String = "",
        val catalogVersion: String = "",
    )

    private fun fileAgeMs(fileName: String): Long? {
        val file = File(dir, fileName)
        if (!file.exists()) return null
        val mtime = file.lastModified()
        /**
         * lastModified returns 0 when the time cannot be read, which is treated as unknown age.
         */
        if (mtime <= 0L) return null
        return (System.currentTimeMillis() - mtime).coerceAtLeast(0)
    }

    private fun <T> readList(fileName: String, type: Type): List<T>? {
        val file = File(dir, fileName)
        if (!file.exists()) return null
        return try {
            val raw = file.readText()
            // A blank file and an empty array both give null, so callers cannot tell a missing
            // list from an empty one.
            if (raw.isBlank()) return null
            gson.fromJson<List<T>>(raw, type)?.takeIf { it.isNotEmpty() }
        } catch (e: Throwable) {
            Log.w(TAG, "read $fileName failed: ${e.message}")
            null
        }
    }

    private fun writeJson(fileName: String, value: Any) {
        try {
            File(dir, fileName).writeText(gson.toJson(value))
        } catch (e: Throwable) {
            // Failures are only logged; callers are not told the write failed.
            Log.w(TAG, "write $fileName failed: ${e.message}")
        }
    }

    private fun categoryFileName(key: String): String {
        // Characters outside ASCII letters, digits, "_" and "-" become "_", and the result is cut
        // to 48 characters. For example, "city guides" gives "cat_city_guides.json", and "a b" and
        // "a/b" map to the same file.
        val safe = key.replace(Regex("[^A-Za-z0-9_-]"), "_").take(48)
        return "cat_$safe.json"
    }

    companion object {
        private const val TAG = "RoomsDiskCache"
        private const val CATEGORIES = "categories.json"
        private const val FAVORITES = "favorites.json"
        private const val HUB_QUOTA = "hub_quota.json"
        private const val CATALOG = "catalog.json"
        private const val SYNC_META = "sync_meta.json"

        /**
         * Ten minutes, that is 600,000 ms.
         */
        const val DEFAULT_TTL_MS: Long = 10 * 60 * 1000L
    }
}
