/*
 * STAND-IN for the app's backend: broadcast lists and their sends (GET/POST broadcasts, GET/DELETE
 * broadcasts/{uuid}, PUT broadcasts/{uuid}/members, POST broadcasts/{uuid}/send), the send and ad-view
 * packs paid from the wallet balance (POST broadcasts/buy-pack, POST broadcasts/ads/buy-views) and the
 * wallet (GET wallet; POST wallet/topup answers unpaid, a card payment is not rebuilt here: only a
 * test's own call to creditWallet adds money). A send posts the text into the sender's direct chat with
 * each member and counts against the period's quota (free sends plus bought bonus sends).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

/** One broadcast list of [ownerId]: its recipients by user id. */
class BroadcastList(
    val id: Long,
    val uuid: String,
    val ownerId: Long,
    var title: String,
    val memberIds: MutableList<Long>,
    val createdAt: String,
)

/** A user's broadcast meters and wallet. */
class BroadcastAccount(
    var used: Int = 0,
    var bonus: Int = 0,
    var adViewsRemaining: Int = 0,
    var adViewsUsed: Int = 0,
    var walletBalance: Double = 0.0,
)

class BroadcastArea {
    val lists = mutableListOf<BroadcastList>()
    val accounts = linkedMapOf<Long, BroadcastAccount>()
}

const val BROADCAST_FREE_SENDS = 500
const val BROADCAST_PACK_PRICE = 5.0
const val BROADCAST_PACK_CREDITS = 100
const val AD_PACK_PRICE = 3.0
const val AD_PACK_VIEWS = 1000
const val WALLET_CURRENCY = "USD"

private val broadcastGson = Gson()

private val StandInState.broadcastArea: BroadcastArea
    get() = areaState.getOrPut("broadcasts") { BroadcastArea() } as BroadcastArea

fun StandInState.broadcastAccount(userId: Long): BroadcastAccount =
    synchronized(this) { broadcastArea.accounts.getOrPut(userId) { BroadcastAccount() } }

fun StandInState.broadcastListsOf(userId: Long): List<BroadcastList> =
    synchronized(this) { broadcastArea.lists.filter { it.ownerId == userId } }

/** A test's own credit of [user]'s wallet (what a settled card top-up would do). */
fun StandInState.creditWallet(user: User, amount: Double) {
    synchronized(this) { broadcastAccount(user.id).walletBalance += amount }
}

private fun StandInState.ownList(uuid: String, me: User): BroadcastList =
    broadcastArea.lists.firstOrNull { it.uuid == uuid && it.ownerId == me.id }
        ?: throw HttpError(404, "Broadcast list not found.")

private fun StandInState.recipients(ids: List<Long>, me: User): List<Long> = ids.distinct().map { id ->
    val user = userById(id) ?: throw HttpError(422, "No user found with id $id.")
    if (user.id == me.id) throw HttpError(422, "You cannot add yourself to a broadcast list.")
    user.id
}

private fun StandInState.broadcastListJson(list: BroadcastList): Map<String, Any?> = mapOf(
    "uuid" to list.uuid,
    "title" to list.title,
    "members_count" to list.memberIds.size,
    "created_at" to list.createdAt,
    "members" to list.memberIds.mapNotNull(::userById).map { mapOf("id" to it.id, "name" to it.name) },
)

/**
 * The period is only a label in this stub: nothing here resets used, so sends keep counting
 * against the one quota for the life of this state, and remaining reaches 0 once used covers 500
 * plus the bought bonus.
 */
private fun broadcastQuotaJson(a: BroadcastAccount): Map<String, Any?> = mapOf(
    "period" to "This month",
    "used" to a.used,
    "bonus" to a.bonus,
    "free" to BROADCAST_FREE_SENDS,
    "limit" to BROADCAST_FREE_SENDS + a.bonus,
    "remaining" to (BROADCAST_FREE_SENDS + a.bonus - a.used).coerceAtLeast(0),
    "pack_price_usd" to BROADCAST_PACK_PRICE,
    "pack_credits" to BROADCAST_PACK_CREDITS,
    "ad_pack_price_usd" to AD_PACK_PRICE,
    "ad_pack_views" to AD_PACK_VIEWS,
)

private fun adsJson(a: BroadcastAccount): Map<String, Any?> = mapOf(
    "views_remaining" to a.adViewsRemaining,
    "views_used" to a.adViewsUsed,
    "credit_views_remaining" to a.adViewsRemaining,
    "pack_price_usd" to AD_PACK_PRICE,
    "pack_views" to AD_PACK_VIEWS,
)

private fun walletJson(user: User, a: BroadcastAccount): Map<String, Any?> =
    mapOf("available_balance" to a.walletBalance, "currency" to WALLET_CURRENCY, "uuid" to "wallet-${user.id}")

/** Quantity of a pack purchase, 1..100; then the wallet pays [price] each or the purchase is refused. */
private fun StandInServer.Call.chargePacks(me: User, price: Double): Int {
    val qty = body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt ?: 1
    if (qty !in 1..100) throw HttpError(422, "The quantity must be between 1 and 100.")
    val account = state.broadcastAccount(me.id)
    val cost = qty * price
    if (account.walletBalance < cost) throw HttpError(402, "Insufficient wallet balance. Top up your wallet first.")
    account.walletBalance -= cost
    return qty
}

