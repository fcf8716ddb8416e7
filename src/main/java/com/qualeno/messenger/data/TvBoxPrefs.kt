/*
 * Stores TV-box settings and an offline download index in one private SharedPreferences file. The
 * saved-id list, the offline and Wi-Fi switches and a storage cap in gigabytes are read with
 * defaults. Downloads are kept as one JSON array string, which each mutator reads in full, changes
 * and writes back. Every write uses commit, so it finishes before the method returns, and removing
 * entries also deletes their files.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class TvBoxPrefs(context: Context) {
    private val app = context.applicationContext
    private val prefs: SharedPreferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Copied with toSet, so callers never hold the preferences' own set instance; a missing key
     * gives an empty set.
     */
    fun myListIds(): Set<String> = prefs.getStringSet(KEY_MY_LIST, emptySet())?.toSet() ?: emptySet()

    fun toggleMyList(id: String): Boolean {
        val set = myListIds().toMutableSet()
        // Returns true when the id was added and false when it was removed.
        val added = if (set.contains(id)) { set.remove(id); false } else { set.add(id); true }
        prefs.edit().putStringSet(KEY_MY_LIST, set).commit()
        return added
    }

    fun isInMyList(id: String): Boolean = myListIds().contains(id)

    fun offlineEnabled(): Boolean = prefs.getBoolean(KEY_OFFLINE_ON, true)

    fun setOfflineEnabled(on: Boolean) {
        prefs.edit().putBoolean(KEY_OFFLINE_ON, on).commit()
    }

    fun wifiOnly(): Boolean = prefs.getBoolean(KEY_WIFI_ONLY, true)

    fun setWifiOnly(on: Boolean) {
        prefs.edit().putBoolean(KEY_WIFI_ONLY, on).commit()
    }

    /**
     * Clamped on read as well as write: a stored 12 reads as 8 and a stored 0 reads as 1, and the
     * default is 2.
     */
    fun storageCapGb(): Int = prefs.getInt(KEY_CAP_GB, 2).coerceIn(1, 8)

    fun setStorageCapGb(gb: Int) {
        prefs.edit().putInt(KEY_CAP_GB, gb.coerceIn(1, 8)).commit()
    }

    // Stored as a JSON array; entries without id or path are skipped, unreadable data yields an empty list.
    fun downloads(): List<TvDownloadRow> {
        val json = prefs.getString(KEY_DOWNLOADS, "[]") ?: "[]"
        return runCatching {
            val arr = JSONArray(json)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val id = o.optString("id", "").trim()
                    val path = o.optString("path", "").trim()
                    if (id.isEmpty() || path.isEmpty()) continue
                    add(TvDownloadRow(id = id, title = o.optString("title", id), path = path, bytes = o.optLong("bytes", 0L)))
                }
            }
        }.getOrDefault(emptyList())
    }

    fun upsertDownload(row: TvDownloadRow) {
        // Keyed by id, so a row with the same id is replaced in its existing position instead of
        // duplicated, and a new id goes last.
        val next = downloads().associateBy { it.id }.toMutableMap()
        next[row.id] = row
        writeDownloads(next.values.toList())
    }

    fun removeDownload(id: String) {
        val existing = downloads().find { it.id == id }
        // The file is deleted first, and the entry is dropped from the index even when the delete
        // fails.
        existing?.let { File(it.path).delete() }
        writeDownloads(downloads().filter { it.id != id })
    }

    fun clearAllDownloads() {
        downloads().forEach { File(it.path).delete() }
        writeDownloads(emptyList())
    }

    /**
     * Creates the folder under internal app storage when it is absent, on any call.
     */
    fun downloadDir(): File = File(app.filesDir, "tvbox_offline").apply { if (!exists()) mkdirs() }

    fun localPathFor(id: String): File? {
        val row = downloads().find { it.id == id } ?: return null
        val f = File(row.path)
        // An indexed row whose file has vanished gives null, just like an unknown id.
        return if (f.exists()) f else null
    }

    /**
     * Replaces the whole stored array with the given list.
     */
    private fun writeDownloads(list: List<TvDownloadRow>) {
        val arr = JSONArray()
        list.forEach { d ->
            arr.put(JSONObject().put("id", d.id).put("title", d.title).put("path", d.path).put("bytes", d.bytes))
        }
        prefs.edit().putString(KEY_DOWNLOADS, arr.toString()).commit()
    }

    companion object {
        private const val PREFS = "tv_box_prefs"
        private const val KEY_MY_LIST = "my_list"
        private const val KEY_OFFLINE_ON = "offline_on"
        private const val KEY_WIFI_ONLY = "wifi_only"
        private const val KEY_CAP_GB = "cap_gb"
        private const val KEY_DOWNLOADS = "downloads"
    }
}
