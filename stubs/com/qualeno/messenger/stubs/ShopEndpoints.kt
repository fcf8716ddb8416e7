/*
 * STAND-IN for the app's backend: My shop, written from CommerceRepository's seller calls.
 * POST business/become-seller (BecomeSellerBody: makes the user's business in Commerce), PATCH business/me
 * (UpdateBusinessBody: the fields sent; `submit_kyc` puts the KYC status to "pending"), GET catalogs/mine (every
 * item of the seller's business, drafts too), POST catalogs (CreateCatalogBody; `is_active` publishes it),
 * PATCH catalogs/{uuid} (UpdateCatalogBody; `is_active` publishes or hides it), DELETE catalogs/{uuid}, POST
 * catalogs/upload-image (multipart `image`, kept in memory and served back by media/files/{id}), POST categories
 * (a new category in the catalogue that GET categories serves, OnboardingEndpoints.kt) and GET seller-plans/mine
 * (every seller is on the free plan: there is no paid plan here). GET business/me is MeEndpoints.kt's, which
 * answers [myShopJson]. Sharing an item to the Market Hub is a message of type `catalog_item` with `catalog_uuid`
 * (ListingEndpoints.kt's catalogShareMessage, read by ComposeSendEndpoints.kt's structuredMessage) in the hub that
 * POST social/market-hub/join (RoomEndpoints.kt) makes.
 * Rules: only a seller may list; an item needs a title and a price not below 0; only its seller may change or
 * delete it. The app gives no listing cap of the free plan, so the stand-in sets none (no `max_listings`).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

private val shopGson = Gson()

/** The free seller plan, as SellerPlanDto reads it. */
private val FREE_PLAN = mapOf("slug" to "free", "name" to "Free", "price_aed" to 0.0)

private fun StandInState.itemsOf(business: Commerce.Business): List<Commerce.Item> =
    commerce().items.filter { it.businessUuid == business.uuid }

private fun StandInState.publishedCount(business: Commerce.Business): Int =
    itemsOf(business).count { it.fields["status"] == "published" }

/** [me]'s business as BusinessDto reads it, with what My shop shows of it; null when [me] is no seller. */
fun StandInState.myShopJson(me: User): Map<String, Any?>? {
    val business = commerce().businessOf(me.id) ?: return null
    return businessJson(business) + mapOf(
        "can_add_listings" to true,
        "active_catalogs_count" to publishedCount(business),
    )
}

private fun StandInServer.Call.seller(): Commerce.Business =
    state.commerce().businessOf(user().id) ?: throw HttpError(403, "Become a seller first.")

private fun StandInServer.Call.ownItem(): Commerce.Item {
    val item = state.commerce().item(groups[0])
    if (item.businessUuid != seller().uuid) throw HttpError(403, "This item is not yours.")
    return item
}

/** A JSON value of the body as a plain Kotlin value (numbers as Double, arrays as lists), or absent. */
private fun StandInServer.Call.plain(name: String): Any? =
    body.get(name)?.takeUnless { it.isJsonNull }?.let { shopGson.fromJson(it, Any::class.java) }

/** Publishes or hides [item]. */
private fun StandInState.setPublished(business: Commerce.Business, item: Commerce.Item, on: Boolean) {
    if (on && item.fields["status"] != "published") {
        item.fields["published_at"] = now()
    }
    item.fields["status"] = if (on) "published" else "draft"
    item.fields["is_active"] = on
}

/** Copies the item fields the body carries (CreateCatalogBody / UpdateCatalogBody names). */
private fun StandInServer.Call.copyItemFields(item: Commerce.Item) {
    str("title")?.let {
        if (it.isBlank()) throw HttpError(422, "The title field is required.")
        item.fields["title"] = it.trim()
    }
    body.get("price")?.takeUnless { it.isJsonNull }?.asDouble?.let {
        if (it < 0) throw HttpError(422, "The price must be at least 0.")
        item.fields["price"] = it
    }
    listOf("sale_price", "description", "customer_instructions", "category_id", "images", "is_sensitive").forEach { k ->
        if (body.has(k)) item.fields[k] = plain(k)
    }
    (item.fields["category_id"] as? Number)?.let { id ->
        state.onboarding.categories.firstOrNull { (it["id"] as? Number)?.toLong() == id.toLong() }?.let { item.fields["category"] = it }
    }
}

