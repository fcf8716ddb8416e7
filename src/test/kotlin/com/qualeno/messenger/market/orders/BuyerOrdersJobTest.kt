package com.qualeno.messenger.market.orders

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.setAppFlag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Orders → My orders): Alice has three orders from Bob's shop,
 * one paid, one accepted and one shipped. She cancels the paid one (refunded to her wallet), opens a
 * dispute on the accepted one (after once sending it with no reason), and releases the shipped one
 * (Bob is paid). The dispute dialog has a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class BuyerOrdersJobTest : OrdersTestBase() {

    @Test
    fun cancelsDisputesAndReleasesOrders() {
        synchronized(server.state) { server.state.setAppFlag("me.orders", true) }
        val oil = buy(alice, item(bob, "Olive oil", 12.0))
        val dates = buy(alice, item(bob, "Dates box", 8.0))
        val honey = buy(alice, item(bob, "Honey jar", 5.0))
        runBlocking {
            commerceOf(bob).acceptOrder(dates)
            commerceOf(bob).shipOrder(honey, "DHL", "TRK1")
        }

        fromMeTab {
            openMeRow("Orders")
            waitFor("My orders")
            waitFor("Olive oil")
            waitFor("Dates box")
            waitFor("Honey jar")
            waitFor("DHL · Track: TRK1")

            // Only the paid order may still be cancelled by the buyer.
            tap("Cancel")
            waitFor("Cancel order?")
            tap("Confirm cancel")
            waitServer { status(oil) == "cancelled" }
            waitFor("Cancelled — refunded if applicable")

            // Newest first: Honey jar, then Dates box. A dispute with no reason is refused.
            tap("Dispute", 1)
            waitFor("Open a dispute")
            tap("Open dispute")
            waitFor("Say what went wrong: a reason is required to open a dispute.")
            assertEquals("accepted", status(dates))
            type(hasSetTextAction() and hasText("Reason"), "Box arrived crushed")
            tap("Open dispute")
            waitServer { status(dates) == "disputed" }
            waitGone("Open a dispute")
            waitFor("Dispute opened — under review")

            tap("Release")
            waitFor("Release payment?")
            tap("Confirm release")
            waitServer { status(honey) == "completed" }
            waitFor("Completed — done")
        }
        assertEquals(12.0, wallet(alice), 0.001)
        assertEquals(5.0, wallet(bob), 0.001)
        assertEquals("Box arrived crushed", (order(dates).fields["dispute"] as Map<*, *>)["reason"])
        assertEquals("released", (order(honey).fields["escrow"] as Map<*, *>)["status"])
        assertEquals("refunded", (order(oil).fields["escrow"] as Map<*, *>)["status"])
    }
}
