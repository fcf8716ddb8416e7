package com.qualeno.messenger

/** Catalogue deep-link target, identified by slug or by storefront UUID. */
internal data class CatalogueDeepLink(val slug: String? = null, val storefrontUuid: String? = null)
