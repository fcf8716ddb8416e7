/*
 * STAND-IN for the app's backend: peer wallet payments in a conversation and the wallet history.
 * POST conversations/{uuid}/payments/send pays the chat's other member from the sender's wallet at once
 * (402 when short); POST conversations/{uuid}/payments/request asks them for money (a pending payment).
 * Each posts its chat message (type "payment" / "payment_request", the payment in its payload).
 * GET payments (filter all|sent|received|requests) lists the user's payments with the wallet and the
 * requests waiting on either side; GET payments/{uuid} is one receipt; POST payments/{uuid}/pay (the
 * payer: from the wallet, 402 when short), /decline (the payer) and /cancel (the requester) settle a
 * pending request and update its chat message. POST wallet/topup/confirm is a card top-up's
 * confirmation, which is not rebuilt here: it answers unpaid (402) and credits nothing. Money only
 * appears through a test's own creditWallet (BroadcastEndpoints.kt).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

/** One peer payment: [payerId] pays [payeeId]; a request's [requesterId] is the payee. */
class PeerPayment(
    val uuid: String,
    val kind: String,
    val conversationUuid: String,
    val payerId: Long,
    val payeeId: Long,
    val requesterId: Long?,
    val amount: Double,
    val note: String?,
    var status: String,
    val createdAt: String,
    var updatedAt: String,
    val payload: JsonObject,
)

class PaymentArea {
    val payments = mutableListOf<PeerPayment>()
}

const val PEER_PAYMENT_MIN = 1.0
const val PEER_PAYMENT_MAX = 5000.0

private val paymentGson = Gson()

fun StandInState.paymentArea(): PaymentArea = areaState.getOrPut("peer_payments") { PaymentArea() } as PaymentArea

/** The payments [user] takes part in, newest first. */
fun StandInState.paymentsOf(user: User): List<PeerPayment> =
    synchronized(this) { paymentArea().payments.filter { user.id == it.payerId || user.id == it.payeeId }.reversed() }

private fun money(amount: Double) = "%.2f %s".format(amount, WALLET_CURRENCY)

private fun StandInState.nameOf(id: Long): String = userById(id)?.name ?: "User $id"

/** [p] as PeerPaymentDto reads it for [viewer]. */
private fun StandInState.paymentJson(p: PeerPayment, viewer: User): Map<String, Any?> {
    val outgoing = viewer.id == p.payerId
    val other = if (outgoing) p.payeeId else p.payerId
    val pending = p.status == "pending"
    val request = p.kind == "request"
    val statusLabel = p.status.replaceFirstChar { it.uppercase() }
    val directionLabel = when {
        request && outgoing -> "Requested by ${nameOf(other)}"
        request -> "Requested from ${nameOf(other)}"
        outgoing -> "Sent to ${nameOf(other)}"
        else -> "Received from ${nameOf(other)}"
    }
    return mapOf(
        "uuid" to p.uuid,
        "amount" to p.amount,
        "currency" to WALLET_CURRENCY,
        "kind" to p.kind,
        "direction" to if (outgoing) "outgoing" else "incoming",
        "amount_label" to money(p.amount),
        "signed_amount_label" to (if (p.status == "paid") (if (outgoing) "-" else "+") else "") + money(p.amount),
        "counterpart_name" to nameOf(other),
        "status" to p.status,
        "status_label" to statusLabel,
        "direction_label" to directionLabel,
        "receipt_title" to if (request) "Money request receipt" else "Payment receipt",
        "receipt_summary" to "$directionLabel · ${money(p.amount)} · $statusLabel",
        "created_at" to p.createdAt,
        "created_at_label" to p.createdAt.take(16).replace('T', ' '),
        "updated_at" to p.updatedAt,
        "when_label" to p.updatedAt.take(16).replace('T', ' '),
        "rail_label" to "QualeNo wallet",
        "can_pay" to (request && pending && outgoing),
        "can_decline" to (request && pending && outgoing),
        "can_cancel" to (request && pending && !outgoing),
        "honest_disclaimer" to "Wallet-to-wallet transfer inside the app; no bank or card rail is used.",
        "receipt_lines" to listOf(
            mapOf("label" to "Amount", "value" to money(p.amount)),
            mapOf("label" to "From", "value" to nameOf(p.payerId)),
            mapOf("label" to "To", "value" to nameOf(p.payeeId)),
            mapOf("label" to "Status", "value" to statusLabel),
            mapOf("label" to "Reference", "value" to p.uuid),
        ),
        "note" to p.note,
        "payer_id" to p.payerId,
        "requester_id" to p.requesterId,
    )
}

