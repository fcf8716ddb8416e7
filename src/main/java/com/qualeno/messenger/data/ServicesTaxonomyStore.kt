/*
 * Caches services home and taxonomy responses as Gson JSON in private SharedPreferences, with one
 * entry per audience and a null audience stored as "default". Each save also writes a ":ts"
 * timestamp beside the entry. Each load returns null when that timestamp is missing or older than
 * maxAgeMs, which defaults to six hours for home and a day for the taxonomy.
 * childrenFromTaxonomy() then walks a loaded taxonomy to list the children of one node.
 */
package com.qualeno.messenger.data

import android.content.Context

import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesHomeResponse
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import com.google.gson.Gson

object ServicesTaxonomyStore {
  private const val PREFS = "gl_services_taxonomy_v1"
  private val gson = Gson()

  private fun prefs(ctx: Context) =
    ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  fun saveHome(ctx: Context, audience: String?, home: ServicesHomeResponse) {
    prefs(ctx).edit()
      .putString("home:${audience ?: "default"}", gson.toJson(home))
      .putLong("home:${audience ?: "default"}:ts", System.currentTimeMillis())
      .apply()
  }

  fun loadHome(ctx: Context, audience: String?, maxAgeMs: Long = 6 * 60 * 60 * 1000L): ServicesHomeResponse? {
    val key = "home:${audience ?: "default"}"
    val p = prefs(ctx)
    val ts = p.getLong("$key:ts", 0L)
    // A missing timestamp reads as zero and counts as absent, so a key that was never saved
    // returns null.
    if (ts <= 0L || System.currentTimeMillis() - ts > maxAgeMs) return null
    // JSON that does not parse yields null instead of throwing.
    return p.getString(key, null)?.let { runCatching { gson.fromJson(it, ServicesHomeResponse::class.java) }.getOrNull() }
  }

  fun saveTaxonomy(ctx: Context, audience: String?, tax: ServicesTaxonomyResponse) {
    val key = "tax:${audience ?: "default"}"
    prefs(ctx).edit()
      .putString(key, gson.toJson(tax))
      .putLong("$key:ts", System.currentTimeMillis())
      .apply()
  }

  fun loadTaxonomy(ctx: Context, audience: String?, maxAgeMs: Long = 24 * 60 * 60 * 1000L): ServicesTaxonomyResponse? {
    val key = "tax:${audience ?: "default"}"
    val p = prefs(ctx)
    val ts = p.getLong("$key:ts", 0L)
    if (ts <= 0L || System.currentTimeMillis() - ts > maxAgeMs) return null
    return p.getString(key, null)?.let { runCatching { gson.fromJson(it, ServicesTaxonomyResponse::class.java) }.getOrNull() }
  }

  /** Enfants du parent choisi (super → mains, main → subs). */
  fun childrenFromTaxonomy(tax: ServicesTaxonomyResponse?, parentSlug: String?): List<ServiceTaxonomyDto> {
    if (tax == null) return emptyList()
    val p = parentSlug?.takeIf { it.isNotBlank() } ?: return emptyList()
    for (sup in tax.supers) {
      // A matching super returns its mains, and otherwise a matching main inside it returns its
      // subs. The first match wins, and a null taxonomy or blank slug gives an empty list.
      if (sup.slug == p) return sup.mains ?: emptyList()
      sup.mains?.find { it.slug == p }?.let { return it.subs ?: emptyList() }
    }
    return emptyList()
  }
}
