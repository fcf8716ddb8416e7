/*
 * STAND-IN for the app's backend: orders after they are placed, the seller's customers
 * and shop insights. GET orders (`role` buyer or seller, `lifecycle` pending, in_escrow, completed or
 * cancelled), each with the actions its viewer may take; POST orders/{uuid}/accept, ship, deliver
 * (the seller), complete (the buyer: releases the escrowed total into the seller's wallet), cancel
 * (the buyer before the seller accepts, the seller before shipping: a paid order is refunded into the
 * buyer's wallet) and dispute (either side once accepted; a reason is required). GET business/customers
 * (the buyers of the seller's business, with their direct chat, last order and totals) and
 * GET business/insights (`days` window: day rows, lifetime totals, top listings). Orders live in
 * Commerce.kt's shared state (placed by the cart, a storefront or an accepted quote); the transitions
 * here move their "status" and escrow.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Statuses whose total the buyer has paid and the escrow still holds. */
private val HELD = setOf("paid", "in_escrow", "accepted", "shipped", "delivered", "disputed")

/** What each `lifecycle` filter of GET orders lists. */
private val LIFECYCLES = mapOf(
    "pending" to setOf("pending"),
    "in_escrow" to setOf("paid", "in_escrow", "accepted", "shipped", "delivered", "disputed"),
    "completed" to setOf("completed"),
    "cancelled" to setOf("cancelled", "refunded"),
)

private fun Commerce.Order.status(): String = fields["status"] as? String ?: "pending"

private fun Commerce.Order.total(): Double = (fields["total_amount"] as? Number)?.toDouble() ?: 0.0

private fun Commerce.Order.createdAt(): Instant =
    (fields["created_at"] as? String)?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.EPOCH

private fun StandInState.sellerIdOf(order: Commerce.Order): Long = commerce().business(order.businessUuid).ownerId

/** What [viewer] may do with [order] now, as OrderActionsDto reads it. */
private fun StandInState.orderActions(order: Commerce.Order, viewer: User): Map<String, Boolean> {
    val s = order.status()
    val seller = sellerIdOf(order) == viewer.id
    val buyer = order.buyerId == viewer.id
    return mapOf(
        "accept" to (seller && s in setOf("paid", "in_escrow")),
        "ship" to (seller && s in setOf("paid", "in_escrow", "accepted", "address_provided")),
        "deliver" to (seller && s == "shipped"),
        "complete" to (buyer && s in setOf("accepted", "shipped", "delivered")),
        "cancel" to ((buyer && s in setOf("pending", "paid", "in_escrow")) ||
            (seller && s in setOf("pending", "paid", "in_escrow", "accepted"))),
        "dispute" to ((buyer || seller) && s in setOf("accepted", "shipped", "delivered")),
    )
}

/** [order] as OrderDto reads it for [viewer]. */
private fun StandInState.orderViewJson(order: Commerce.Order, viewer: User): Map<String, Any?> =
    order.fields + mapOf(
        "uuid" to order.uuid,
        "lifecycle" to order.status(),
        "actions" to orderActions(order, viewer),
    )

/** [order] if [viewer] is its buyer or seller; 404 otherwise. */
private fun StandInState.partyOrder(uuid: String, viewer: User): Commerce.Order {
    val order = commerce().order(uuid)
    if (order.buyerId != viewer.id && sellerIdOf(order) != viewer.id) throw HttpError(404, "Order not found.")
    return order
}

/** Runs [change] when [viewer] may take [action] on order [uuid]; 403 or 422 otherwise. */
private fun StandInServer.Call.transition(action: String, change: (Commerce.Order, User) -> Unit): Map<String, Any?> {
    val me = user()
    val order = state.partyOrder(groups[0], me)
    if (state.orderActions(order, me)[action] != true) {
        throw HttpError(422, "This order (${order.status()}) does not allow \"$action\" by you now.")
    }
    change(order, me)
    order.fields["updated_at"] = state.now()
    return mapOf("order" to state.orderViewJson(order, me))
}

private fun Any?.asFields(): Map<String, Any?> = (this as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }.orEmpty()

private fun Commerce.Order.escrow(status: String) {
    fields["escrow"] = fields["escrow"].asFields() + mapOf("status" to status)
}

/** The orders of [me]'s business, or none when [me] is not a seller. */
private fun StandInState.sellerOrders(me: User): List<Commerce.Order> {
    val business = commerce().businessOf(me.id) ?: return emptyList()
    return commerce().orders.filter { it.businessUuid == business.uuid }
}