private fun StandInState.walletOf(user: User): Map<String, Any?> = mapOf(
    "available_balance" to broadcastAccount(user.id).walletBalance,
    "currency" to WALLET_CURRENCY,
    "uuid" to "wallet-${user.id}",
)

/** The conversation's member who is not [me] (a direct chat's peer). */
private fun StandInState.peerIn(conversationUuid: String, me: User): User {
    val conv = memberConversation(conversationUuid, me)
    val peerId = conv.memberIds.singleOrNull { it != me.id }
        ?: throw HttpError(422, "Wallet payments are only possible in a one-to-one chat.")
    return userById(peerId) ?: throw HttpError(404, "User not found.")
}

private fun StandInServer.Call.amount(): Double {
    val amount = body.get("amount")?.takeUnless { it.isJsonNull }?.asDouble
        ?: throw HttpError(422, "The amount field is required.")
    if (amount < PEER_PAYMENT_MIN || amount > PEER_PAYMENT_MAX) {
        throw HttpError(422, "The amount must be between %.2f and %.2f.".format(PEER_PAYMENT_MIN, PEER_PAYMENT_MAX))
    }
    return amount
}

/** Sends a payment's chat message [msg] (new, or updated when settled) to its chat and its members, as message.sent. */
private fun StandInState.publishPaymentMessage(msg: Message) {
    val event = paymentGson.toJson(mapOf("conversation_uuid" to msg.conversationUuid, "message" to messageJson(msg, null)))
    publish(StandInState.conversationChannel(msg.conversationUuid), RealtimeStandIn.EVENT_MESSAGE_SENT, event)
    conversations.firstOrNull { it.uuid == msg.conversationUuid }?.memberIds
        ?.forEach { publish(StandInState.userChannel(it), RealtimeStandIn.EVENT_MESSAGE_SENT, event) }
}

/** Records the payment and posts its chat message from [sender]; answers PeerPaymentActionResponse. */
private fun StandInState.postPayment(p: PeerPayment, sender: User, body: String): Map<String, Any?> {
    paymentArea().payments += p
    val msg = Message(
        id = nextId(),
        uuid = uuid(),
        conversationUuid = p.conversationUuid,
        senderId = sender.id,
        type = if (p.kind == "request") "payment_request" else "payment",
        body = body,
        createdAt = now(),
    )
    msg.extra["payload"] = p.payload
    messages += msg
    p.payload.addProperty("message_uuid", msg.uuid)
    publishPaymentMessage(msg)
    return mapOf("chat_message" to messageJson(msg, sender), "payment" to paymentJson(p, sender), "message" to body)
}

private fun StandInState.newPayment(kind: String, conv: String, payer: User, payee: User, requester: User?, amount: Double, note: String?): PeerPayment {
    val status = if (kind == "request") "pending" else "paid"
    val uuid = uuid()
    val payload = JsonObject().apply {
        addProperty("payment_uuid", uuid)
        addProperty("kind", kind)
        addProperty("amount", amount)
        addProperty("currency", WALLET_CURRENCY)
        note?.let { addProperty("note", it) }
        addProperty("status", status)
        addProperty("payment_status", status)
        addProperty("payer_id", payer.id)
        requester?.let { addProperty("requester_id", it.id) }
    }
    return PeerPayment(uuid, kind, conv, payer.id, payee.id, requester?.id, amount, note, status, now(), now(), payload)
}

/** A pending request asked by [requester] of [payer] in [conversationUuid] (what the request endpoint does). */
fun StandInState.requestPayment(requester: User, payer: User, conversationUuid: String, amount: Double, note: String? = null): PeerPayment =
    synchronized(this) {
        val p = newPayment("request", conversationUuid, payer, requester, requester, amount, note)
        postPayment(p, requester, "Requested ${money(amount)}")
        p
    }

/** The pending request [uuid] of which [me] is the party [role] names; 404/403/422 otherwise. */
private fun StandInState.pendingRequest(uuid: String, me: User, payerSide: Boolean): PeerPayment {
    val p = paymentArea().payments.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Payment not found.")
    if (me.id != p.payerId && me.id != p.payeeId) throw HttpError(404, "Payment not found.")
    if (p.kind != "request") throw HttpError(422, "Only money requests can be settled.")
    if ((me.id == p.payerId) != payerSide) throw HttpError(403, "You cannot do that with this payment.")
    if (p.status != "pending") throw HttpError(422, "This request is already ${p.status}.")
    return p
}

