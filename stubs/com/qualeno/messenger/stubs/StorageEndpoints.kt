/*
 * STAND-IN for the cloud storage endpoints of the app's backend (MessengerApi.cloudStorage, buyCloudStorage):
 * a user's quota is the free tier plus the packs bought; usage is the size of the media files the user has
 * sent (MediaSendEndpoints' stored uploads). A pack is paid from the wallet (BroadcastEndpoints' account);
 * with too little in it the purchase is refused (402). Money reaches a wallet only through a test's own
 * creditWallet, so no quota is granted otherwise.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** A storage pack on sale. */
class CloudPack(val sku: String, val label: String, val bytes: Long, val price: Double)

/** Bytes bought per user. */
class CloudStorageArea {
    val purchasedBytes = linkedMapOf<Long, Long>()
}

const val CLOUD_GB = 1024L * 1024L * 1024L
const val CLOUD_FREE_BYTES = 5L * CLOUD_GB

val CLOUD_PACKS = listOf(
    CloudPack("cloud_50gb", "50 GB", 50L * CLOUD_GB, 1.99),
    CloudPack("cloud_200gb", "200 GB", 200L * CLOUD_GB, 4.99),
)

fun StandInState.cloudStorage(): CloudStorageArea =
    areaState.getOrPut("cloud_storage") { CloudStorageArea() } as CloudStorageArea

/** Bytes [user] has bought so far. */
fun StandInState.cloudPurchasedBytes(user: User): Long = synchronized(this) { cloudStorage().purchasedBytes[user.id] ?: 0L }

/** Bytes of the media files [user] has sent. */
fun StandInState.cloudUsedBytes(user: User): Long = synchronized(this) {
    val files = mediaFiles().files
    messages.filter { it.senderId == user.id }
        .mapNotNull { m -> (m.extra["media_file"] as? String)?.let { files[it]?.bytes?.size?.toLong() } }
        .sum()
}

private fun StandInState.cloudJson(user: User): Map<String, Any?> {
    val purchased = cloudPurchasedBytes(user)
    val quota = CLOUD_FREE_BYTES + purchased
    val used = cloudUsedBytes(user)
    val balance = broadcastAccount(user.id).walletBalance
    return mapOf(
        "used_bytes" to used,
        "quota_bytes" to quota,
        "free_bytes" to CLOUD_FREE_BYTES,
        "purchased_bytes" to purchased,
        "remaining_bytes" to (quota - used).coerceAtLeast(0L),
        "percent_used" to used * 100.0 / quota,
        "enforce" to true,
        "plans" to CLOUD_PACKS.map {
            mapOf(
                "sku" to it.sku,
                "label" to it.label,
                "bytes" to it.bytes,
                "gb" to (it.bytes / CLOUD_GB).toInt(),
                "price" to it.price,
                "currency" to WALLET_CURRENCY,
                "buy_ready" to true,
                "note" to if (balance >= it.price) "Paid from your wallet" else "Top up your wallet to buy",
            )
        },
        "wallet" to mapOf("available_balance" to balance, "currency" to WALLET_CURRENCY),
        "honesty" to "Media you send counts toward your cloud quota. Lock folder cloud is billed separately.",
        "separate_from_lock_folder" to true,
    )
}

fun StandInServer.storageEndpoints() {
    route("GET", "storage/cloud") { call ->
        val me = call.user()
        mapOf("storage" to call.state.cloudJson(me))
    }
    route("POST", "storage/cloud/buy") { call ->
        val me = call.user()
        val sku = call.str("sku")
        val pack = CLOUD_PACKS.firstOrNull { it.sku == sku } ?: throw HttpError(422, "Unknown storage pack.")
        val qty = call.body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt ?: 1
        if (qty !in 1..10) throw HttpError(422, "The quantity must be between 1 and 10.")
        val account = call.state.broadcastAccount(me.id)
        val cost = pack.price * qty
        if (account.walletBalance < cost) throw HttpError(402, "Insufficient wallet balance. Top up your wallet first.")
        account.walletBalance -= cost
        val area = call.state.cloudStorage()
        area.purchasedBytes[me.id] = (area.purchasedBytes[me.id] ?: 0L) + pack.bytes * qty
        mapOf("storage" to call.state.cloudJson(me), "message" to "Added ${pack.label} of cloud storage")
    }
}
