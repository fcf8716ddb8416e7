/*
 * Caches the last plans catalog as a single Gson JSON string in its own preferences file. save
 * overwrites the previous copy, and load returns null when nothing was saved.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import com.qualeno.messenger.data.api.PlansCatalogResponse
import com.google.gson.Gson

class PlansCatalogCache(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun load(): PlansCatalogResponse? {
        val raw = prefs.getString(KEY, null) ?: return null
        // JSON that fails to parse also yields null, so callers treat it the same as an empty
        // cache.
        return runCatching { gson.fromJson(raw, PlansCatalogResponse::class.java) }.getOrNull()
    }

    fun save(catalog: PlansCatalogResponse) {
        prefs.edit().putString(KEY, gson.toJson(catalog)).apply()
    }

    companion object {
        private const val PREFS = "plans_catalog_cache"
        private const val KEY = "catalog_json"
    }
}
