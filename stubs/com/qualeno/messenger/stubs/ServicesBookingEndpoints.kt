/*
 * STAND-IN for the app's backend: a provider's profile and booking in the Services hub.
 * GET services/staff/{uuid}: the business (Commerce.kt) as BusinessDto reads it, with its published
 * service items as "catalogs", its "team" (a list the test sets in the business's fields), the reviews
 * of its fields and the caller's "is_favorited" (ServicesStaffEndpoints' favourites); 404 for no such one.
 * GET services/staff/{uuid}/slots (`date` yyyy-mm-dd, `duration_minutes`, `team_member_uuid`): the day's
 * times from the business's opening hours ("business_hours" days, by weekday name; 09:00-17:00 when it
 * names none; none when that day is closed or past), every `duration_minutes`, each unavailable when a
 * booking of the business (SellerTools' bookings, not cancelled) overlaps it, for that team member when
 * one is asked; with the waitlist offer, the package offer when the business has "packages", and an
 * empty hint when no time is free.
 * services/staff/{uuid}/waitlist GET (the caller's entries) and POST (`date`): the caller joins the
 * provider's waitlist for a day, once. services/staff/{uuid}/packages GET and POST: session packages are
 * not sold yet ("coming soon"); nothing is charged.
 * POST services/bookings: a booking of the business's service item `catalog_uuid` at `starts_at` (422
 * for a missing or foreign item or time, 409 when the time is taken), made as a SellerTools booking
 * ("requested"); with `pay_now` the deposit (`deposit_percent` of the price, all of it by default) is
 * paid from the caller's wallet (402 when short, and nothing is booked): the whole price is held as
 * SellerTools holds it ("held"), a part is "deposit_held" with the rest as "balance_due".
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale

class ServicesBookingArea {
    /** A waitlist entry of [userId] with [businessUuid] for [date]. */
    class WaitlistEntry(val userId: Long, val businessUuid: String, val date: String?, val createdAt: String)

    val waitlist = mutableListOf<WaitlistEntry>()
}

fun StandInState.servicesBooking(): ServicesBookingArea =
    areaState.getOrPut("services_booking") { ServicesBookingArea() } as ServicesBookingArea

private const val WAITLIST_HONESTY = "The provider sees the waitlist; you are told when a time frees up."
private const val PACKAGES_COMING_SOON = "Session packages are coming soon."
private const val PACKAGES_HONESTY = "Nothing is charged for packages yet."

private fun StandInState.serviceItems(b: Commerce.Business): List<Commerce.Item> =
    commerce().items.filter { it.businessUuid == b.uuid && it.fields["type"] == "service" && it.fields["status"] == "published" }

private fun StandInState.staffJson(b: Commerce.Business, me: User): Map<String, Any?> =
    businessJson(b) + mapOf(
        "catalogs" to serviceItems(b).map { itemJson(it) },
        "is_favorited" to isServiceFavorite(me.id, b.uuid),
    )

private fun Commerce.Item.price(): Double = ((fields["sale_price"] ?: fields["price"]) as? Number)?.toDouble() ?: 0.0

