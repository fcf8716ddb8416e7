package com.qualeno.messenger.market.hub

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import com.qualeno.messenger.AppTestRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the market hub rests on: what is listed, and what can go into the cart from a card. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class MarketHubRulesTest : MarketHubTestBase() {

    @Test
    fun draftsAreNotListedAndSoldOutItemsCannotBeAdded() {
        item(bob, "Oak Table", 200.0)
        item(bob, "Draft Chair", 50.0, "status" to "draft")
        item(carol, "Old Radio", 15.0, "track_stock" to true, "stock_qty" to 0)

        fromMarket("Oak Table") {
            waitFor("Old Radio")
            assertFalse(shown("Draft Chair"))
            assertTrue(shown("OUT"))

            // The sold-out card's menu has no "Add to cart"; the cart stays empty.
            compose.onAllNodesWithText("Old Radio")[0].performTouchInput { longClick() }
            waitFor("Open")
            assertFalse(shown("Add to cart"))
            compose.waitForIdle()
            assertTrue(cart().isEmpty())
        }
    }
}
