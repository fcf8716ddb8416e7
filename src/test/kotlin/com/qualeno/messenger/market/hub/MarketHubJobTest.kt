package com.qualeno.messenger.market.hub

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.commerce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The market hub tab: browse, search, categories, cart badge, wishlist and sellers. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class MarketHubJobTest : MarketHubTestBase() {

    @Test
    fun browseSearchAddToCartSaveAndSeeSellers() {
        val bike = item(bob, "Red Bike", 120.0, "category_id" to 33)
        val kettle = item(bob, "Blue Kettle", 30.0, "category_id" to 31)
        item(carol, "Green Lamp", 45.0, "category_id" to 32)

        fromMarket("Red Bike") {
            assertTrue(shown("Blue Kettle") && shown("Green Lamp"))

            // A search that finds nothing says so; then one that finds the lamp alone.
            type(searchField, "zebra")
            waitFor("No listings found")
            compose.onNode(searchField).performTextClearance()
            type(searchField, "lamp")
            // The list is reloaded: waited for until the lamp stands alone.
            compose.waitUntil(10_000) { !shown("Red Bike") && shown("Green Lamp") }
            compose.onNode(searchField).performTextClearance()
            waitFor("Red Bike")

            // Home holds the kettle and, through its subcategory Lighting, the lamp.
            tap(hasText("Home") and hasClickAction())
            compose.waitUntil(10_000) { !shown("Red Bike") && shown("Blue Kettle") && shown("Green Lamp") }
            tap("All categories")
            waitFor("Red Bike")

            // Two items into the cart from their cards; the badge counts them.
            cardMenu("Red Bike", "Add to cart")
            waitServer { cart().size == 1 }
            // The badge counts the first before the next add (its late cart answer would replace the next one's count).
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Cart") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
            cardMenu("Blue Kettle", "Add to cart")
            waitServer { cart().size == 2 }
            assertEquals(setOf(bike.uuid, kettle.uuid), cart().map { it.itemUuid }.toSet())
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasContentDescription("Cart") and hasText("2")).fetchSemanticsNodes().isNotEmpty()
            }

            // The lamp is saved; "Saved" shows the saved listings only.
            cardMenu("Green Lamp", "Wishlist")
            tap("Saved (1)")
            compose.waitUntil(10_000) { !shown("Red Bike") && shown("Green Lamp") }
            assertTrue(app.container.tokenStore.isMarketWishlisted(synchronized(server.state) { server.state.commerce().items.first { it.fields["title"] == "Green Lamp" }.uuid }))
            tap("Saved (1)")
            waitFor("Red Bike")

            // The sellers view lists both shops.
            tap(hasText("Sellers") and hasClickAction())
            waitGone("Blue Kettle")
            waitFor("Carol")
            assertTrue(shown("Bob"))
            assertFalse(shown("Red Bike"))
        }
    }

    @Test
    fun aLoadCutShortByANewSearchShowsNoError() {
        item(bob, "Oak Stool", 40.0, "category_id" to 33)
        server.answerDelay = { r -> if (r.requestUrl?.encodedPath?.endsWith("/marketplace") == true) 2_000L else 0L }
        try {
            fromMarket("Oak Stool") {
                // Home's listings are still on their way when a search replaces their load.
                tap(hasText("Home") and hasClickAction())
                type(searchField, "stool")
                var errorShown = false
                compose.waitUntil(10_000) {
                    errorShown = errorShown || shown("Still sending… Retry in a moment.")
                    shown("No listings found")
                }
                assertFalse(errorShown)
            }
        } finally {
            server.answerDelay = { 0L }
        }
    }

    @Test
    fun aFailedLoadsErrorGoesWhenALaterLoadSucceeds() {
        item(carol, "Tin Bucket", 12.0, "category_id" to 33)
        fromMarket("Tin Bucket") {
            // Home's listings fail to load while the backend cannot be reached (its message: the empty answer's).
            server.down = true
            try {
                tap(hasText("Home") and hasClickAction())
                waitFor("End of input", substring = true)
            } finally {
                server.down = false
            }
            // A search once it is back loads (nothing in Home); the failure's message goes with that load.
            type(searchField, "bucket")
            waitFor("No listings found")
            assertTrue(compose.onAllNodesWithText("End of input", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }
}
