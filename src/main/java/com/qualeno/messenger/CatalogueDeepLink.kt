package com.qualeno.messenger

import android.net.Uri
import androidx.navigation.NavHostController

/** Catalogue deep-link target, identified by slug or by storefront UUID. */
internal data class CatalogueDeepLink(val slug: String? = null, val storefrontUuid: String? = null)

private val storefrontUuidPattern = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * The catalogue link a shop shares, `https://<web host>/b/<slug>` (ShareMenuContent builds it from
 * the business slug), or `/b/<storefront uuid>`; null for any other link.
 */
internal fun catalogueDeepLink(data: Uri?): CatalogueDeepLink? {
    if (data == null || !(data.scheme.equals("https", true) || data.scheme.equals("http", true))) return null
    val segs = data.pathSegments.orEmpty()
    val at = segs.indexOf("b")
    if (at < 0 || at != segs.size - 2) return null
    val id = segs[at + 1].takeIf { it.isNotBlank() } ?: return null
    return if (storefrontUuidPattern.matches(id)) CatalogueDeepLink(storefrontUuid = id) else CatalogueDeepLink(slug = id)
}

/** Resolves [link] (a slug through storefronts/by-slug) and opens the storefront; an unknown shop opens nothing. */
internal suspend fun openCatalogueDeepLink(nav: NavHostController, c: AppContainer, link: CatalogueDeepLink) {
    val business = when {
        link.storefrontUuid != null -> runCatching { c.commerceRepository.storefront(link.storefrontUuid).business }.getOrNull()
        link.slug != null -> runCatching { c.commerceRepository.storefrontBySlug(link.slug).business }.getOrNull()
        else -> null
    }
    val uuid = business?.uuid?.takeIf { it.isNotBlank() } ?: return
    nav.openStorefront(uuid, business.displayName?.takeIf { it.isNotBlank() } ?: "Shop")
}
