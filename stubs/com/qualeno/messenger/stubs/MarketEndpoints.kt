/*
 * STAND-IN for the app's backend: the market hub's browse calls. GET marketplace (the
 * published, active items of every seller in Commerce.kt's shared state, filtered by `q` (title,
 * description or seller name), `category_id` (the item's category or one of its subcategories, from
 * the category catalogue that GET categories serves), `type`, `seller_mode`, `city`, `country_code`,
 * `min_price`/`max_price` (on the effective price) and `in_stock`, sorted by `sort` (newest,
 * price_asc, price_desc, popular) and paged by `page`/`per_page`) and GET marketplace/sellers (the
 * businesses with at least one published item matching the same category, city, country and `q`).
 */
package com.qualeno.messenger.stubs

private fun Commerce.Item.effectivePrice(): Double =
    ((fields["sale_price"] ?: fields["price"]) as? Number)?.toDouble() ?: 0.0

private fun Commerce.Item.isListed(): Boolean =
    fields["status"] == "published" && fields["is_active"] != false

/** An item tracking stock with none left is out of stock. */
private fun Commerce.Item.inStock(): Boolean =
    fields["in_stock"] != false && !(fields["track_stock"] == true && ((fields["stock_qty"] as? Number)?.toInt() ?: 0) <= 0)

/** [categoryId] with the ids of its subcategories, as the category catalogue links them. */
private fun StandInState.categoryFamily(categoryId: Long): Set<Long> =
    setOf(categoryId) + onboarding.categories
        .filter { (it["parent_id"] as? Number)?.toLong() == categoryId }
        .mapNotNull { (it["id"] as? Number)?.toLong() }

private fun StandInState.matchesCategory(item: Commerce.Item, categoryId: Long?): Boolean {
    if (categoryId == null) return true
    val own = (item.fields["category_id"] as? Number)?.toLong() ?: return false
    return own in categoryFamily(categoryId)
}

private fun StandInState.matchesText(item: Commerce.Item, q: String?): Boolean {
    val needle = q?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return true
    val business = commerce().business(item.businessUuid)
    return listOf(item.fields["title"], item.fields["description"], business.fields["display_name"])
        .any { (it as? String)?.lowercase()?.contains(needle) == true }
}

/** Where [item] is offered: its own city/country, else its seller's. */
private fun StandInState.placeOf(item: Commerce.Item, key: String): String? =
    (item.fields[key] ?: commerce().business(item.businessUuid).fields[key]) as? String

private fun sameText(a: String?, b: String?): Boolean = b.isNullOrBlank() || a.equals(b.trim(), ignoreCase = true)

fun StandInServer.marketEndpoints() {
    route("GET", "marketplace") { call ->
        val state = call.state
        call.user()
        val categoryId = call.query("category_id")?.toLongOrNull()
        val min = call.query("min_price")?.toDoubleOrNull()
        val max = call.query("max_price")?.toDoubleOrNull()
        val inStockOnly = call.query("in_stock")?.toBooleanStrictOrNull() == true
        val type = call.query("type")?.takeIf { it.isNotBlank() }
        val sellerMode = call.query("seller_mode")?.takeIf { it.isNotBlank() }
        val matching = state.commerce().items.filter { item ->
            item.isListed() &&
                state.matchesCategory(item, categoryId) &&
                state.matchesText(item, call.query("q")) &&
                (type == null || item.fields["type"] == type) &&
                (sellerMode == null || state.commerce().business(item.businessUuid).fields["seller_mode"] in listOf(null, sellerMode)) &&
                sameText(state.placeOf(item, "city"), call.query("city")) &&
                sameText(state.placeOf(item, "country_code"), call.query("country_code")) &&
                (min == null || item.effectivePrice() >= min) &&
                (max == null || item.effectivePrice() <= max) &&
                (!inStockOnly || item.inStock())
        }
        val sorted = when (call.query("sort")) {
            "price_asc" -> matching.sortedBy { it.effectivePrice() }
            "price_desc" -> matching.sortedByDescending { it.effectivePrice() }
            "popular" -> matching.sortedByDescending { (it.fields["views_count"] as? Number)?.toInt() ?: 0 }
            else -> matching.sortedByDescending { it.fields["published_at"] as? String ?: "" }
        }
        val perPage = call.query("per_page")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageItems = sorted.drop((page - 1) * perPage).take(perPage)
        mapOf(
            "items" to pageItems.map { state.itemJson(it) },
            "meta" to mapOf(
                "current_page" to page,
                "per_page" to perPage,
                "total" to sorted.size,
                "has_more" to (page * perPage < sorted.size),
            ),
        )
    }

    route("GET", "marketplace/sellers") { call ->
        val state = call.state
        call.user()
        val categoryId = call.query("category_id")?.toLongOrNull()
            ?: call.query("category_slug")?.let { slug ->
                state.onboarding.categories.firstOrNull { it["slug"] == slug }?.let { (it["id"] as? Number)?.toLong() }
            }
        val q = call.query("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val sellers = state.commerce().businesses.filter { business ->
            val listed = state.commerce().items.filter { it.businessUuid == business.uuid && it.isListed() }
            listed.any { state.matchesCategory(it, categoryId) } &&
                sameText(business.fields["city"] as? String, call.query("city")) &&
                sameText(business.fields["country_code"] as? String, call.query("country_code")) &&
                (q == null || (business.fields["display_name"] as? String)?.lowercase()?.contains(q) == true ||
                    listed.any { state.matchesText(it, q) })
        }
        val perPage = call.query("per_page")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        mapOf(
            "sellers" to sellers.drop((page - 1) * perPage).take(perPage).map { state.businessJson(it) },
            "meta" to mapOf(
                "current_page" to page,
                "per_page" to perPage,
                "total" to sellers.size,
                "has_more" to (page * perPage < sellers.size),
            ),
        )
    }
}