private fun StandInState.settle(p: PeerPayment, status: String, me: User): Map<String, Any?> {
    p.status = status
    p.updatedAt = now()
    p.payload.addProperty("status", status)
    p.payload.addProperty("payment_status", status)
    val msg = messages.firstOrNull { it.uuid == p.payload.get("message_uuid")?.asString }
    msg?.let { publishPaymentMessage(it) }
    return mapOf(
        "payment" to paymentJson(p, me),
        "chat_message" to msg?.let { messageJson(it, me) },
        "message" to "Payment ${p.status}.",
    )
}

fun StandInServer.paymentEndpoints() {
    route("POST", "conversations/{uuid}/payments/send") { call ->
        val me = call.user()
        val peer = call.state.peerIn(call.groups[0], me)
        val amount = call.amount()
        call.state.payFromWallet(me, amount)
        call.state.broadcastAccount(peer.id).walletBalance += amount
        val p = call.state.newPayment("send", call.groups[0], me, peer, null, amount, call.str("note"))
        call.state.postPayment(p, me, "Sent ${money(amount)}")
    }

    route("POST", "conversations/{uuid}/payments/request") { call ->
        val me = call.user()
        val peer = call.state.peerIn(call.groups[0], me)
        val amount = call.amount()
        val p = call.state.newPayment("request", call.groups[0], peer, me, me, amount, call.str("note"))
        call.state.postPayment(p, me, "Requested ${money(amount)}")
    }

    route("GET", "payments") { call ->
        val me = call.user()
        val state = call.state
        val filter = call.query("filter") ?: "all"
        val mine = state.paymentsOf(me)
        val listed = when (filter) {
            "all" -> mine
            "sent" -> mine.filter { it.payerId == me.id }
            "received" -> mine.filter { it.payeeId == me.id }
            "requests" -> mine.filter { it.kind == "request" }
            else -> throw HttpError(422, "Unknown filter: $filter.")
        }.take(call.query("limit")?.toIntOrNull() ?: 50)
        val incoming = mine.filter { it.kind == "request" && it.status == "pending" && it.payerId == me.id }
        val outgoing = mine.filter { it.kind == "request" && it.status == "pending" && it.payeeId == me.id }
        mapOf(
            "payments" to listed.map { state.paymentJson(it, me) },
            "wallet" to state.walletOf(me),
            "pending_incoming_payments" to incoming.map { state.paymentJson(it, me) },
            "pending_outgoing_payments" to outgoing.map { state.paymentJson(it, me) },
            "pending_incoming" to incoming.size,
            "pending_outgoing" to outgoing.size,
            "empty_hint" to if (filter == "all") "No wallet payments yet." else "No $filter payments.",
            "disclaimer" to "Wallet payments move money between app wallets only.",
            "history_title" to "Wallet",
        )
    }

    route("GET", "payments/{uuid}") { call ->
        val me = call.user()
        val p = call.state.paymentArea().payments.firstOrNull {
            it.uuid == call.groups[0] && (me.id == it.payerId || me.id == it.payeeId)
        } ?: throw HttpError(404, "Payment not found.")
        mapOf("payment" to call.state.paymentJson(p, me))
    }

    route("POST", "payments/{uuid}/pay") { call ->
        val me = call.user()
        val p = call.state.pendingRequest(call.groups[0], me, payerSide = true)
        call.state.payFromWallet(me, p.amount)
        call.state.broadcastAccount(p.payeeId).walletBalance += p.amount
        call.state.settle(p, "paid", me)
    }

    route("POST", "payments/{uuid}/decline") { call ->
        val me = call.user()
        call.state.settle(call.state.pendingRequest(call.groups[0], me, payerSide = true), "declined", me)
    }

    route("POST", "payments/{uuid}/cancel") { call ->
        val me = call.user()
        call.state.settle(call.state.pendingRequest(call.groups[0], me, payerSide = false), "cancelled", me)
    }

    route("POST", "wallet/topup/confirm") { call ->
        call.user()
        throw HttpError(402, "Payment required: the top-up was not paid.")
    }
}