fun StandInServer.broadcastEndpoints() {
    route("GET", "broadcasts") { call ->
        val me = call.user()
        val state = call.state
        val account = state.broadcastAccount(me.id)
        mapOf(
            "lists" to state.broadcastListsOf(me.id).map { state.broadcastListJson(it) },
            "quota" to broadcastQuotaJson(account),
            "ads" to adsJson(account),
            "policy" to mapOf("broadcast" to "Only send to people who know you.", "stop" to "Recipients can stop your broadcasts."),
        )
    }

    route("POST", "broadcasts") { call ->
        val me = call.user()
        val state = call.state
        val title = call.str("title")?.trim().orEmpty()
        if (title.isEmpty()) throw HttpError(422, "The title field is required.")
        val ids = call.body.getAsJsonArray("member_ids")?.map { it.asLong }.orEmpty()
        val list = BroadcastList(state.nextId(), state.uuid(), me.id, title, state.recipients(ids, me).toMutableList(), state.now())
        state.broadcastArea.lists += list
        mapOf("list" to state.broadcastListJson(list), "message" to "Broadcast list created.")
    }

    route("GET", "broadcasts/{uuid}") { call ->
        val me = call.user()
        mapOf("list" to call.state.broadcastListJson(call.state.ownList(call.groups[0], me)))
    }

    route("DELETE", "broadcasts/{uuid}") { call ->
        val me = call.user()
        val list = call.state.ownList(call.groups[0], me)
        call.state.broadcastArea.lists -= list
        mapOf("message" to "Broadcast list deleted.")
    }

    route("PUT", "broadcasts/{uuid}/members") { call ->
        val me = call.user()
        val state = call.state
        val list = state.ownList(call.groups[0], me)
        val ids = call.body.getAsJsonArray("member_ids")?.map { it.asLong }.orEmpty()
        val members = state.recipients(ids, me)
        list.memberIds.clear()
        list.memberIds += members
        mapOf("list" to state.broadcastListJson(list), "message" to "Recipients saved.")
    }

    route("POST", "broadcasts/{uuid}/send") { call ->
        val me = call.user()
        val state = call.state
        val list = state.ownList(call.groups[0], me)
        val text = call.str("body")?.trim().orEmpty()
        if (text.isEmpty()) throw HttpError(422, "The body field is required.")
        if (list.memberIds.isEmpty()) throw HttpError(422, "Add recipients to this list first.")
        val account = state.broadcastAccount(me.id)
        if (BROADCAST_FREE_SENDS + account.bonus - account.used < list.memberIds.size) {
            throw HttpError(429, "Broadcast quota reached. Buy a send pack.")
        }
        list.memberIds.forEach { peerId ->
            val conv = state.conversations.firstOrNull {
                it.type == "direct" && it.memberIds.size == 2 && me.id in it.memberIds && peerId in it.memberIds
            } ?: Conversation(state.nextId(), state.uuid(), "direct", null, mutableListOf(me.id, peerId), state.now())
                .also { state.conversations += it }
            val msg = Message(state.nextId(), state.uuid(), conv.uuid, me.id, "text", text, state.now())
            msg.extra["broadcast_uuid"] = list.uuid
            state.messages += msg
            val event = broadcastGson.toJson(mapOf("conversation_uuid" to conv.uuid, "message" to state.messageJson(msg, null)))
            state.publish(StandInState.conversationChannel(conv.uuid), RealtimeStandIn.EVENT_MESSAGE_SENT, event)
            conv.memberIds.forEach { state.publish(StandInState.userChannel(it), RealtimeStandIn.EVENT_MESSAGE_SENT, event) }
        }
        account.used += list.memberIds.size
        // The opt-out and failure counts are fixed here. The policy above says recipients can stop
        // broadcasts, but this stub keeps no stops and fails no send, so sent always equals the
        // list's member count and stopped_names stays empty.
        mapOf(
            "sent" to list.memberIds.size,
            "skipped_optout" to 0,
            "failed" to 0,
            "stopped_names" to emptyList<String>(),
            "quota" to broadcastQuotaJson(account),
            "message" to "Broadcast sent.",
        )
    }

    route("POST", "broadcasts/buy-pack") { call ->
        val me = call.user()
        val qty = call.chargePacks(me, BROADCAST_PACK_PRICE)
        val account = call.state.broadcastAccount(me.id)
        account.bonus += qty * BROADCAST_PACK_CREDITS
        mapOf(
            "message" to "+${qty * BROADCAST_PACK_CREDITS} sends added",
            "quota" to broadcastQuotaJson(account),
            "wallet" to walletJson(me, account),
        )
    }

    route("POST", "broadcasts/ads/buy-views") { call ->
        val me = call.user()
        val qty = call.chargePacks(me, AD_PACK_PRICE)
        val account = call.state.broadcastAccount(me.id)
        account.adViewsRemaining += qty * AD_PACK_VIEWS
        mapOf(
            "message" to "+${qty * AD_PACK_VIEWS} views added",
            "ads" to adsJson(account),
            "wallet" to walletJson(me, account),
        )
    }

    route("GET", "wallet") { call ->
        val me = call.user()
        mapOf("wallet" to walletJson(me, call.state.broadcastAccount(me.id)))
    }

    route("POST", "wallet/topup") { call ->
        call.user()
        throw HttpError(402, "Payment required: the card payment was not completed.")
    }
}
