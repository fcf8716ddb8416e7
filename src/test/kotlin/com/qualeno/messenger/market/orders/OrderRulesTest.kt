package com.qualeno.messenger.market.orders

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * The rules the order jobs rest on, through the app's repository as each side calls it: who may take
 * which step when, the reason a dispute needs, escrow released once, the lists each role and filter
 * sees, and the seller-only customer and insight calls.
 */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest : OrdersTestBase() {

    private fun code(block: suspend () -> Unit): Int =
        runCatching { runBlocking { block() } }.exceptionOrNull().let { (it as? HttpException)?.code() ?: 0 }

    @Test
    fun eachSideTakesOnlyItsOwnStepsInOrder() {
        val lamp = buy(bob, item(alice, "Desk lamp", 20.0))
        val seller = commerceOf(alice)
        val buyer = commerceOf(bob)
        // The buyer cannot accept or ship, a stranger does not see the order, the seller cannot release.
        assertEquals(422, code { buyer.acceptOrder(lamp) })
        assertEquals(422, code { buyer.shipOrder(lamp, "DHL", "T1") })
        assertEquals(404, code { commerceOf(carol).cancelOrder(lamp) })
        assertEquals(422, code { buyer.completeOrder(lamp) })
        runBlocking {
            seller.acceptOrder(lamp)
            seller.shipOrder(lamp, "DHL", "T1")
        }
        // Once shipped, neither side can cancel; a dispute needs a reason.
        assertEquals(422, code { buyer.cancelOrder(lamp) })
        assertEquals(422, code { seller.cancelOrder(lamp) })
        assertEquals(422, code { buyer.disputeOrder(lamp, "  ") })
        runBlocking { buyer.completeOrder(lamp) }
        // Released once: the seller is paid the total a single time.
        assertEquals(422, code { buyer.completeOrder(lamp) })
        assertEquals(20.0, wallet(alice), 0.001)
        assertEquals("completed", status(lamp))
    }

    @Test
    fun listsFollowRoleAndLifecycle() {
        val lamp = buy(bob, item(alice, "Desk lamp", 20.0))
        val rug = buy(bob, item(carol, "Wool rug", 40.0))
        runBlocking { commerceOf(carol).cancelOrder(rug) }
        runBlocking {
            val bobs = commerceOf(bob)
            assertEquals(setOf(lamp, rug), bobs.orders("buyer").orders.map { it.uuid }.toSet())
            assertEquals(listOf(rug), bobs.orders("buyer", "cancelled").orders.map { it.uuid })
            assertEquals(listOf(lamp), bobs.orders("buyer", "in_escrow").orders.map { it.uuid })
            // Bob sells nothing: his seller list is empty, Alice's holds only her order.
            assertTrue(bobs.orders("seller").orders.isEmpty())
            val alices = commerceOf(alice).orders("seller").orders
            assertEquals(listOf(lamp), alices.map { it.uuid })
            assertEquals(true, alices.single().actions?.accept)
            assertEquals(false, alices.single().actions?.complete)
        }
        // Only a seller has customers and insights.
        assertEquals(403, code { commerceOf(bob).businessCustomers() })
        assertEquals(403, code { commerceOf(bob).shopInsights(7) })
        assertEquals(40.0, wallet(bob), 0.001)
    }
}
