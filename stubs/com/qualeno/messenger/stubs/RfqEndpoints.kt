/*
 * STAND-IN for the app's backend: requests for quotes (MessengerApi `rfqs/...`, `rfq-quotes/...`,
 * `rfq-blocks` and the RFQ checkout `checkout`), written from the app's callers: CommerceRepository and
 * ui/market's RfqTab. A buyer posts an RFQ (open to sellers, or by invite code); sellers (users with a
 * business, Commerce.kt) quote on it, one quote each that they may update or withdraw while pending; the
 * buyer compares them (a seller sees only its own quote), declines or accepts one, and pays the accepted
 * quote from the wallet, which makes an order in Commerce.orders; the buyer may cancel and re-open the
 * RFQ. A seller may hide an RFQ from its Open feed; either side may block the other for a while (a blocked
 * seller neither sees nor quotes on the buyer's RFQs). The state is public ([rfqs]) for the tests.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Duration
import java.time.Instant

class Rfqs {
    /** An RFQ of [ownerId]; [fields] as RfqDto reads them ("status" among them). */
    class Rfq(val uuid: String, val ownerId: Long, val fields: MutableMap<String, Any?> = linkedMapOf()) {
        val hiddenBy: MutableSet<Long> = linkedSetOf()
        var status: String
            get() = fields["status"] as String
            set(value) { fields["status"] = value }
    }

    /** A quote of [sellerId]'s business [businessUuid] on [rfqUuid]; [fields] as RfqQuoteDto reads them. */
    class Quote(
        val uuid: String,
        val rfqUuid: String,
        val sellerId: Long,
        val businessUuid: String,
        val fields: MutableMap<String, Any?> = linkedMapOf(),
    ) {
        var status: String
            get() = fields["status"] as String
            set(value) { fields["status"] = value }
    }

    /** [blockerId] blocked [blockedId] on RFQs until [expiresAt] (null: for good). */
    class Block(val blockerId: Long, val blockedId: Long, val durationCode: String, val expiresAt: Instant?, val blockedAt: String)

    val all = mutableListOf<Rfq>()
    val quotes = mutableListOf<Quote>()
    val blocks = mutableListOf<Block>()

    fun rfq(uuid: String): Rfq = all.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "RFQ not found.")
    fun quote(uuid: String): Quote = quotes.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Quote not found.")
    fun quotesOf(rfq: Rfq): List<Quote> = quotes.filter { it.rfqUuid == rfq.uuid }

    /** Whether [blockerId] has [blockedId] blocked now. */
    fun isBlocked(blockerId: Long, blockedId: Long): Boolean =
        blocks.any { it.blockerId == blockerId && it.blockedId == blockedId && (it.expiresAt == null || it.expiresAt.isAfter(Instant.now())) }
}

fun StandInState.rfqs(): Rfqs = areaState.getOrPut("rfqs") { Rfqs() } as Rfqs

/** Block durations as the app's RfqBlockDurations offers them: code to (label, length; null for good). */
private val RFQ_BLOCK_DURATIONS: Map<String, Pair<String, Duration?>> = linkedMapOf(
    "3h" to ("3 hours" to Duration.ofHours(3)),
    "24h" to ("24 hours" to Duration.ofHours(24)),
    "7d" to ("7 days" to Duration.ofDays(7)),
    "30d" to ("30 days" to Duration.ofDays(30)),
    "6m" to ("6 months" to Duration.ofDays(182)),
    "1y" to ("1 year" to Duration.ofDays(365)),
    "lifetime" to ("Lifetime" to null),
)

private const val RFQ_CHECKOUT_HONESTY = "Payment is held in wallet escrow and released to the seller when you complete the order."

private fun StandInState.quoteJson(q: Rfqs.Quote, withRfq: Boolean = false): Map<String, Any?> {
    val business = commerce().business(q.businessUuid)
    return q.fields + mapOf(
        "uuid" to q.uuid,
        "business" to mapOf(
            "uuid" to business.uuid,
            "display_name" to business.fields["display_name"],
            "slug" to business.fields["slug"],
            "profile_type" to business.fields["profile_type"],
            "owner_user_id" to business.ownerId,
        ),
    ) + (if (withRfq) mapOf("rfq" to rfqJson(rfqs().rfq(q.rfqUuid), viewer = null)) else emptyMap())
}

