package com.qualeno.messenger.services.bookings

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualeno.messenger.stubs.addServiceBooking
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.payFromWallet
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My bookings in the services hub: the list, cancel (a paid one, one with a deposit), pay an unpaid one, add one to the calendar. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MyBookingsJobTest : BookingHistoryTestBase() {

    @Test
    fun cancelsPaysAndAddsBookingsToTheCalendar() {
        val (paid, unpaid) = synchronized(server.state) {
            server.state.creditWallet(alice, 55.0)
            server.state.addServiceBooking(alice, haircut, paid = true) to server.state.addServiceBooking(alice, beardTrim)
        }
        // A second beard trim with a deposit of 5 paid from the wallet, as the booking form's deposit leaves it.
        val deposit = synchronized(server.state) {
            server.state.payFromWallet(alice, 5.0)
            server.state.addServiceBooking(alice, beardTrim).also {
                it.fields += mapOf("payment_status" to "deposit_held", "deposit_amount" to 5.0, "balance_due" to 10.0)
            }
        }
        assertEquals(20.0, wallet(alice), 0.001)

        fromBookings {
            waitFor("Haircut")
            waitFor("Beard trim")
            waitFor("Wallet: 20.00 USD")
            assertTrue(cardShows(unpaid.uuid, "unpaid", substring = true))

            // Cancel the paid haircut: the hold goes back to the wallet.
            tap(cardButton(paid.uuid, "Cancel"))
            waitServer { booking(paid.uuid).fields["status"] == "cancelled" }
            compose.waitUntil(10_000) { cardShows(paid.uuid, "Cancelled", substring = true) && shown("Wallet: 50.00 USD") }
            assertEquals("refunded", booking(paid.uuid).fields["payment_status"])
            assertEquals(50.0, wallet(alice), 0.001)

            // Cancel the beard trim with the deposit: the deposit goes back to the wallet too.
            assertTrue(cardShows(deposit.uuid, "deposit_held", substring = true) && cardShows(deposit.uuid, "Balance due: 10.00 USD"))
            tap(cardButton(deposit.uuid, "Cancel"))
            waitServer { booking(deposit.uuid).fields["status"] == "cancelled" }
            compose.waitUntil(10_000) { cardShows(deposit.uuid, "refunded", substring = true) && shown("Wallet: 55.00 USD") }
            assertEquals(55.0, wallet(alice), 0.001)

            // Pay the beard trim from the wallet.
            tap(cardButton(unpaid.uuid, "Pay now"))
            waitServer { booking(unpaid.uuid).fields["payment_status"] == "held" }
            compose.waitUntil(10_000) { shown("Wallet: 40.00 USD") && !cardShows(unpaid.uuid, "Pay now") }
            assertEquals(40.0, wallet(alice), 0.001)

            // Add it to the calendar: its calendar file goes to the system.
            tap(cardButton(unpaid.uuid, "Add to calendar"))
            val started = generateSequence { shadowOf(app).nextStartedActivity }.first { it.type == "text/calendar" }
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals("text/calendar", started.type)
            val url = started.data.toString()
            assertTrue(url, url.startsWith(server.baseUrl.replace("localhost", "127.0.0.1")) || url.startsWith(server.baseUrl))
            val ics = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
            assertTrue(ics, ics.contains("BEGIN:VEVENT") && ics.contains("UID:${unpaid.uuid}@qualeno"))
            assertTrue(ics, ics.contains("SUMMARY:Beard trim") && ics.contains("DTSTART:20300115T100000Z"))
        }
    }
}
