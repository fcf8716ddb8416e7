/*
 * STAND-IN for the app's backend: what the Services hub's "My bookings" calls beyond SellerToolsEndpoints'
 * GET services/bookings and its transitions.
 * POST services/bookings/{uuid}/pay: the customer pays an unpaid booking (SellerTools' bookings) from the
 * wallet: what is due ("balance_due", else the price) is taken (402 when the balance is short, and nothing
 * changes) and held as SellerTools holds it ("held", released to the provider on completion, refunded
 * when called off); 403 for another's booking, 422 when it is not unpaid or was called off.
 * GET services/bookings/{uuid}/calendar.ics: the booking as an iCalendar event (start, end from its
 * duration, service title and booking number, area and city), the file the app hands to the system's
 * calendar; by the booking's uuid, without a token, as a calendar app fetches it; 404 for no such one.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import okhttp3.mockwebserver.MockResponse

private val ICS_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)

private fun StandInState.historyBooking(uuid: String): SellerTools.Booking =
    sellerTools().bookings.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Booking not found.")

private fun icsText(value: Any?): String =
    value?.toString().orEmpty().replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")

fun StandInServer.servicesBookingHistoryEndpoints() {
    route("POST", "services/bookings/{uuid}/pay") { call ->
        val me = call.user()
        val st = call.state
        val b = st.historyBooking(call.groups[0])
        if (b.customerId != me.id) throw HttpError(403, "This booking is not yours.")
        val status = b.fields["status"] as? String
        if (status == "cancelled" || status == "no_show") throw HttpError(422, "A cancelled booking cannot be paid.")
        if (b.fields["payment_status"] != "unpaid") throw HttpError(422, "This booking is already paid.")
        val due = (b.fields["balance_due"] as? Number)?.toDouble()?.takeIf { it > 0 } ?: (b.fields["amount"] as? Number)?.toDouble() ?: 0.0
        st.payFromWallet(me, due)
        b.fields["payment_status"] = "held"
        b.fields["balance_due"] = 0.0
        b.fields["paid_at"] = st.now()
        val item = st.commerce().item(b.itemUuid)
        mapOf(
            "booking" to b.fields + mapOf("uuid" to b.uuid, "title" to item.fields["title"], "service_title" to item.fields["title"]),
            "message" to "Paid %.2f %s for ${item.fields["title"]} · ${b.fields["booking_number"]}".format(due, b.fields["currency"] ?: WALLET_CURRENCY),
        )
    }

    route("GET", "services/bookings/{uuid}/calendar.ics") { call ->
        val st = call.state
        val b = st.historyBooking(call.groups[0])
        val item = st.commerce().item(b.itemUuid)
        val start = Instant.parse(b.fields["starts_at"] as String)
        val minutes = (b.fields["duration_minutes"] as? Number)?.toLong() ?: 60L
        val where = listOfNotNull(b.fields["area"], b.fields["city"]).joinToString(", ")
        val lines = listOf(
            "BEGIN:VCALENDAR",
            "VERSION:2.0",
            "PRODID:-//QualeNo//Services stand-in//EN",
            "BEGIN:VEVENT",
            "UID:${b.uuid}@qualeno",
            "DTSTAMP:${ICS_TIME.format(Instant.now())}",
            "DTSTART:${ICS_TIME.format(start)}",
            "DTEND:${ICS_TIME.format(start.plusSeconds(minutes * 60))}",
            "SUMMARY:${icsText(item.fields["title"])} · ${icsText(b.fields["booking_number"])}",
            "LOCATION:${icsText(where)}",
            "STATUS:${if (b.fields["status"] == "cancelled") "CANCELLED" else "CONFIRMED"}",
            "END:VEVENT",
            "END:VCALENDAR",
        )
        MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "text/calendar; charset=utf-8")
            .setBody(lines.joinToString("\r\n", postfix = "\r\n"))
    }
}
