package com.qualeno.messenger.market.listing

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the listing rests on: an item out of stock cannot be added to the cart or bought (its
 * buttons stay disabled and say so), and a listing its seller has taken off the market no longer
 * opens for a buyer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ListingDetailRulesTest : ListingDetailTestBase() {
    @Test
    fun outOfStockCannotBeAddedOrBought() {
        sharedItem(mapOf("title" to "Sold-out kettle", "price" to 25.0, "track_stock" to true, "stock_qty" to 0))
        openChatWithBob {
            openCard(shows = "Out of stock")
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText("Add to cart") and isNotEnabled()).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodes(hasText("Out of stock") and hasClickAction() and isNotEnabled()).fetchSemanticsNodes().isNotEmpty()
            }
            assertTrue(compose.onAllNodes(button("Add to cart")).fetchSemanticsNodes().isEmpty())
            assertTrue(cart().isEmpty())
        }
    }

    @Test
    fun listingTakenOffTheMarketDoesNotOpen() {
        val chair = sharedItem(mapOf("title" to "Old chair", "price" to 10.0))
        // Bob takes the chair off the market after sharing it.
        synchronized(server.state) { chair.fields["status"] = "draft" }
        openChatWithBob {
            openCard(shows = "Item not found")
            assertTrue(compose.onAllNodes(button("Message seller")).fetchSemanticsNodes().isEmpty())
        }
    }
}
