package com.qualeno.messenger.market.orders

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (Me tab → Catalogue → My shop → Customers): Bob ordered twice from
 * Alice's shop and Carol once. Alice sees both with their totals, searches for a name no buyer has
 * (the empty hint shows), then for Carol, and opens the direct chat with her from the list.
 */
@RunWith(RobolectricTestRunner::class)
class SellerCustomersJobTest : OrdersTestBase() {

    @Test
    fun listsSearchesAndOpensCustomers() {
        val lamp = item(alice, "Desk lamp", 20.0)
        buy(bob, lamp)
        buy(bob, item(alice, "Wool rug", 40.0))
        buy(carol, lamp)

        fromMeTab {
            openShopAction("Customers")
            waitFor("Search customer")
            waitFor("Bob")
            waitFor("Carol")
            waitFor("2 orders · spent 60.0")
            waitFor("1 orders · spent 20.0")

            val search = hasSetTextAction() and hasText("Search customer")
            type(search, "zed")
            waitFor("Buyers who order from you show up here with their last order.")
            compose.onNode(search).performTextClearance()
            // The unfiltered list is back before the next search.
            waitFor("Bob")
            type(search, "car")
            waitGone("Bob")
            waitFor("Carol")

            tap("Carol")
            waitGone("Search customer")
        }
        assertTrue(synchronized(server.state) {
            server.state.conversations.any { it.type == "direct" && it.memberIds.toSet() == setOf(alice.id, carol.id) }
        })
    }

    /** Alice searches while the unfiltered list is still on its way: its late answer does not replace the search's. */
    @Test
    fun lateUnfilteredAnswerLeavesTheSearch() {
        val lamp = item(alice, "Desk lamp", 20.0)
        buy(bob, lamp)
        buy(carol, lamp)
        var allAskedAt = 0L
        server.answerDelay = { r ->
            val url = r.requestUrl
            if (url?.encodedPath?.endsWith("/business/customers") == true && url.queryParameter("q") == null) {
                3_000L.also { allAskedAt = System.currentTimeMillis() }
            } else 0L
        }
        try {
            fromMeTab {
                openShopAction("Customers")
                waitServer { allAskedAt > 0 }
                type(hasSetTextAction() and hasText("Search customer"), "car")
                waitFor("Carol")
                // The unfiltered answer has come back meanwhile.
                compose.waitUntil(10_000) { compose.waitForIdle(); System.currentTimeMillis() > allAskedAt + 4_000 }
                assertTrue(compose.onAllNodesWithText("Carol").fetchSemanticsNodes().isNotEmpty())
                assertFalse(compose.onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty())
            }
        } finally {
            server.answerDelay = { 0L }
        }
    }
}
