/*
 * STAND-IN for the app's backend: the seller tools, affiliates and referrals.
 * GET services/bookings (`role` seller: the bookings of the caller's business; else the caller's own as
 * a customer; `per_page`/`page`), POST services/bookings/{uuid}/confirm, en-route, start, complete,
 * cancel, no-show, dispute (each moves the booking along the provider's transition table, 422 for a
 * step the status does not allow; the provider confirms, starts and completes; either party cancels or
 * disputes; a completed booking releases its wallet hold to the provider, a cancelled or no-show one
 * refunds it to the customer); the seller's service gallery: PATCH services/me/gallery (the whole
 * ordered list, index 0 the cover, only entries already in it, at most 12), POST
 * services/me/gallery/upload (part `image`) and upload-video (part `video`), kept in memory and served
 * by media/files/{id}, 422 once 12 are there; only a freelancer or company profile may edit.
 * GET affiliates/mine, POST affiliates (a commission code for a published catalog item, one per item),
 * GET referrals/mine (the users who joined with the caller's code; the code itself is MeEndpoints').
 * Bookings are made by customers in the Services hub (a later area): tests seed them with
 * [addServiceBooking], which pays from the customer's wallet into a hold; referrals with [addReferral].
 * A booking's held deposit ("deposit_held", ServicesBookingEndpoints') is refunded when it is cancelled.
 * The gallery lives in the business's fields ("gallery"); the rest here.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

class SellerTools {
    /** A service booking of [itemUuid] by [customerId]; [fields] as ServiceBookingDto reads them. */
    class Booking(val uuid: String, val itemUuid: String, val customerId: Long, val fields: MutableMap<String, Any?> = linkedMapOf())

    /** A catalog affiliate code of [userId] for [itemUuid]. */
    class Affiliate(val code: String, val userId: Long, val itemUuid: String, val commissionPercent: Double)

    /** [referredId] joined with [referrerId]'s code. */
    class Referral(val uuid: String, val referrerId: Long, val referredId: Long, val type: String, val createdAt: String)

    val bookings = mutableListOf<Booking>()
    val affiliates = mutableListOf<Affiliate>()
    val referrals = mutableListOf<Referral>()
    var bookingNumber = 5000
}

fun StandInState.sellerTools(): SellerTools = areaState.getOrPut("seller_tools") { SellerTools() } as SellerTools

/** The provider's transition table: status -> the statuses it may move to. */
private val BOOKING_NEXT = mapOf(
    "requested" to listOf("confirmed", "cancelled"),
    "confirmed" to listOf("provider_en_route", "in_progress", "cancelled", "no_show"),
    "provider_en_route" to listOf("in_progress", "cancelled", "no_show"),
    "in_progress" to listOf("completed", "cancelled", "disputed"),
    "completed" to listOf("disputed"),
)

private val STATUS_LABELS = mapOf(
    "requested" to "Requested", "confirmed" to "Confirmed", "provider_en_route" to "Provider en route",
    "in_progress" to "In progress", "completed" to "Completed", "cancelled" to "Cancelled",
    "disputed" to "Disputed", "no_show" to "No-show",
)

/** The action of each booking endpoint: the status it moves to, and whether the customer may take it too. */
private val BOOKING_ACTIONS = mapOf(
    "confirm" to ("confirmed" to false),
    "en-route" to ("provider_en_route" to false),
    "start" to ("in_progress" to false),
    "complete" to ("completed" to false),
    "no-show" to ("no_show" to false),
    "cancel" to ("cancelled" to true),
    "dispute" to ("disputed" to true),
)

/**
 * A booking of the service [item] by [customer] at [startsAt], "requested"; when [paid], its price is
 * taken from the customer's wallet (402 when short) and held until it completes or is called off.
 */
fun StandInState.addServiceBooking(customer: User, item: Commerce.Item, startsAt: String = "2030-01-15T10:00:00Z", paid: Boolean = false): SellerTools.Booking = synchronized(this) {
    val price = ((item.fields["sale_price"] ?: item.fields["price"]) as? Number)?.toDouble() ?: 0.0
    if (paid) payFromWallet(customer, price)
    SellerTools.Booking(uuid(), item.uuid, customer.id).also {
        it.fields += mapOf(
            "status" to "requested", "starts_at" to startsAt, "duration_minutes" to 60,
            "booking_number" to "BK-" + sellerTools().let { t -> ++t.bookingNumber }, "amount" to price,
            "currency" to (item.fields["currency"] ?: WALLET_CURRENCY),
            "payment_status" to if (paid) "held" else "unpaid",
        )
        sellerTools().bookings += it
    }
}

