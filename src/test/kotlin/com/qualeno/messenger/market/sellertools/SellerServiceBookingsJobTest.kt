package com.qualeno.messenger.market.sellertools

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import com.qualeno.messenger.stubs.addServiceBooking
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Catalogue → My shop → Bookings): Alice, who sells two
 * services, confirms, starts and completes Carol's paid booking (after once backing out of the
 * completion's confirmation), which releases the wallet hold to her, and cancels Carol's other booking.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class SellerServiceBookingsJobTest : SellerToolsTestBase() {

    @Test
    fun confirmsStartsCompletesAndCancelsBookings() {
        val cleaning = item(alice, "Home cleaning", 40.0, type = "service")
        val windows = item(alice, "Window cleaning", 25.0, type = "service")
        val paid = synchronized(server.state) {
            server.state.creditWallet(carol, 100.0)
            server.state.addServiceBooking(carol, cleaning, paid = true)
        }
        val other = synchronized(server.state) { server.state.addServiceBooking(carol, windows) }
        val inDialog = hasAnyAncestor(isDialog())

        fromMeTab {
            openMyShop("Bookings")
            tap("Bookings")
            waitFor("Window cleaning")
            waitFor("Home cleaning")

            // The first card is the paid booking: confirm, start, complete.
            tap("Confirm", 0)
            waitServer { booking(paid.uuid).fields["status"] == "confirmed" }
            // The reloaded list (Start job shows) keeps the confirmation's message.
            waitFor("Start job")
            waitFor("Confirmed · ${booking(paid.uuid).fields["booking_number"]}")
            tap("Start job")
            waitServer { booking(paid.uuid).fields["status"] == "in_progress" }
            tap("Complete")
            waitFor("Complete booking?")
            // Backing out of the confirmation changes nothing.
            tap(hasText("Back") and hasClickAction() and inDialog)
            waitGone("Complete booking?")
            assertEquals("in_progress", booking(paid.uuid).fields["status"])
            tap("Complete")
            waitFor("Complete booking?")
            tap(hasText("Confirm") and hasClickAction() and inDialog)
            waitServer { booking(paid.uuid).fields["status"] == "completed" }
            waitGone("Complete booking?")
            // The reloaded list no longer holds the completed booking among the active ones.
            waitGone("Home cleaning")

            tap("Cancel")
            waitFor("Cancel booking?")
            tap(hasText("Confirm") and hasClickAction() and inDialog)
            waitServer { booking(other.uuid).fields["status"] == "cancelled" }
            waitGone("Cancel booking?")

            // Neither is active any more; Done shows the completed one.
            waitFor("No bookings in this filter.")
            tap("Done")
            waitFor("Home cleaning")
        }
        assertEquals("released", booking(paid.uuid).fields["payment_status"])
        assertEquals(40.0, wallet(alice), 0.001)
        assertEquals(60.0, wallet(carol), 0.001)
    }
}