/** [rfq] as RfqDto reads it for [viewer]: its owner sees every quote and the invite code, a seller only its own quote. */
private fun StandInState.rfqJson(rfq: Rfqs.Rfq, viewer: User?): Map<String, Any?> {
    val mine = viewer != null && viewer.id == rfq.ownerId
    val all = rfqs().quotesOf(rfq).filter { it.status != "withdrawn" }
    val shown = when {
        viewer == null -> emptyList()
        mine -> all
        else -> all.filter { it.sellerId == viewer.id }
    }
    val accepted = all.firstOrNull { it.status == "accepted" || it.status == "paid" }
    return rfq.fields + mapOf(
        "uuid" to rfq.uuid,
        "is_mine" to mine,
        "invite_code" to (if (mine) rfq.fields["invite_code"] else null),
        "quotes" to (if (viewer == null) null else shown.map { quoteJson(it) }),
        "quotes_count" to all.size,
        "accepted_quote" to (if (mine && accepted != null) quoteJson(accepted) else null),
    )
}

private fun Rfqs.Rfq.isOpen(): Boolean = status == "open" || status == "quoted"

private fun StandInServer.Call.num(name: String): Double? =
    body.get(name)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asDouble }.getOrNull() }

fun StandInServer.rfqEndpoints() {
    route("POST", "rfqs") { call ->
        val me = call.user()
        val title = call.str("title")?.trim().orEmpty()
        if (title.isEmpty()) throw HttpError(422, "Give your request a title.")
        val s = call.state
        val rfq = Rfqs.Rfq(s.uuid(), me.id)
        val strings = listOf(
            "type", "description", "currency", "city", "country_code", "deadline_at", "unit", "brand", "model", "specs",
            "condition", "delivery_notes", "preferred_date", "visibility", "service_mode",
        )
        strings.forEach { key -> call.str(key)?.takeIf { it.isNotBlank() }?.let { rfq.fields[key] = it } }
        rfq.fields["title"] = title
        rfq.fields["type"] = rfq.fields["type"] ?: "product"
        rfq.fields["currency"] = rfq.fields["currency"] ?: "AED"
        listOf("quantity", "budget_min", "budget_max", "duration_hours").forEach { key -> call.num(key)?.let { rfq.fields[key] = it } }
        call.body.getAsJsonArray("images")?.let { arr -> rfq.fields["images"] = arr.map { it.asString } }
        rfq.fields["status"] = if (call.str("status") == "draft") "draft" else "open"
        rfq.fields["created_at"] = s.now()
        if (rfq.fields["visibility"] == "invite") rfq.fields["invite_code"] = rfq.uuid.take(6).uppercase()
        s.rfqs().all += rfq
        mapOf("rfq" to s.rfqJson(rfq, me), "created" to true, "message" to "RFQ posted. Sellers can now quote.")
    }

    route("GET", "rfqs/open") { call ->
        val me = call.user()
        val s = call.state
        val city = call.query("city")?.trim()?.lowercase()
        val country = call.query("country_code")?.trim()?.uppercase()
        val type = call.query("type")?.trim()?.lowercase()
        val q = call.query("q")?.trim()?.lowercase()
        val found = s.rfqs().all.filter { r ->
            r.ownerId != me.id && r.isOpen() && r.fields["visibility"] != "invite" && me.id !in r.hiddenBy &&
                !s.rfqs().isBlocked(r.ownerId, me.id) && !s.rfqs().isBlocked(me.id, r.ownerId) &&
                (city.isNullOrEmpty() || (r.fields["city"] as String?)?.lowercase() == city) &&
                (country.isNullOrEmpty() || (r.fields["country_code"] as String?)?.uppercase() == country) &&
                (type.isNullOrEmpty() || r.fields["type"] == type) &&
                (q.isNullOrEmpty() || "${r.fields["title"]} ${r.fields["description"] ?: ""}".lowercase().contains(q))
        }.reversed()
        mapOf(
            "rfqs" to found.map { s.rfqJson(it, me) }, "count" to found.size, "empty" to found.isEmpty(),
            "empty_hint" to (if (found.isEmpty()) "No open RFQs match. Try another city or type." else null),
        )
    }

    route("GET", "rfqs") { call ->
        val me = call.user()
        val s = call.state
        val mine = s.rfqs().all.filter { it.ownerId == me.id }.reversed()
        mapOf(
            "rfqs" to mine.map { s.rfqJson(it, me) }, "count" to mine.size, "empty" to mine.isEmpty(),
            "empty_hint" to (if (mine.isEmpty()) "Post what you need and sellers send you quotes." else null),
        )
    }

    route("GET", "rfqs/{uuid}") { call ->
        val me = call.user()
        val s = call.state
        val rfq = s.rfqs().rfq(call.groups[0])
        if (rfq.ownerId != me.id) {
            val quoted = s.rfqs().quotesOf(rfq).any { it.sellerId == me.id }
            if (s.rfqs().isBlocked(rfq.ownerId, me.id)) throw HttpError(403, "This RFQ is not available to you.")
            if (rfq.fields["visibility"] == "invite" && !quoted && call.query("invite_code")?.trim()?.uppercase() != rfq.fields["invite_code"]) {
                throw HttpError(403, "This RFQ is by invite. Enter its invite code.")
            }
        }
        mapOf("rfq" to s.rfqJson(rfq, me))
    }

    route("POST", "rfqs/{uuid}/quotes") { call ->
        val me = call.user()
        val s = call.state
        val rfq = s.rfqs().rfq(call.groups[0])
        val business = s.commerce().businessOf(me.id) ?: throw HttpError(422, "Become a seller to send quotes.")
        if (rfq.ownerId == me.id) throw HttpError(422, "You cannot quote on your own RFQ.")
        if (s.rfqs().isBlocked(rfq.ownerId, me.id)) throw HttpError(403, "This RFQ is not available to you.")
        if (!rfq.isOpen()) throw HttpError(422, "This RFQ is not open for quotes.")
        val amount = call.num("amount") ?: 0.0
        if (amount <= 0.0) throw HttpError(422, "The amount must be greater than zero.")
        val existing = s.rfqs().quotesOf(rfq).firstOrNull { it.sellerId == me.id && it.status == "pending" }
        val quote = existing ?: Rfqs.Quote(s.uuid(), rfq.uuid, me.id, business.uuid).also {
            it.fields["created_at"] = s.now()
            s.rfqs().quotes += it
        }
        quote.fields["amount"] = amount
        quote.fields["currency"] = call.str("currency") ?: rfq.fields["currency"]
        quote.fields["eta_days"] = call.num("eta_days")?.toInt()
        quote.fields["note"] = call.str("note")
        quote.fields["status"] = "pending"
        quote.fields["updated_at"] = s.now()
        rfq.status = "quoted"
        mapOf(
            "quote" to s.quoteJson(quote), "rfq_uuid" to rfq.uuid,
            "message" to (if (existing != null) "Quote updated." else "Quote sent."),
        )
    }

    route("POST", "rfqs/{uuid}/cancel") { call ->
        val me = call.user()
        val s = call.state
        val rfq = s.rfqs().rfq(call.groups[0])
        if (rfq.ownerId != me.id) throw HttpError(403, "Only the buyer can cancel this RFQ.")
        if (rfq.status !in setOf("open", "quoted", "accepted", "draft")) throw HttpError(422, "This RFQ can no longer be cancelled.")
        rfq.status = "cancelled"
        s.rfqs().quotesOf(rfq).filter { it.status == "pending" || it.status == "accepted" }.forEach { it.status = "declined" }
        mapOf("rfq" to s.rfqJson(rfq, me), "cancelled" to true, "message" to "RFQ cancelled.")
    }

    route("POST", "rfqs/{uuid}/reopen") { call ->
        val me = call.user()
        val s = call.state
        val rfq = s.rfqs().rfq(call.groups[0])
        if (rfq.ownerId != me.id) throw HttpError(403, "Only the buyer can re-open this RFQ.")
        if (rfq.status != "cancelled" && rfq.status != "expired") throw HttpError(422, "Only a cancelled or expired RFQ can be re-opened.")
        rfq.status = "open"
        mapOf("rfq" to s.rfqJson(rfq, me), "reopened" to true, "message" to "RFQ re-opened.")
    }

    route("POST", "rfqs/{uuid}/hide") { call ->
        val me = call.user()
        val s = call.state
        val rfq = s.rfqs().rfq(call.groups[0])
        if (rfq.ownerId == me.id) throw HttpError(422, "You cannot hide your own RFQ.")
        rfq.hiddenBy += me.id
        mapOf("rfq_uuid" to rfq.uuid, "hidden" to true, "message" to "RFQ hidden from Open. They are not notified.")
    }

    route("GET", "rfq-quotes/mine") { call ->
        val me = call.user()
        val s = call.state
        val mine = s.rfqs().quotes.filter { it.sellerId == me.id }.reversed()
        mapOf(
            "quotes" to mine.map { s.quoteJson(it, withRfq = true) }, "count" to mine.size, "empty" to mine.isEmpty(),
            "empty_hint" to (if (mine.isEmpty()) "Quotes you send on open RFQs appear here." else null),
        )
    }

    route("POST", "rfq-quotes/{uuid}/accept") { call ->
        val me = call.user()
        val s = call.state
        val quote = s.rfqs().quote(call.groups[0])
        val rfq = s.rfqs().rfq(quote.rfqUuid)
        if (rfq.ownerId != me.id) throw HttpError(403, "Only the buyer can accept a quote.")
        if (!rfq.isOpen()) throw HttpError(422, "This RFQ is not open.")
        if (quote.status != "pending") throw HttpError(422, "This quote can no longer be accepted.")
        quote.status = "accepted"
        rfq.status = "accepted"
        mapOf(
            "rfq" to s.rfqJson(rfq, me), "accepted" to true, "checkout_honesty" to RFQ_CHECKOUT_HONESTY,
            "message" to "Quote accepted. Pay to place the order.",
        )
    }

    route("POST", "rfq-quotes/{uuid}/decline") { call ->
        val me = call.user()
        val s = call.state
        val quote = s.rfqs().quote(call.groups[0])
        val rfq = s.rfqs().rfq(quote.rfqUuid)
        if (rfq.ownerId != me.id) throw HttpError(403, "Only the buyer can decline a quote.")
        if (quote.status != "pending") throw HttpError(422, "This quote can no longer be declined.")
        quote.status = "declined"
        mapOf("quote" to s.quoteJson(quote), "rfq_uuid" to rfq.uuid, "declined" to true, "message" to "Quote declined.")
    }

    route("POST", "rfq-quotes/{uuid}/withdraw") { call ->
        val me = call.user()
        val s = call.state
        val quote = s.rfqs().quote(call.groups[0])
        if (quote.sellerId != me.id) throw HttpError(403, "Only the seller can withdraw this quote.")
        if (quote.status != "pending") throw HttpError(422, "Only a pending quote can be withdrawn.")
        quote.status = "withdrawn"
        val rfq = s.rfqs().rfq(quote.rfqUuid)
        if (rfq.status == "quoted" && s.rfqs().quotesOf(rfq).none { it.status == "pending" }) rfq.status = "open"
        mapOf("quote" to s.quoteJson(quote), "rfq_uuid" to rfq.uuid, "withdrawn" to true, "message" to "Quote withdrawn.")
    }

    route("POST", "rfq-blocks") { call ->
        val me = call.user()
        val s = call.state
        val code = call.str("duration")?.trim().orEmpty()
        val (label, length) = RFQ_BLOCK_DURATIONS[code] ?: throw HttpError(422, "Pick how long to block for.")
        val target = call.num("user_id")?.toLong()
            ?: call.str("rfq_uuid")?.let { s.rfqs().rfq(it).ownerId }
            ?: throw HttpError(422, "Say whom to block.")
        if (target == me.id) throw HttpError(422, "You cannot block yourself.")
        val blocked = s.userById(target) ?: throw HttpError(404, "User not found.")
        s.rfqs().blocks.removeAll { it.blockerId == me.id && it.blockedId == target }
        val block = Rfqs.Block(me.id, target, code, length?.let { Instant.now().plus(it) }, s.now())
        s.rfqs().blocks += block
        mapOf(
            "block" to mapOf(
                "user_id" to target, "duration_code" to code, "duration_label" to label,
                "expires_at" to block.expiresAt?.toString(), "status" to "active", "blocked_at" to block.blockedAt,
            ),
            "user" to mapOf("id" to blocked.id, "name" to blocked.name),
            "message" to "${blocked.name ?: "They"} blocked on RFQs for ${label.lowercase()}. They are not notified.",
        )
    }

    // The universal checkout; its one caller (RfqCheckoutAction) pays an accepted quote.
    route("POST", "checkout") { call ->
        val me = call.user()
        val s = call.state
        if (call.str("purpose") != "rfq_order") throw HttpError(422, "Unknown checkout purpose.")
        val quote = s.rfqs().quote(call.str("rfq_quote_uuid") ?: throw HttpError(422, "Which quote?"))
        val rfq = s.rfqs().rfq(quote.rfqUuid)
        if (rfq.ownerId != me.id) throw HttpError(403, "Only the buyer can pay for this quote.")
        if (quote.status != "accepted") throw HttpError(422, "Accept the quote before paying.")
        val amount = quote.fields["amount"] as Double
        s.payFromWallet(me, amount)
        quote.status = "paid"
        rfq.status = "in_escrow"
        val order = Commerce.Order(s.uuid(), me.id, quote.businessUuid, emptyList())
        order.fields += mapOf(
            "order_number" to "RFQ-" + order.uuid.take(8).uppercase(),
            "status" to "paid",
            "title" to rfq.fields["title"],
            "total_amount" to amount,
            "currency" to quote.fields["currency"],
            "quantity" to (rfq.fields["quantity"] as Double?)?.toInt(),
            "item_count" to 1,
            "rfq_quote_uuid" to quote.uuid,
            "created_at" to s.now(),
        )
        s.commerce().orders += order
        val message = "Paid ${quote.fields["currency"]} $amount into escrow. Order ${order.fields["order_number"]} placed."
        mapOf("result" to mapOf("message" to message), "message" to message)
    }
}