/** [referred] joined with [referrer]'s referral code. */
fun StandInState.addReferral(referrer: User, referred: User, type: String = "signup"): SellerTools.Referral = synchronized(this) {
    SellerTools.Referral(uuid(), referrer.id, referred.id, type, now()).also { sellerTools().referrals += it }
}

private fun StandInState.bookingJson(b: SellerTools.Booking): Map<String, Any?> {
    val item = commerce().item(b.itemUuid)
    val status = b.fields["status"] as String
    return b.fields + mapOf(
        "uuid" to b.uuid,
        "title" to item.fields["title"],
        "service_title" to item.fields["title"],
        "status_label" to STATUS_LABELS[status],
        "next_statuses" to BOOKING_NEXT[status].orEmpty(),
    )
}

private fun StandInState.providerOf(b: SellerTools.Booking): Long = commerce().business(commerce().item(b.itemUuid).businessUuid).ownerId

/** The caller's business, when it may edit its gallery (freelancer or company). */
private fun StandInState.galleryBusiness(me: User): Commerce.Business {
    val business = commerce().businessOf(me.id) ?: throw HttpError(404, "No seller profile. Create one in My Shop.")
    val type = (business.fields["profile_type"] as? String)?.trim()?.lowercase()
    if (type != "freelancer" && type != "company") throw HttpError(403, "Shop gallery is for freelancer or company profiles.")
    return business
}

@Suppress("UNCHECKED_CAST")
private fun Commerce.Business.gallery(): List<String> = (fields["gallery"] as? List<String>).orEmpty()

private const val GALLERY_MAX = 12
private const val GALLERY_HONESTY = "Shop gallery stored on QualeNo · max 12 · first item is the public cover."

private fun galleryJson(business: Commerce.Business, message: String?, url: String? = null): Map<String, Any?> =
    mapOf("gallery" to business.gallery(), "honesty" to GALLERY_HONESTY, "url" to url, "message" to message)

private fun StandInServer.Call.uploadToGallery(part: String, label: String): Map<String, Any?> {
    val me = user()
    val business = state.galleryBusiness(me)
    val file = files.firstOrNull { it.name == part } ?: throw HttpError(422, "The $part field is required.")
    if (file.bytes.size == 0) throw HttpError(422, "The $part failed to upload.")
    if (business.gallery().size >= GALLERY_MAX) throw HttpError(422, "Gallery full (12/12) — delete one first.")
    val id = state.uuid()
    state.mediaFiles().files[id] = file
    val url = server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/$id"
    business.fields["gallery"] = business.gallery() + url
    return galleryJson(business, "$label added to gallery", url)
}

private fun StandInState.affiliateJson(a: SellerTools.Affiliate): Map<String, Any?> {
    val item = commerce().item(a.itemUuid)
    return mapOf(
        "code" to a.code,
        "commission_percent" to a.commissionPercent,
        "orders_count" to commerce().orders.count { it.fields["affiliate_code"] == a.code },
        "share_text" to "${item.fields["title"]} on QualeNo Market — affiliate code ${a.code}",
        "catalog" to itemJson(item),
    )
}