/** The opening and closing time of [b] on [date]; null when it is closed that day. */
private fun openingHours(b: Commerce.Business, date: LocalDate): Pair<LocalTime, LocalTime>? {
    val days = ((b.fields["business_hours"] as? Map<*, *>)?.get("days") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
    if (days.isEmpty()) return LocalTime.of(9, 0) to LocalTime.of(17, 0)
    val name = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    val day = days.firstOrNull { (it["day"] as? String).equals(name, true) || (it["day"] as? String).equals(name.take(3), true) }
        ?: return null
    if (day["closed"] == true) return null
    return LocalTime.parse(day["open"] as? String ?: return null) to LocalTime.parse(day["close"] as? String ?: return null)
}

/** The bookings of [b] (not called off) that overlap [start] for [minutes], of [member] when given. */
private fun StandInState.clashes(b: Commerce.Business, start: ZonedDateTime, minutes: Int, member: String?): Boolean {
    val end = start.plusMinutes(minutes.toLong())
    val items = commerce().items.filter { it.businessUuid == b.uuid }.map { it.uuid }.toSet()
    return sellerTools().bookings.any { bk ->
        if (bk.itemUuid !in items || bk.fields["status"] in setOf("cancelled", "no_show")) return@any false
        val bkMember = bk.fields["team_member_uuid"] as? String
        if (member != null && bkMember != null && bkMember != member) return@any false
        val s = runCatching { ZonedDateTime.parse(bk.fields["starts_at"] as String) }.getOrNull() ?: return@any false
        val e = s.plusMinutes(((bk.fields["duration_minutes"] as? Number)?.toLong()) ?: 60L)
        s < end && start < e
    }
}

fun StandInServer.servicesBookingEndpoints() {
    route("GET", "services/staff/{uuid}/slots") { call ->
        call.user()
        val st = call.state
        val b = st.commerce().business(call.groups[0])
        val date = call.query("date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: throw HttpError(422, "The date field must be a date (yyyy-mm-dd).")
        val minutes = call.query("duration_minutes")?.toIntOrNull()?.takeIf { it in 5..600 } ?: 60
        val member = call.query("team_member_uuid")?.takeIf { it.isNotBlank() }
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val hours = if (date < now.toLocalDate()) null else openingHours(b, date)
        val slots = mutableListOf<Map<String, Any?>>()
        if (hours != null) {
            var t = date.atTime(hours.first).atZone(ZoneOffset.UTC)
            val close = date.atTime(hours.second).atZone(ZoneOffset.UTC)
            while (!t.plusMinutes(minutes.toLong()).isAfter(close)) {
                val free = t.isAfter(now) && !st.clashes(b, t, minutes, member)
                slots += mapOf(
                    "uuid" to "${b.uuid}-${t.toInstant()}",
                    "starts_at" to t.toInstant().toString(),
                    "duration_minutes" to minutes,
                    "available" to free,
                )
                t = t.plusMinutes(minutes.toLong())
            }
        }
        val anyFree = slots.any { it["available"] == true }
        mapOf(
            "slots" to slots,
            "waitlist" to mapOf("cta" to "Join waitlist", "honesty" to WAITLIST_HONESTY),
            "packages" to (b.fields["packages"] as? List<*>)?.takeIf { it.isNotEmpty() }?.let {
                mapOf("cta" to "Session packages", "coming_soon" to PACKAGES_COMING_SOON, "honesty" to PACKAGES_HONESTY)
            },
            "empty_hint" to if (anyFree) null else "No free times on $date",
        )
    }

    route("GET", "services/staff/{uuid}/waitlist") { call ->
        val me = call.user()
        val b = call.state.commerce().business(call.groups[0])
        val mine = call.state.servicesBooking().waitlist.filter { it.userId == me.id && it.businessUuid == b.uuid }
        mapOf(
            "cta" to "Join waitlist",
            "honesty" to WAITLIST_HONESTY,
            "message" to if (mine.isEmpty()) null else "On the waitlist for ${mine.joinToString { it.date ?: "any day" }}",
        )
    }

    route("POST", "services/staff/{uuid}/waitlist") { call ->
        val me = call.user()
        val st = call.state
        val b = st.commerce().business(call.groups[0])
        val date = call.str("date")?.takeIf { it.isNotBlank() }
        date?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw HttpError(422, "The date field must be a date (yyyy-mm-dd).") }
        val list = st.servicesBooking().waitlist
        val message = if (list.any { it.userId == me.id && it.businessUuid == b.uuid && it.date == date }) {
            "You are already on the waitlist for ${date ?: "any day"}."
        } else {
            list += ServicesBookingArea.WaitlistEntry(me.id, b.uuid, date, st.now())
            "You're on the waitlist of ${b.fields["display_name"]} for ${date ?: "any day"}."
        }
        mapOf("cta" to "Join waitlist", "honesty" to WAITLIST_HONESTY, "message" to message)
    }

    route("GET", "services/staff/{uuid}/packages") { call ->
        call.user()
        call.state.commerce().business(call.groups[0])
        mapOf("cta" to "Session packages", "coming_soon" to PACKAGES_COMING_SOON, "honesty" to PACKAGES_HONESTY)
    }

    route("POST", "services/staff/{uuid}/packages") { call ->
        call.user()
        call.state.commerce().business(call.groups[0])
        mapOf(
            "cta" to "Session packages", "coming_soon" to PACKAGES_COMING_SOON, "honesty" to PACKAGES_HONESTY,
            "message" to PACKAGES_COMING_SOON,
        )
    }

    route("GET", "services/staff/{uuid}") { call ->
        val me = call.user()
        val st = call.state
        mapOf("staff" to st.staffJson(st.commerce().business(call.groups[0]), me))
    }

    route("POST", "services/bookings") { call ->
        val me = call.user()
        val st = call.state
        val b = st.commerce().business(call.str("business_uuid") ?: throw HttpError(422, "The business uuid field is required."))
        val item = call.str("catalog_uuid")?.let { u -> st.serviceItems(b).firstOrNull { it.uuid == u } }
            ?: throw HttpError(422, "Pick one of this provider's services.")
        val start = call.str("starts_at")?.let { runCatching { ZonedDateTime.parse(it) }.getOrNull() }
            ?: throw HttpError(422, "The starts at field must be a date and time.")
        val minutes = call.body.get("duration_minutes")?.takeUnless { it.isJsonNull }?.asInt
            ?: (item.fields["duration_minutes"] as? Number)?.toInt() ?: 60
        val member = call.str("team_member_uuid")?.takeIf { it.isNotBlank() }
        if (!start.isAfter(ZonedDateTime.now(ZoneOffset.UTC))) throw HttpError(422, "That time has passed.")
        if (st.clashes(b, start, minutes, member)) throw HttpError(409, "That time was just taken. Pick another.")
        val price = item.price()
        val payNow = call.body.get("pay_now")?.takeUnless { it.isJsonNull }?.asBoolean == true
        val percent = (call.body.get("deposit_percent")?.takeUnless { it.isJsonNull }?.asInt ?: 100).coerceIn(1, 100)
        val deposit = if (payNow) Math.round(price * percent) / 100.0 else 0.0
        val full = payNow && deposit >= price
        if (payNow && !full) st.payFromWallet(me, deposit)
        val booking = st.addServiceBooking(me, item, start.toInstant().toString(), paid = full)
        booking.fields += mapOf(
            "duration_minutes" to minutes,
            "ends_at" to start.plusMinutes(minutes.toLong()).toInstant().toString(),
            "team_member_uuid" to member,
            "city" to (call.str("city") ?: b.fields["city"]),
            "area" to (call.str("area") ?: b.fields["area"]),
            "deposit_percent" to if (payNow) percent else null,
            "deposit_amount" to deposit,
            "balance_due" to price - deposit,
            "payment_status" to when {
                full -> "held"
                payNow -> "deposit_held"
                else -> "unpaid"
            },
        )
        mapOf(
            "booking" to booking.fields + mapOf(
                "uuid" to booking.uuid,
                "title" to item.fields["title"],
                "service_title" to item.fields["title"],
                "status_label" to "Requested",
                "next_statuses" to listOf("confirmed", "cancelled"),
            ),
            "message" to "Booked ${item.fields["title"]} · ${booking.fields["booking_number"]}",
        )
    }
}
