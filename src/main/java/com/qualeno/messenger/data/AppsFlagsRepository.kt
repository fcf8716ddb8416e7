/*
 * Keeps the app's feature-flag states in a StateFlow and caches them as JSON in private
 * SharedPreferences. At construction the cache is read and passed through AppsFeatureFlags.merge,
 * or playFreezeDefaults is used when it is absent or unreadable. refresh fetches the server flags,
 * resolves each one to a state, merges them, publishes the result and then persists it.
 */
package com.qualeno.messenger.data

import android.content.Context
import com.qualeno.messenger.apps.AppsFeatureFlags
import com.qualeno.messenger.apps.AppsFlagState
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/** Фича-флаги приложения: сервер + дефолты freeze (Play). */
class AppsFlagsRepository(
    context: Context,
    private val api: MessengerApi,
) {
    private val prefs = context.getSharedPreferences("apps_feature_flags", Context.MODE_PRIVATE)
    /**
     * Reads prefs during construction, so prefs must stay declared above this line because
     * property initializers run top to bottom.
     */
    private val _flags = MutableStateFlow(loadCached())
    val flags: StateFlow<Map<String, AppsFlagState>> = _flags.asStateFlow()

    fun current(): Map<String, AppsFlagState> = _flags.value

    suspend fun refresh(): Map<String, AppsFlagState> {
        // Any fetch or parse failure leaves the current flags and cache untouched and returns
        // them.
        val fetched = runCatching {
            api.appsFlags().flags.orEmpty()
                .mapNotNull { flag ->
                    val key = flag.key?.trim().orEmpty()
                    // Null or blank keys are dropped, and for a duplicate key the last entry wins
                    // because toMap overwrites earlier ones.
                    if (key.isEmpty()) return@mapNotNull null
                    key to resolveState(flag.enabled, flag.state, flag.meta)
                }
                .toMap()
        }.getOrElse { return _flags.value }

        val merged = AppsFeatureFlags.merge(fetched)
        _flags.value = merged
        persist(merged)
        return merged
    }

    /**
     * Order of precedence: enabled=false always gives OFF, then a non-blank state field, then
     * meta["state"], then enabled itself. For example, enabled=true with state "x" returns
     * parse("x"), not ON, and all three null give OFF.
     */
    private fun resolveState(enabled: Boolean?, state: String?, meta: Map<String, Any?>?): AppsFlagState {
        if (enabled == false) return AppsFlagState.OFF
        val raw = state ?: (meta?.get("state") as? String)
        if (!raw.isNullOrBlank()) return AppsFlagState.parse(raw)
        return if (enabled == true) AppsFlagState.ON else AppsFlagState.OFF
    }

    private fun loadCached(): Map<String, AppsFlagState> {
        val json = prefs.getString(CACHE_KEY, null) ?: return AppsFeatureFlags.playFreezeDefaults
        return runCatching {
            val obj = JSONObject(json)
            // Each stored key is parsed back from the lowercase name that persist wrote.
            val fromServer = obj.keys().asSequence().associateWith { key ->
                AppsFlagState.parse(obj.optString(key))
            }
            AppsFeatureFlags.merge(fromServer)
        }.getOrDefault(AppsFeatureFlags.playFreezeDefaults)
    }

    private fun persist(flags: Map<String, AppsFlagState>) {
        val obj = JSONObject()
        flags.forEach { (k, v) -> obj.put(k, v.name.lowercase()) }
        // apply writes asynchronously, and refresh has already updated the flow before this call.
        prefs.edit().putString(CACHE_KEY, obj.toString()).apply()
    }

    companion object {
        private const val CACHE_KEY = "flags_json"
    }
}
