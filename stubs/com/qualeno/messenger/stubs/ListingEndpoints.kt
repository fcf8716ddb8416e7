/*
 * STAND-IN for the app's backend: one market listing. GET marketplace/items/{uuid}
 * answers a catalog item of the market's shared state (Commerce.kt) as CatalogDto reads it, under
 * MarketplaceItemWrap's "item": a published item for anyone, an unpublished one only for its seller;
 * each view by someone other than the seller counts in its "views_count". [catalogShareMessage] is the
 * listing card that a catalog share (ShareCatalogBody: type "catalog_item" and catalog_uuid, sent to
 * conversations/{uuid}/messages) puts in a conversation, with the fields CatalogMessagePayload reads.
 * Adding to the cart and ordering are the cart's endpoints (CartEndpoints.kt).
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** The item [uuid] as [viewer] may see it: 404 when there is none, or it is unpublished and not theirs. */
private fun StandInState.visibleItem(uuid: String, viewer: User): Commerce.Item {
    val item = commerce().item(uuid)
    val mine = commerce().business(item.businessUuid).ownerId == viewer.id
    if (!mine && (item.fields["status"] != "published" || item.fields["is_active"] == false)) {
        throw HttpError(404, "Item not found.")
    }
    return item
}

/** The listing card of [item] as CatalogMessagePayload reads it: uuid, title, type, price, currency, seller, first image. */
private fun StandInState.catalogPayload(item: Commerce.Item): JsonObject {
    val json = itemJson(item)
    return JsonObject().apply {
        addProperty("catalog_uuid", item.uuid)
        addProperty("title", json["title"]?.toString() ?: "Listing")
        addProperty("type", json["type"]?.toString())
        (json["effective_price"] as? Number)?.let { addProperty("price", it) }
        addProperty("currency", json["currency"]?.toString())
        addProperty("business_uuid", item.businessUuid)
        addProperty("business_name", json["business_name"]?.toString())
        ((json["images"] as? List<*>)?.firstOrNull())?.let { addProperty("image_url", it.toString()) }
    }
}

/**
 * The listing card of a catalog share (type "catalog_item"), null for any other send: the item's
 * title as the body and [catalogPayload] as the payload.
 */
internal fun StandInState.catalogShareMessage(call: StandInServer.Call): StructuredMessage? {
    if (call.str("type") != "catalog_item") return null
    val uuid = call.str("catalog_uuid")?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw HttpError(422, "The catalog uuid field is required.")
    val payload = catalogPayload(visibleItem(uuid, call.user()))
    return StructuredMessage("catalog_item", payload.get("title").asString, payload)
}

/** [sender]'s listing card of [item] in [conversationUuid], as a catalog share leaves it (for a test to start from). */
fun StandInState.shareListing(sender: User, conversationUuid: String, item: Commerce.Item): StandInState.Message = synchronized(this) {
    val payload = catalogPayload(item)
    StandInState.Message(nextId(), uuid(), conversationUuid, sender.id, "catalog_item", payload.get("title").asString, now())
        .also {
            it.extra["payload"] = payload
            messages += it
        }
}

fun StandInServer.listingEndpoints() {
    route("GET", "marketplace/items/{uuid}") { call ->
        val me = call.user()
        val state = call.state
        val item = state.visibleItem(call.groups[0], me)
        if (state.commerce().business(item.businessUuid).ownerId != me.id) {
            item.fields["views_count"] = ((item.fields["views_count"] as? Number)?.toInt() ?: 0) + 1
        }
        mapOf("item" to state.itemJson(item))
    }
}
