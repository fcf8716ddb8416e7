package com.qualeno.messenger.services.bookings

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualeno.messenger.stubs.addServiceBooking
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules "My bookings" rests on: a short wallet pays nothing; an empty history says so. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MyBookingsRulesTest : BookingHistoryTestBase() {

    @Test
    fun shortWalletLeavesTheBookingUnpaid() {
        val unpaid = synchronized(server.state) {
            // The 10 credited here is below the haircut's price of 30 from the shared setup, so
            // paying must be refused and the balance must stay at 10.
            server.state.creditWallet(alice, 10.0)
            server.state.addServiceBooking(alice, haircut)
        }
        fromBookings {
            waitFor("Haircut")
            tap(cardButton(unpaid.uuid, "Pay now"))
            waitFor("Insufficient wallet balance", substring = true)
            assertEquals("unpaid", booking(unpaid.uuid).fields["payment_status"])
            assertEquals(10.0, wallet(alice), 0.001)
            assertTrue(cardShows(unpaid.uuid, "Pay now"))
        }
    }

    @Test
    fun emptyHistoryShowsTheHint() {
        fromBookings {
            waitFor("No service bookings yet", substring = true)
            // With no booking cards, neither card action may appear anywhere.
            assertTrue(!shown("Cancel") && !shown("Pay now"))
        }
    }
}
