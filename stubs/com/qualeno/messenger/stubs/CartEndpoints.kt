/*
 * STAND-IN for the app's backend: the buyer's cart, delivery addresses and orders placed by the buyer.
 * GET cart, POST cart/items (adds to a line of the same item and option, or a new
 * line), PATCH cart/items/{catalogUuid} (sets the quantity), DELETE cart/items/{catalogUuid}
 * (`variant_key` query picks the line), POST cart/checkout (one order per seller; the whole total is
 * paid from the wallet into escrow, or 402 when the balance is short and nothing changes), GET and
 * POST addresses (line1 required; a new address is the default when asked or when it is the first),
 * POST orders (one item ordered at once, paid from the wallet the same way). Lines, addresses and
 * orders live in Commerce.kt's shared state; a line's option (variant key) is kept here.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.util.IdentityHashMap

/** The option (variant key) of each cart line; a line missing here has none. */
class CartArea {
    val variants = IdentityHashMap<Commerce.CartLine, String?>()
    var orderNumber = 1000
}

private val StandInState.cartArea: CartArea
    get() = areaState.getOrPut("cart") { CartArea() } as CartArea

/** The variant key of a cart line. */
fun StandInState.cartVariant(line: Commerce.CartLine): String? = synchronized(this) { cartArea.variants[line] }

private fun StandInServer.Call.cartString(name: String): String? =
    body.get(name)?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }

private fun Commerce.Item.cartUnitPrice(): Double =
    ((fields["sale_price"] ?: fields["price"]) as? Number)?.toDouble() ?: 0.0

/** A published item to buy; 404 otherwise. */
private fun StandInState.buyableItem(uuid: String): Commerce.Item {
    val item = commerce().item(uuid)
    if (item.fields["status"] != "published") throw HttpError(404, "Item not found.")
    return item
}

private fun StandInState.cartLine(me: User, catalogUuid: String, variant: String?): Commerce.CartLine? =
    commerce().cartOf(me.id).firstOrNull { it.itemUuid == catalogUuid && cartArea.variants[it] == variant }

private fun StandInState.cartJson(me: User): Map<String, Any?> {
    val lines = commerce().cartOf(me.id)
    val json = lines.map { line ->
        val item = commerce().item(line.itemUuid)
        val business = commerce().business(item.businessUuid)
        mapOf(
            "uuid" to line.itemUuid + (cartArea.variants[line]?.let { ":$it" } ?: ""),
            "catalog_uuid" to line.itemUuid,
            "variant_key" to cartArea.variants[line],
            "quantity" to line.qty,
            "title" to item.fields["title"],
            "unit_price" to item.cartUnitPrice(),
            "line_total" to item.cartUnitPrice() * line.qty,
            "currency" to (item.fields["currency"] ?: WALLET_CURRENCY),
            "business_name" to business.fields["display_name"],
        )
    }
    val account = broadcastAccount(me.id)
    return mapOf(
        "item_count" to lines.sumOf { it.qty },
        "items" to json,
        "subtotal" to lines.sumOf { commerce().item(it.itemUuid).cartUnitPrice() * it.qty },
        "can_checkout" to lines.isNotEmpty(),
        "can_pay_now" to (lines.isNotEmpty() && account.walletBalance >= lines.sumOf { commerce().item(it.itemUuid).cartUnitPrice() * it.qty }),
        "wallet_available_balance" to account.walletBalance,
        "wallet_currency" to WALLET_CURRENCY,
    )
}

private fun StandInState.addressesJson(me: User): Map<String, Any?> {
    val list = commerce().addresses[me.id].orEmpty()
    return mapOf(
        "addresses" to list,
        "default_id" to list.firstOrNull { it["is_default"] == true }?.get("id"),
    )
}

/** [me]'s address [id]; 404 when it is not theirs. */
private fun StandInState.addressOf(me: User, id: String): Map<String, Any?> =
    commerce().addresses[me.id].orEmpty().firstOrNull { it["id"] == id } ?: throw HttpError(404, "Address not found.")

/** An order of [lines] (all from [business]) by [me], paid into escrow: status "paid". */
private fun StandInState.newOrder(
    me: User,
    business: Commerce.Business,
    lines: List<Commerce.CartLine>,
    address: Map<String, Any?>?,
    variant: String?,
): Commerce.Order {
    val items = lines.map { commerce().item(it.itemUuid) }
    val total = lines.zip(items).sumOf { (line, item) -> item.cartUnitPrice() * line.qty }
    return Commerce.Order(uuid(), me.id, business.uuid, lines).also { order ->
        order.fields += mapOf(
            "order_number" to "ORD-${++cartArea.orderNumber}",
            "status" to "paid",
            "title" to items.mapNotNull { it.fields["title"] as? String }.joinToString(", "),
            "total_amount" to total,
            "currency" to WALLET_CURRENCY,
            "quantity" to lines.sumOf { it.qty },
            "item_count" to lines.size,
            "escrow" to mapOf("status" to "held", "amount" to total, "currency" to WALLET_CURRENCY),
            "buyer" to mapOf("id" to me.id, "name" to me.name),
            "seller" to mapOf("id" to business.ownerId, "name" to userById(business.ownerId)?.name),
            "variant_key" to variant,
            "address_id" to address?.get("id"),
            "shipping" to address?.let { mapOf("method" to "delivery", "status" to "pending", "message" to listOfNotNull(it["line1"], it["city"]).joinToString(", ")) },
            "created_at" to now(),
        )
        commerce().orders += order
    }
}

