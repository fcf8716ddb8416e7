/*
 * STAND-IN for the app's backend: the market's shared state, which the market and seller endpoint files
 * use together: sellers' businesses (`business/...`), their catalog items (`catalogs/...`, shown by
 * `marketplace`, storefronts and listings), buyers' carts and addresses, and orders (from the cart, a
 * storefront or an accepted quote). A record keeps its fields under the JSON names that the app's DTOs
 * (BusinessDto, CatalogDto, OrderDto) read, so each endpoint file answers them as they stand and adds
 * the fields it owns. Payments come from the wallet ([broadcastAccount]'s balance), which only a test's
 * own [creditWallet] fills.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

class Commerce {
    /** A seller's business profile; [fields] as BusinessDto reads them. */
    class Business(val uuid: String, val ownerId: Long, val fields: MutableMap<String, Any?> = linkedMapOf())

    /** A catalog item (product or service) of [businessUuid]; [fields] as CatalogDto reads them. */
    class Item(val uuid: String, val businessUuid: String, val fields: MutableMap<String, Any?> = linkedMapOf())

    /** A cart line: [qty] of the catalog item [itemUuid]. */
    class CartLine(val itemUuid: String, var qty: Int)

    /** An order of [buyerId] from [businessUuid]; [fields] as OrderDto reads them ("status" among them). */
    class Order(
        val uuid: String,
        val buyerId: Long,
        val businessUuid: String,
        val lines: List<CartLine>,
        val fields: MutableMap<String, Any?> = linkedMapOf(),
    )

    val businesses = mutableListOf<Business>()
    val items = mutableListOf<Item>()
    val carts = linkedMapOf<Long, MutableList<CartLine>>()
    /** A buyer's addresses, as the app's address DTO reads them. */
    val addresses = linkedMapOf<Long, MutableList<MutableMap<String, Any?>>>()
    val orders = mutableListOf<Order>()

    fun business(uuid: String): Business = businesses.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Business not found.")
    fun businessOf(userId: Long): Business? = businesses.firstOrNull { it.ownerId == userId }
    fun item(uuid: String): Item = items.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Item not found.")
    fun order(uuid: String): Order = orders.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Order not found.")
    fun cartOf(userId: Long): MutableList<CartLine> = carts.getOrPut(userId) { mutableListOf() }
}

fun StandInState.commerce(): Commerce = areaState.getOrPut("commerce") { Commerce() } as Commerce

/** [user]'s business, made a seller's on first use (what `business/become-seller` does). */
fun StandInState.becomeSeller(user: User, name: String = user.name ?: "Shop"): Commerce.Business = synchronized(this) {
    commerce().businessOf(user.id) ?: Commerce.Business(uuid(), user.id).also {
        it.fields += mapOf(
            "display_name" to name, "profile_type" to "seller", "owner_user_id" to user.id,
            "slug" to name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-') + "-" + it.uuid.take(4),
            "kyc_status" to "none",
        )
        commerce().businesses += it
    }
}

/** A catalog item of [business] with [fields] (title, price, type ...), published unless "status" says otherwise. */
fun StandInState.addItem(business: Commerce.Business, fields: Map<String, Any?>): Commerce.Item = synchronized(this) {
    Commerce.Item(uuid(), business.uuid).also {
        it.fields += mapOf("type" to "product", "currency" to WALLET_CURRENCY, "status" to "published", "is_active" to true, "published_at" to now())
        it.fields += fields
        commerce().items += it
    }
}

/** [item] as CatalogDto reads it: its fields with its uuid and its seller's. */
fun StandInState.itemJson(item: Commerce.Item): Map<String, Any?> {
    val business = commerce().business(item.businessUuid)
    return item.fields + mapOf(
        "uuid" to item.uuid,
        "business_profile_uuid" to business.uuid,
        "business_name" to business.fields["display_name"],
        "owner_user_id" to business.ownerId,
        "owner_name" to userById(business.ownerId)?.name,
        "effective_price" to (item.fields["sale_price"] ?: item.fields["price"]),
    )
}

/** [business] as BusinessDto reads it, with its published items when [withCatalogs]. */
fun StandInState.businessJson(business: Commerce.Business, withCatalogs: Boolean = false): Map<String, Any?> =
    business.fields + mapOf("uuid" to business.uuid, "owner_user_id" to business.ownerId) +
        (if (withCatalogs) mapOf("catalogs" to commerce().items.filter { it.businessUuid == business.uuid && it.fields["status"] == "published" }.map { itemJson(it) }) else emptyMap())

/** Takes [amount] from [user]'s wallet; 402 when the balance is short (nothing is taken then). */
fun StandInState.payFromWallet(user: User, amount: Double) {
    val account = broadcastAccount(user.id)
    if (account.walletBalance < amount) throw HttpError(402, "Insufficient wallet balance. Top up to continue.")
    account.walletBalance -= amount
}