fun StandInServer.sellerToolsEndpoints() {
    route("GET", "services/bookings") { call ->
        val me = call.user()
        val st = call.state
        val mine = st.sellerTools().bookings.filter {
            if (call.query("role") == "seller") st.providerOf(it) == me.id else it.customerId == me.id
        }
        val perPage = call.query("per_page")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        mapOf(
            "bookings" to mine.drop((page - 1) * perPage).take(perPage).map { st.bookingJson(it) },
            "empty_hint" to if (mine.isEmpty()) "No service bookings yet — customers book from Services hub." else null,
        )
    }

    BOOKING_ACTIONS.forEach { (action, target) ->
        route("POST", "services/bookings/{uuid}/$action") { call ->
            val me = call.user()
            val st = call.state
            val b = st.sellerTools().bookings.firstOrNull { it.uuid == call.groups[0] } ?: throw HttpError(404, "Booking not found.")
            val provider = st.providerOf(b)
            val (status, customerMay) = target
            if (me.id != provider && !(customerMay && me.id == b.customerId)) throw HttpError(403, "This booking is not yours.")
            val current = b.fields["status"] as String
            if (status !in BOOKING_NEXT[current].orEmpty()) {
                throw HttpError(422, "A ${STATUS_LABELS[current] ?: current} booking cannot be ${STATUS_LABELS[status]?.lowercase()}.")
            }
            b.fields["status"] = status
            b.fields["${status}_at"] = st.now()
            call.str("reason")?.takeIf { it.isNotBlank() }?.let { b.fields["reason"] = it }
            // The wallet hold goes to the provider on completion, back to the customer when called off.
            if (b.fields["payment_status"] == "held") {
                val amount = (b.fields["amount"] as Number).toDouble()
                when (status) {
                    "completed" -> { st.broadcastAccount(provider).walletBalance += amount; b.fields["payment_status"] = "released" }
                    "cancelled", "no_show" -> { st.broadcastAccount(b.customerId).walletBalance += amount; b.fields["payment_status"] = "refunded" }
                }
            }
            // A held deposit goes back to the customer when the booking is cancelled.
            if (b.fields["payment_status"] == "deposit_held" && status == "cancelled") {
                st.broadcastAccount(b.customerId).walletBalance += (b.fields["deposit_amount"] as Number).toDouble()
                b.fields["payment_status"] = "refunded"
            }
            mapOf("booking" to st.bookingJson(b), "message" to "Booking ${STATUS_LABELS[status]?.lowercase()}")
        }
    }

    route("PATCH", "services/me/gallery") { call ->
        val business = call.state.galleryBusiness(call.user())
        val next = call.body.getAsJsonArray("gallery")?.map { it.asString } ?: throw HttpError(422, "The gallery field is required.")
        if (next.size > GALLERY_MAX) throw HttpError(422, "The gallery may not have more than 12 items.")
        val current = business.gallery()
        if (next.any { it !in current } || next.toSet().size != next.size) throw HttpError(422, "The gallery may only reorder or remove its own items.")
        business.fields["gallery"] = next
        galleryJson(business, message = null)
    }

    route("POST", "services/me/gallery/upload") { call -> call.uploadToGallery("image", "Photo") }

    route("POST", "services/me/gallery/upload-video") { call -> call.uploadToGallery("video", "Video") }

    route("GET", "affiliates/mine") { call ->
        val me = call.user()
        mapOf("affiliates" to call.state.sellerTools().affiliates.filter { it.userId == me.id }.map { call.state.affiliateJson(it) })
    }

    route("POST", "affiliates") { call ->
        val me = call.user()
        val st = call.state
        val uuid = call.str("catalog_uuid")?.trim().orEmpty()
        if (uuid.isEmpty()) throw HttpError(422, "The catalog uuid field is required.")
        val item = st.commerce().items.firstOrNull { it.uuid == uuid && it.fields["status"] == "published" }
            ?: throw HttpError(404, "Catalog item not found.")
        val existing = st.sellerTools().affiliates.firstOrNull { it.userId == me.id && it.itemUuid == item.uuid }
        val affiliate = existing ?: SellerTools.Affiliate(
            "AF" + st.uuid().replace("-", "").take(6).uppercase(), me.id, item.uuid,
            (item.fields["affiliate_commission_percent"] as? Number)?.toDouble() ?: 5.0,
        ).also { st.sellerTools().affiliates += it }
        mapOf(
            "affiliate" to st.affiliateJson(affiliate),
            "message" to if (existing != null) "You already have an affiliate link for this item" else "Affiliate link created",
        )
    }

    route("GET", "referrals/mine") { call ->
        val me = call.user()
        val st = call.state
        mapOf(
            "referrals" to st.sellerTools().referrals.filter { it.referrerId == me.id }.map { referralJson(it, st.userById(it.referredId)) },
        )
    }
}

/** A referral as the referrals endpoints send it, with the user it brought in. */
internal fun referralJson(r: SellerTools.Referral, u: User?) = mapOf(
    "uuid" to r.uuid, "type" to r.type, "status" to "joined", "created_at" to r.createdAt,
    "referred" to mapOf("name" to u?.name, "email" to u?.email, "username" to u?.username, "username_display" to u?.username?.let { "@$it" }),
)