private fun cartOrderJson(order: Commerce.Order): Map<String, Any?> = order.fields + mapOf("uuid" to order.uuid)

fun StandInServer.cartEndpoints() {
    route("GET", "cart") { call ->
        call.state.cartJson(call.user())
    }

    route("POST", "cart/items") { call ->
        val me = call.user()
        val uuid = call.cartString("catalog_uuid") ?: throw HttpError(422, "The catalog uuid field is required.")
        val qty = call.body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt ?: 1
        if (qty < 1) throw HttpError(422, "The quantity must be at least 1.")
        val variant = call.cartString("variant_key")
        val state = call.state
        state.buyableItem(uuid)
        val line = state.cartLine(me, uuid, variant)
        if (line != null) {
            line.qty += qty
        } else {
            val added = Commerce.CartLine(uuid, qty)
            state.commerce().cartOf(me.id) += added
            state.cartArea.variants[added] = variant
        }
        state.cartJson(me) + mapOf("message" to "Added to cart")
    }

    route("PATCH", "cart/items/{catalogUuid}") { call ->
        val me = call.user()
        val qty = call.body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt
            ?: throw HttpError(422, "The quantity field is required.")
        if (qty < 1) throw HttpError(422, "The quantity must be at least 1.")
        val line = call.state.cartLine(me, call.groups[0], call.cartString("variant_key"))
            ?: throw HttpError(404, "This item is not in your cart.")
        line.qty = qty
        call.state.cartJson(me)
    }

    route("DELETE", "cart/items/{catalogUuid}") { call ->
        val me = call.user()
        val variant = call.query("variant_key")?.trim()?.takeIf { it.isNotEmpty() }
        val line = call.state.cartLine(me, call.groups[0], variant)
            ?: throw HttpError(404, "This item is not in your cart.")
        call.state.commerce().cartOf(me.id) -= line
        call.state.cartArea.variants.remove(line)
        call.state.cartJson(me)
    }

    route("POST", "cart/checkout") { call ->
        val me = call.user()
        val state = call.state
        val address = call.cartString("address_id")?.let { state.addressOf(me, it) }
        val cart = state.commerce().cartOf(me.id)
        if (cart.isEmpty()) throw HttpError(422, "Your cart is empty.")
        val total = cart.sumOf { state.commerce().item(it.itemUuid).cartUnitPrice() * it.qty }
        state.payFromWallet(me, total)
        val bySeller = cart.groupBy { state.commerce().item(it.itemUuid).businessUuid }
        val orders = bySeller.map { (businessUuid, lines) ->
            state.newOrder(me, state.commerce().business(businessUuid), lines.map { Commerce.CartLine(it.itemUuid, it.qty) }, address, null)
        }
        cart.forEach { state.cartArea.variants.remove(it) }
        cart.clear()
        mapOf("order_count" to orders.size, "checkout_honesty" to "pending = escrow held")
    }

    route("GET", "addresses") { call ->
        call.state.addressesJson(call.user())
    }

    route("POST", "addresses") { call ->
        val me = call.user()
        val line1 = call.cartString("line1") ?: throw HttpError(422, "The address line 1 field is required.")
        val state = call.state
        val list = state.commerce().addresses.getOrPut(me.id) { mutableListOf() }
        val makeDefault = call.body.get("make_default")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
        if (makeDefault || list.isEmpty()) list.forEach { it["is_default"] = false }
        list += linkedMapOf<String, Any?>(
            "id" to state.uuid(),
            "name" to call.cartString("name"),
            "phone" to call.cartString("phone"),
            "line1" to line1,
            "line2" to call.cartString("line2"),
            "city" to call.cartString("city"),
            "area" to call.cartString("area"),
            "country_code" to call.cartString("country_code"),
            "notes" to call.cartString("notes"),
            "is_default" to (makeDefault || list.isEmpty()),
        )
        state.addressesJson(me) + mapOf("message" to "Address saved")
    }

    route("POST", "orders") { call ->
        val me = call.user()
        val state = call.state
        val uuid = call.cartString("catalog_uuid") ?: throw HttpError(422, "The catalog uuid field is required.")
        val qty = call.body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt ?: 1
        if (qty < 1) throw HttpError(422, "The quantity must be at least 1.")
        val item = state.buyableItem(uuid)
        val address = call.cartString("address_id")?.let { state.addressOf(me, it) }
        state.payFromWallet(me, item.cartUnitPrice() * qty)
        val order = state.newOrder(me, state.commerce().business(item.businessUuid), listOf(Commerce.CartLine(uuid, qty)), address, call.cartString("variant_key"))
        mapOf("order" to cartOrderJson(order), "message" to "Order placed")
    }
}
