package com.qualeno.messenger.market.orders

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Catalogue → My shop → Orders): Bob and Carol ordered from
 * Alice's shop. Alice accepts Bob's lamp, opens the ship form on the wrong order and closes it
 * (nothing is sent), ships the lamp with carrier and tracking, marks it delivered, and cancels Carol's
 * rug (refunded to Carol's wallet). The ship form has text fields, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class SellerOrdersJobTest : OrdersTestBase() {

    @Test
    fun acceptsShipsDeliversAndCancelsOrders() {
        val lamp = buy(bob, item(alice, "Desk lamp", 20.0))
        val rug = buy(carol, item(alice, "Wool rug", 40.0))

        fromMeTab {
            openShopAction("Orders")
            waitFor("Seller orders")
            waitFor("Buyer: Bob")
            waitFor("Buyer: Carol")

            // Newest first: Wool rug, then Desk lamp.
            tap("Accept", 1)
            waitServer { status(lamp) == "accepted" }
            waitFor("Order accepted.")

            // The ship form opened on the rug and closed: nothing is shipped.
            tap("Ship (honesty)", 0)
            waitFor("Ship order")
            tap("Close")
            waitGone("Ship order")
            assertEquals("paid", status(rug))

            tap("Ship (honesty)", 1)
            waitFor("Ship order")
            type(hasSetTextAction() and hasText("Carrier"), "Aramex")
            type(hasSetTextAction() and hasText("Tracking number"), "AX123")
            tap("Mark shipped")
            waitServer { status(lamp) == "shipped" }
            waitGone("Ship order")
            waitFor("Aramex · Track: AX123")

            tap("Mark delivered")
            waitServer { status(lamp) == "delivered" }
            waitFor("Marked delivered.")

            tap("Cancel")
            waitFor("Cancel order?")
            tap("Confirm cancel")
            waitServer { status(rug) == "cancelled" }
            waitFor("Cancelled — refunded if applicable")
        }
        val shipping = order(lamp).fields["shipping"] as Map<*, *>
        assertEquals("Aramex", shipping["carrier"])
        assertEquals("AX123", shipping["tracking_number"])
        assertEquals(40.0, wallet(carol), 0.001)
        assertEquals(0.0, wallet(alice), 0.001)
    }

    /** Alice picks Cancelled while the list of all orders is still on its way: its late answer does not fill Cancelled. */
    @Test
    fun lateAnswerOfAllOrdersStaysOutOfCancelled() {
        buy(bob, item(alice, "Desk lamp", 20.0))
        val rug = buy(carol, item(alice, "Wool rug", 40.0))
        runBlocking { commerceOf(alice).cancelOrder(rug) }
        var allAskedAt = 0L
        server.answerDelay = { r ->
            val url = r.requestUrl
            if (url?.encodedPath?.endsWith("/orders") == true && url.queryParameter("lifecycle") == null) {
                3_000L.also { allAskedAt = System.currentTimeMillis() }
            } else 0L
        }
        try {
            fromMeTab {
                openShopAction("Orders")
                waitServer { allAskedAt > 0 }
                tap("Cancelled")
                waitFor("Buyer: Carol")
                // The answer for All has come back meanwhile.
                compose.waitUntil(10_000) { compose.waitForIdle(); System.currentTimeMillis() > allAskedAt + 4_000 }
                assertFalse(compose.onAllNodesWithText("Buyer: Bob").fetchSemanticsNodes().isNotEmpty())
            }
        } finally {
            server.answerDelay = { 0L }
        }
    }
}
