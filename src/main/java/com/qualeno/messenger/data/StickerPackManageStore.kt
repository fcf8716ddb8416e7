/*
 * Keeps a per-device display order and a set of disabled packs for server sticker packs in private
 * shared preferences, and sorts pack lists with them. The order is stored as one comma-joined
 * string. mergeOrder reconciles it with the uuids currently known, so stale entries drop out and
 * new ones are appended at the end. moveUp and moveDown swap neighbours in that merged list and
 * save the result. arrange puts favorites first, then follows the stored order, then sorts by
 * name; with forTray it also drops disabled packs.
 */
package com.qualeno.messenger.data

import android.content.Context
import com.qualeno.messenger.data.api.StickerPackDto

/** Local order + visibility for server stickers and packs (per device). */
class StickerPackManageStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun order(): List<String> {
        val raw = prefs.getString(KEY_ORDER, null) ?: return emptyList()
        // Blank segments from doubled commas or an empty stored string are dropped, so an empty
        // value yields an empty list.
        return raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun setOrder(uuids: List<String>) {
        // Duplicates are removed before joining, so each uuid holds exactly one position in the
        // stored order.
        prefs.edit().putString(KEY_ORDER, uuids.distinct().joinToString(",")).apply()
    }

    fun disabled(): Set<String> {
        // The returned set is copied, and setEnabled writes a new set rather than mutating the one
        // shared preferences handed back.
        return prefs.getStringSet(KEY_DISABLED, emptySet())?.toSet() ?: emptySet()
    }

    fun isEnabled(uuid: String?): Boolean {
        // A null or blank uuid always counts as enabled, so packs without a uuid are never
        // filtered out of the tray.
        if (uuid.isNullOrBlank()) return true
        return uuid !in disabled()
    }

    fun setEnabled(uuid: String, enabled: Boolean) {
        val s = disabled().toMutableSet()
        if (enabled) s.remove(uuid) else s.add(uuid)
        prefs.edit().putStringSet(KEY_DISABLED, s).apply()
    }

    fun moveUp(uuid: String, allUuids: List<String>) {
        val ordered = mergeOrder(allUuids)
        val idx = ordered.indexOf(uuid)
        // An index of 0 (already first) or -1 (not in allUuids) leaves the order unchanged.
        if (idx <= 0) return
        val mut = ordered.toMutableList()
        val tmp = mut[idx - 1]
        mut[idx - 1] = mut[idx]
        mut[idx] = tmp
        setOrder(mut)
    }

    fun moveDown(uuid: String, allUuids: List<String>) {
        val ordered = mergeOrder(allUuids)
        val idx = ordered.indexOf(uuid)
        // A uuid that is missing or already last is a no-op; for example, with [a,b,c], moving c
        // (index 2, the lastIndex) changes nothing.
        if (idx < 0 || idx >= ordered.lastIndex) return
        val mut = ordered.toMutableList()
        val tmp = mut[idx + 1]
        mut[idx + 1] = mut[idx]
        mut[idx] = tmp
        setOrder(mut)
    }

    fun arrange(
        packs: List<StickerPackDto>,
        forTray: Boolean = false,
    ): List<StickerPackDto> {
        val visible = if (forTray) packs.filter { isEnabled(it.uuid) } else packs
        val uuids = visible.mapNotNull { it.uuid }
        // Packs without a uuid get no index and sort after all ordered ones via Int.MAX_VALUE,
        // then by name.
        val orderIdx = mergeOrder(uuids).withIndex().associate { it.value to it.index }
        return visible.sortedWith(
            compareByDescending<StickerPackDto> { it.isFavorite == true }
                .thenBy { orderIdx[it.uuid] ?: Int.MAX_VALUE }
                .thenBy { it.name.orEmpty() },
        )
    }

    private fun mergeOrder(allUuids: List<String>): List<String> {
        val known = allUuids.distinct()
        // For example, a stored order [c,x,a] with known uuids [a,b,c] keeps [c,a] and then
        // appends b, giving [c,a,b].
        val kept = order().filter { it in known }
        return kept + known.filter { it !in kept }
    }

    companion object {
        private const val PREFS = "messenger_sticker_pack_manage"
        private const val KEY_ORDER = "pack_order"
        private const val KEY_DISABLED = "disabled_uuids"
    }
}
