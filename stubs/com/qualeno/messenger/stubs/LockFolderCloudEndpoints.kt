/*
 * STAND-IN for the lock folder's cloud (MessengerApi.lockFolderCloud, lockFolderCloudFiles, uploadLockFolderCloud,
 * deleteLockFolderCloudFile, buyLockFolderCloud): GET lock-folder/cloud (the caller's quota: bytes bought and
 * used, the wallet, the packs on sale and the first-purchase coupon), GET lock-folder/cloud/files, POST
 * lock-folder/cloud/files (multipart `file` + `name`; 422 when the file does not fit the space bought),
 * DELETE lock-folder/cloud/files/{uuid}, POST lock-folder/cloud/buy (`sku`, `quantity` 1..10, optional
 * `coupon`): a purchase is paid from the wallet (BroadcastEndpoints' account) and refused with 402 when it
 * holds too little; money reaches a wallet only through a test's own creditWallet. The coupon takes its
 * percent off one purchase, once per user.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** A lock-folder cloud pack on sale: [gb] per unit at [price]. */
class LockFolderCloudPack(val sku: String, val label: String, val gb: Int, val price: Double)

class LockFolderCloudArea {
    /** One stored cloud file of [userId]. */
    class CloudFile(val uuid: String, val userId: Long, val name: String, val kind: String, val bytes: ByteArray)

    val purchasedBytes = linkedMapOf<Long, Long>()
    val files = mutableListOf<CloudFile>()
    val couponUsed = mutableSetOf<Long>()

    fun filesOf(userId: Long) = files.filter { it.userId == userId }
    fun usedBytes(userId: Long) = filesOf(userId).sumOf { it.bytes.size.toLong() }
}

val LOCK_FOLDER_CLOUD_PACKS = listOf(
    LockFolderCloudPack("gb_1", "1 GB", 1, 2.0),
    LockFolderCloudPack("gb_15", "15 GB", 15, 20.0),
)
const val LOCK_FOLDER_COUPON = "CLOUD50"
const val LOCK_FOLDER_COUPON_PERCENT = 50

fun StandInState.lockFolderCloud(): LockFolderCloudArea =
    areaState.getOrPut("lock_folder_cloud") { LockFolderCloudArea() } as LockFolderCloudArea

private fun StandInState.lockFolderCloudJson(me: User): Map<String, Any?> {
    val area = lockFolderCloud()
    val bought = area.purchasedBytes[me.id] ?: 0L
    val used = area.usedBytes(me.id)
    val eligible = me.id !in area.couponUsed
    return mapOf(
        "bytes_purchased" to bought,
        "bytes_used" to used,
        "bytes_remaining" to (bought - used).coerceAtLeast(0L),
        "gb_purchased" to bought.toDouble() / CLOUD_GB,
        "gb_used" to used.toDouble() / CLOUD_GB,
        "wallet" to mapOf("available_balance" to broadcastAccount(me.id).walletBalance, "currency" to WALLET_CURRENCY),
        "packages" to LOCK_FOLDER_CLOUD_PACKS.map {
            mapOf("sku" to it.sku, "label" to it.label, "price" to it.price, "currency" to WALLET_CURRENCY, "gb" to it.gb)
        },
        "coupon" to mapOf("eligible" to eligible, "code" to LOCK_FOLDER_COUPON, "percent" to LOCK_FOLDER_COUPON_PERCENT),
    )
}

private fun cloudFileKind(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "jpg", "jpeg", "png", "gif", "webp", "heic" -> "image"
    "mp4", "mov", "mkv", "webm", "3gp" -> "video"
    else -> "file"
}

fun StandInServer.lockFolderCloudEndpoints() {
    route("GET", "lock-folder/cloud") { call ->
        mapOf("cloud" to call.state.lockFolderCloudJson(call.user()))
    }
    route("GET", "lock-folder/cloud/files") { call ->
        val me = call.user()
        mapOf("files" to call.state.lockFolderCloud().filesOf(me.id).map {
            mapOf("uuid" to it.uuid, "name" to it.name, "kind" to it.kind, "size_bytes" to it.bytes.size.toLong())
        })
    }
    route("POST", "lock-folder/cloud/files") { call ->
        val me = call.user()
        val part = call.files.firstOrNull { it.name == "file" } ?: throw HttpError(422, "The file field is required.")
        val name = call.str("name")?.takeIf { it.isNotBlank() } ?: part.fileName.orEmpty().ifBlank { "file" }
        val area = call.state.lockFolderCloud()
        val bytes = part.bytes.toByteArray()
        if (area.usedBytes(me.id) + bytes.size > (area.purchasedBytes[me.id] ?: 0L)) {
            throw HttpError(422, "Not enough lock folder cloud space. Buy a pack first.")
        }
        area.files += LockFolderCloudArea.CloudFile(call.state.uuid(), me.id, name, cloudFileKind(name), bytes)
        mapOf("message" to "Uploaded $name", "cloud" to call.state.lockFolderCloudJson(me))
    }
    route("DELETE", "lock-folder/cloud/files/{uuid}") { call ->
        val me = call.user()
        val area = call.state.lockFolderCloud()
        val file = area.filesOf(me.id).firstOrNull { it.uuid == call.groups[0] } ?: throw HttpError(404, "File not found.")
        area.files -= file
        mapOf("message" to "Deleted ${file.name}", "cloud" to call.state.lockFolderCloudJson(me))
    }
    route("POST", "lock-folder/cloud/buy") { call ->
        val me = call.user()
        val pack = LOCK_FOLDER_CLOUD_PACKS.firstOrNull { it.sku == call.str("sku") } ?: throw HttpError(422, "Unknown pack.")
        val qty = call.body.get("quantity")?.takeUnless { it.isJsonNull }?.asInt ?: 1
        if (qty !in 1..10) throw HttpError(422, "The quantity must be between 1 and 10.")
        val area = call.state.lockFolderCloud()
        val coupon = call.str("coupon")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        var cost = pack.price * qty
        if (coupon != null) {
            if (coupon != LOCK_FOLDER_COUPON || me.id in area.couponUsed) throw HttpError(422, "This coupon is not valid for you.")
            cost = cost * (100 - LOCK_FOLDER_COUPON_PERCENT) / 100.0
        }
        call.state.payFromWallet(me, cost)
        if (coupon != null) area.couponUsed += me.id
        area.purchasedBytes[me.id] = (area.purchasedBytes[me.id] ?: 0L) + pack.gb.toLong() * qty * CLOUD_GB
        mapOf("message" to "Purchased ${pack.gb * qty} GB", "cloud" to call.state.lockFolderCloudJson(me))
    }
}