fun StandInServer.shopEndpoints() {
    route("POST", "business/become-seller") { call ->
        val me = call.user()
        val name = call.str("display_name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(422, "The display name field is required.")
        val role = call.str("role")?.trim().orEmpty()
        if (role !in setOf("shop_company", "freelancer")) throw HttpError(422, "The selected role is invalid.")
        if (state.commerce().businessOf(me.id) != null) throw HttpError(422, "You are already a seller.")
        val business = state.becomeSeller(me, name)
        business.fields["profile_type"] = role
        listOf("description", "category_id", "city", "country_code").forEach { k -> call.plain(k)?.let { business.fields[k] = it } }
        mapOf("message" to "You are now a seller.", "user" to userJson(me), "business" to state.myShopJson(me))
    }

    route("PATCH", "business/me") { call ->
        val me = call.user()
        val business = call.seller()
        call.str("display_name")?.let {
            if (it.isBlank()) throw HttpError(422, "The display name field is required.")
            business.fields["display_name"] = it.trim()
        }
        listOf(
            "description", "customer_instructions", "category_id", "city", "town", "sub_town", "area", "country_code",
            "address_line", "website", "business_hours", "work_areas", "service_radius_km", "service_slugs", "kyc_note",
        ).forEach { k -> if (call.body.has(k)) business.fields[k] = call.plain(k) }
        if (call.body.get("submit_kyc")?.takeUnless { it.isJsonNull }?.asBoolean == true) {
            if ((business.fields["kyc_note"] as String?).isNullOrBlank()) throw HttpError(422, "Add a verification note first.")
            business.fields["kyc_status"] = "pending"
        }
        mapOf("business" to state.myShopJson(me), "message" to "Saved.")
    }

    route("GET", "catalogs/mine") { call ->
        val business = call.seller()
        val items = state.itemsOf(business).map { state.itemJson(it) }
        mapOf("catalogs" to items, "meta" to mapOf("total" to items.size))
    }

    route("POST", "catalogs") { call ->
        val business = call.seller()
        if (call.str("title").isNullOrBlank()) throw HttpError(422, "The title field is required.")
        if (call.body.get("price")?.takeUnless { it.isJsonNull } == null) throw HttpError(422, "The price field is required.")
        val type = call.str("type") ?: "product"
        if (type !in setOf("product", "service")) throw HttpError(422, "The selected type is invalid.")
        val item = Commerce.Item(state.uuid(), business.uuid)
        item.fields += mapOf("type" to type, "currency" to WALLET_CURRENCY, "status" to "draft", "is_active" to false)
        call.copyItemFields(item)
        val publish = call.body.get("is_active")?.takeUnless { it.isJsonNull }?.asBoolean == true
        state.setPublished(business, item, publish)
        state.commerce().items += item
        mapOf("catalog" to state.itemJson(item), "message" to if (publish) "Published." else "Saved as draft.")
    }

    route("PATCH", "catalogs/{uuid}") { call ->
        val item = call.ownItem()
        call.copyItemFields(item)
        call.body.get("is_active")?.takeUnless { it.isJsonNull }?.asBoolean?.let { state.setPublished(call.seller(), item, it) }
        mapOf("catalog" to state.itemJson(item), "message" to "Saved.")
    }

    route("DELETE", "catalogs/{uuid}") { call ->
        val item = call.ownItem()
        state.commerce().items -= item
        mapOf("message" to "Deleted.")
    }

    route("POST", "catalogs/upload-image") { call ->
        call.seller()
        val file = call.files.firstOrNull { it.name == "image" } ?: throw HttpError(422, "The image field is required.")
        if (file.bytes.size == 0) throw HttpError(422, "The image failed to upload.")
        val id = state.uuid()
        state.mediaFiles().files[id] = file
        val url = call.server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/$id"
        mapOf("path" to url, "url" to url)
    }

    route("POST", "categories") { call ->
        call.seller()
        val name = call.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(422, "The name field is required.")
        val parentId = call.body.get("parent_id")?.takeUnless { it.isJsonNull }?.asLong
        val flat = state.onboarding.categories
        if (flat.any { it["name"] == name && (it["parent_id"] as? Number)?.toLong() == parentId }) {
            throw HttpError(422, "This category already exists.")
        }
        val category = mapOf(
            "id" to state.nextId(), "uuid" to state.uuid(), "name" to name, "parent_id" to parentId,
            "slug" to name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-'),
        )
        flat += category
        val tree = flat.filter { it["parent_id"] == null }.map { root ->
            root + ("children" to flat.filter { it["parent_id"] != null && it["parent_id"] == root["id"] })
        }
        mapOf("message" to "Category created.", "category" to category, "tree" to tree)
    }

    route("GET", "seller-plans/mine") { call ->
        val business = call.seller()
        mapOf("plan" to FREE_PLAN, "active_listings" to state.publishedCount(business))
    }
}
