package com.qualeno.messenger.market.orders

import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (Me tab → Catalogue → My shop → Insights): Alice's shop has two
 * listings, one viewed more; Bob bought two lamps (one order released) and Carol a rug. Alice reads the
 * totals and top listings, then widens the window to a month.
 */
@RunWith(RobolectricTestRunner::class)
class ShopInsightsJobTest : OrdersTestBase() {

    @Test
    fun showsTotalsTopListingsAndWindows() {
        val lamp = item(alice, "Desk lamp", 20.0)
        val rug = item(alice, "Wool rug", 40.0)
        synchronized(server.state) {
            lamp.fields["views_count"] = 8
            rug.fields["views_count"] = 3
        }
        val first = buy(bob, lamp, 2)
        buy(carol, rug)
        runBlocking {
            commerceOf(alice).acceptOrder(first)
            commerceOf(bob).completeOrder(first)
        }
        val today = LocalDate.now(ZoneOffset.UTC)

        fromMeTab {
            openShopAction("Insights")
            waitFor("Shop insights")
            waitFor("Orders (all time)")
            waitFor("Revenue completed")
            waitFor("40.00 USD")
            waitFor("Views 8 · Orders 1 · 40.00 USD earned")
            waitFor("Views 3 · Orders 1 · 0.00 USD earned")
            waitFor("Window: ${today.minusDays(6)} – $today")

            tap("Month")
            waitFor("Window: ${today.minusDays(29)} – $today")
        }
    }
}
