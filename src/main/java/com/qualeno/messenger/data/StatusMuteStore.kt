/*
 * Keeps a per-device set of muted user ids in shared preferences, stored as decimal strings, and
 * reconciles it with the server through MessengerApi. The plain methods read or write preferences
 * directly. The suspend methods run on the IO dispatcher. They change local state first, then
 * overwrite it with whatever list the server returns, and finally re-read preferences for their
 * result.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.StatusMutesBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Per-device list of user ids whose status updates are muted. Synced via API when available. */
class StatusMuteStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Stored strings that do not parse as Long are silently dropped from the result.
     */
    fun mutedUserIds(): Set<Long> =
        prefs.getStringSet(KEY, emptySet()).orEmpty()
            .mapNotNull { it.toLongOrNull() }
            .toSet()

    fun isMuted(userId: Long): Boolean =
        prefs.getStringSet(KEY, emptySet()).orEmpty().contains(userId.toString())

    fun replaceAll(ids: Collection<Long>) {
        prefs.edit().putStringSet(KEY, ids.map { it.toString() }.toSet()).apply()
    }

    fun mute(userId: Long) {
        // The stored set is copied before the add, because Android forbids modifying the set
        // returned by getStringSet.
        prefs.edit()
            .putStringSet(
                KEY,
                (prefs.getStringSet(KEY, emptySet()).orEmpty().toMutableSet().apply {
                    add(userId.toString())
                }),
            )
            .apply()
    }

    fun unmute(userId: Long) {
        prefs.edit()
            .putStringSet(
                KEY,
                (prefs.getStringSet(KEY, emptySet()).orEmpty().toMutableSet().apply {
                    remove(userId.toString())
                }),
            )
            .apply()
    }

    /**
     * Returns the new state, so true means the user is now muted.
     */
    fun toggle(userId: Long): Boolean =
        if (isMuted(userId)) {
            unmute(userId)
            false
        } else {
            mute(userId)
            true
        }

    suspend fun syncWithApi(api: MessengerApi): Set<Long> =
        withContext(Dispatchers.IO) {
            val local = mutedUserIds()
            // A failed fetch gives null, and the merge then keeps only the local ids; an id
            // present in either set stays muted.
            val remote =
                runCatching {
                    api.statusMutes().mutedUserIds.orEmpty().toSet()
                }.getOrNull()
            val merged = local + remote.orEmpty()
            replaceAll(merged)
            // Push failures are swallowed and the merged set stays stored; a returned list
            // replaces it.
            runCatching {
                val synced = api.syncStatusMutes(StatusMutesBody(merged.sorted()))
                synced.mutedUserIds?.let { replaceAll(it) }
            }
            mutedUserIds()
        }

    suspend fun muteRemote(
        api: MessengerApi,
        userId: Long,
    ): Set<Long> =
        withContext(Dispatchers.IO) {
            // The local mute is written first, so it remains if the API call throws, and that
            // exception propagates to the caller.
            mute(userId)
            api.muteStatusUser(userId).mutedUserIds?.let { replaceAll(it) }
            mutedUserIds()
        }

    suspend fun unmuteRemote(
        api: MessengerApi,
        userId: Long,
    ): Set<Long> =
        withContext(Dispatchers.IO) {
            unmute(userId)
            api.unmuteStatusUser(userId).mutedUserIds?.let { replaceAll(it) }
            mutedUserIds()
        }

    companion object {
        private const val PREFS = "messenger_status_mute"
        private const val KEY = "muted_user_ids"
    }
}