/** [me]'s business; 403 when [me] has none yet. */
private fun StandInState.ownBusiness(me: User): Commerce.Business =
    commerce().businessOf(me.id) ?: throw HttpError(403, "Become a seller first: open My shop to register.")

fun StandInServer.orderEndpoints() {
    route("GET", "orders") { call ->
        val me = call.user()
        val state = call.state
        val seller = call.query("role") == "seller"
        val lifecycle = call.query("lifecycle")?.takeIf { it.isNotBlank() }
        val statuses = lifecycle?.let { LIFECYCLES[it] ?: setOf(it) }
        val all = if (seller) state.sellerOrders(me) else state.commerce().orders.filter { it.buyerId == me.id }
        val shown = all.filter { statuses == null || it.status() in statuses }.sortedByDescending { it.createdAt() }
        mapOf(
            "orders" to shown.map { state.orderViewJson(it, me) },
            "empty_hint" to when {
                all.isNotEmpty() -> "No orders under this filter."
                seller -> "No orders yet — orders for your catalog show up here."
                else -> "No orders yet — what you buy in the market shows up here."
            },
            "pending_honesty" to "Pending: placed but not paid yet.",
            "escrow_honesty" to "In escrow: paid from the wallet and held until the buyer releases it.",
            "complete_honesty" to "Completed: the escrowed payment went to the seller.",
            "cancel_honesty" to "Cancelled: paid orders were refunded to the buyer's wallet.",
            "role_hint" to if (seller) "seller" else "buyer",
        )
    }

    route("POST", "orders/{uuid}/accept") { call ->
        call.transition("accept") { order, _ -> order.fields["status"] = "accepted" }
    }

    route("POST", "orders/{uuid}/ship") { call ->
        val carrier = call.str("carrier")?.trim()?.takeIf { it.isNotEmpty() }
        val tracking = call.str("tracking_number")?.trim()?.takeIf { it.isNotEmpty() }
        val url = call.str("tracking_url")?.trim()?.takeIf { it.isNotEmpty() }
        call.transition("ship") { order, _ ->
            order.fields["status"] = "shipped"
            order.fields["shipping"] = order.fields["shipping"].asFields() + mapOf(
                "status" to "shipped",
                "carrier" to carrier,
                "tracking_number" to tracking,
                "tracking_url" to url,
            )
        }
    }

    route("POST", "orders/{uuid}/deliver") { call ->
        call.transition("deliver") { order, _ -> order.fields["status"] = "delivered" }
    }

    route("POST", "orders/{uuid}/complete") { call ->
        call.transition("complete") { order, _ ->
            order.fields["status"] = "completed"
            order.escrow("released")
            call.state.broadcastAccount(call.state.sellerIdOf(order)).walletBalance += order.total()
        }
    }

    route("POST", "orders/{uuid}/cancel") { call ->
        call.transition("cancel") { order, _ ->
            val wasPaid = order.status() in HELD
            order.fields["status"] = "cancelled"
            if (wasPaid) {
                order.escrow("refunded")
                call.state.broadcastAccount(order.buyerId).walletBalance += order.total()
            }
        }
    }

    route("POST", "orders/{uuid}/dispute") { call ->
        val reason = call.str("reason")?.trim().orEmpty()
        if (reason.isEmpty()) throw HttpError(422, "Say what went wrong: a reason is required to open a dispute.")
        call.transition("dispute") { order, me ->
            order.fields["status"] = "disputed"
            order.fields["dispute"] = mapOf("reason" to reason, "opened_by" to me.id, "opened_at" to call.state.now())
        }
    }

    route("GET", "business/customers") { call ->
        val me = call.user()
        val state = call.state
        state.ownBusiness(me)
        val q = call.query("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val perPage = call.query("per_page")?.toIntOrNull() ?: 50
        val byBuyer = state.sellerOrders(me).groupBy { it.buyerId }
        val customers = byBuyer.mapNotNull { (buyerId, orders) ->
            val buyer = state.userById(buyerId) ?: return@mapNotNull null
            val names = listOfNotNull(buyer.name, buyer.extra["nickname"] as? String, buyer.username, buyer.phone)
            if (q != null && names.none { it.lowercase().contains(q) }) return@mapNotNull null
            val last = orders.maxByOrNull { it.createdAt() }!!
            val chat = state.conversations.firstOrNull {
                it.type == "direct" && it.memberIds.size == 2 && me.id in it.memberIds && buyerId in it.memberIds
            } ?: StandInState.Conversation(state.nextId(), state.uuid(), "direct", null, mutableListOf(me.id, buyerId), state.now())
                .also { state.conversations += it }
            mapOf(
                "user" to userJson(buyer),
                "conversation_uuid" to chat.uuid,
                "last_order" to state.orderViewJson(last, me),
                "orders_count" to orders.size,
                "total_spent" to orders.filter { it.status() !in setOf("cancelled", "refunded") }.sumOf { it.total() },
                "last_at" to last.createdAt(),
            )
        }.sortedByDescending { it["last_at"] as Instant }.take(perPage).map { it - "last_at" }
        mapOf("customers" to customers)
    }

    route("GET", "business/insights") { call ->
        val me = call.user()
        val state = call.state
        val business = state.ownBusiness(me)
        val days = (call.query("days")?.toIntOrNull() ?: 7).coerceIn(1, 90)
        val orders = state.sellerOrders(me)
        val items = state.commerce().items.filter { it.businessUuid == business.uuid }
        val today = LocalDate.now(ZoneOffset.UTC)
        val from = today.minusDays(days - 1L)
        fun dayOf(o: Commerce.Order) = o.createdAt().atZone(ZoneOffset.UTC).toLocalDate()
        val inPeriod = orders.filter { !dayOf(it).isBefore(from) }
        val live = setOf("cancelled", "refunded")
        val dayRows = (0 until days).map { from.plusDays(it.toLong()) }.map { d ->
            val placed = inPeriod.filter { dayOf(it) == d }
            d to placed
        }
        val maxDay = dayRows.maxOf { it.second.size }.coerceAtLeast(1)
        val views = items.sumOf { (it.fields["views_count"] as? Number)?.toInt() ?: 0 }
        val completed = orders.filter { it.status() == "completed" }
        fun itemOrders(item: Commerce.Item) = orders.filter { o -> o.status() !in live && o.lines.any { it.itemUuid == item.uuid } }
        fun itemRevenue(item: Commerce.Item) = completed.sumOf { o ->
            o.lines.filter { it.itemUuid == item.uuid }.sumOf { line ->
                line.qty * (((item.fields["sale_price"] ?: item.fields["price"]) as? Number)?.toDouble() ?: 0.0)
            }
        }
        val active = items.count { it.fields["status"] == "published" && it.fields["is_active"] != false }
        val insights = mapOf(
            "meta_cloud_connected" to false,
            "business" to state.businessJson(business),
            "period_days" to days,
            "period_range" to "$from – $today",
            "summary" to mapOf(
                "currency" to WALLET_CURRENCY,
                "conversations" to orders.map { it.buyerId }.distinct().size,
                "orders_in_period" to inPeriod.size,
                "completed_in_period" to inPeriod.count { it.status() == "completed" },
                "revenue_in_period" to inPeriod.filter { it.status() == "completed" }.sumOf { it.total() },
                "views" to views,
                "catalog_count" to items.size,
                "active_catalog_count" to active,
                "inactive_catalog_count" to items.size - active,
                "orders_total" to orders.size,
                "orders_completed" to completed.size,
                "orders_pending" to orders.count { it.status() == "pending" || it.status() in HELD },
                "orders_cancelled" to orders.count { it.status() in live },
                "revenue_completed" to completed.sumOf { it.total() },
                "revenue_in_escrow" to orders.filter { it.status() in HELD }.sumOf { it.total() },
                "conversion_rate" to if (views > 0) orders.count { it.status() !in live }.toDouble() / views else null,
            ),
            "recent_days" to dayRows.map { (d, placed) ->
                mapOf(
                    "date" to d.toString(),
                    "orders" to placed.size,
                    "revenue" to placed.filter { it.status() == "completed" }.sumOf { it.total() },
                    "bar" to placed.size.toDouble() / maxDay,
                )
            },
            "top_catalogs" to items
                .sortedWith(compareByDescending<Commerce.Item> { (it.fields["views_count"] as? Number)?.toInt() ?: 0 }.thenByDescending { itemOrders(it).size })
                .take(10)
                .map { item ->
                    mapOf(
                        "title" to item.fields["title"],
                        "views_count" to ((item.fields["views_count"] as? Number)?.toInt() ?: 0),
                        "orders_count" to itemOrders(item).size,
                        "revenue_completed" to itemRevenue(item),
                        "currency" to (item.fields["currency"] ?: WALLET_CURRENCY),
                        "is_active" to (item.fields["status"] == "published" && item.fields["is_active"] != false),
                    )
                },
            "top_catalogs_empty" to items.isEmpty(),
        )
        mapOf("insights" to insights)
    }
}
