package com.qualeno.messenger.market.cart

import androidx.compose.ui.test.hasContentDescription
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the cart rests on: a checkout the wallet cannot pay is refused and changes nothing (once
 * topped up, the retry closes the cart, its refusal with it); a line at quantity 1 steps down to
 * nothing, and an empty cart offers no checkout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CartRulesTest : CartTestBase() {

    @Test
    fun aCheckoutTheWalletCannotPayIsRefused() {
        val olive = item(bob, "Olive oil", 12.0)
        inCart(olive, 2)
        synchronized(server.state) { server.state.creditWallet(alice, 20.0) }

        fromCart {
            waitFor("Subtotal · USD 24")
            tap("Checkout · escrow")
            waitFor("Insufficient wallet balance. Top up to continue.")
            // The sheet stays with the cart as it was.
            waitFor("Olive oil")
            synchronized(server.state) {
                assertEquals(0, orders().size)
                assertEquals(2, cart().single().qty)
                assertEquals(20.0, server.state.broadcastAccount(alice.id).walletBalance, 0.001)
                server.state.creditWallet(alice, 10.0)
            }
            // Topped up, the retry goes through and the cart closes, its refusal with it.
            tap("Checkout · escrow")
            waitServer { orders().size == 1 }
            waitGone("Deliver to")
            waitGone("Insufficient wallet balance. Top up to continue.")
        }
        assertEquals(0, cart().size)
        assertEquals(6.0, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)
    }

    @Test
    fun decreasingTheLastOneRemovesTheLine() {
        val honey = item(carol, "Honey jar", 5.0)
        inCart(honey)

        fromCart {
            waitFor("Honey jar")
            tap(hasContentDescription("Decrease"))
            waitServer { cart().isEmpty() }
            waitFor("Cart is empty — add items from Market or a shop catalogue.")
            waitGone("Checkout · escrow")
            // Close leaves the cart for the market.
            tap("Close")
            waitGone("Deliver to")
        }
        assertEquals(0, orders().size)
    }
}
