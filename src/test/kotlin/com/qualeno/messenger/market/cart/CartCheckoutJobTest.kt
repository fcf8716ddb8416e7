package com.qualeno.messenger.market.cart

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Through the app's start (market hub → cart badge → cart): Alice changes the quantities of
 * two lines and removes a third, adds a delivery address (after once saving it with no address line),
 * and checks out two sellers' items from her wallet: two orders paid into escrow, to that address.
 * The address form is a dialog with text fields, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CartCheckoutJobTest : CartTestBase() {

    @Test
    fun changesTheCartAddsAnAddressAndChecksOut() {
        val olive = item(bob, "Olive oil", 12.0)
        val dates = item(bob, "Dates box", 8.5)
        val honey = item(carol, "Honey jar", 5.0)
        val jam = item(carol, "Fig jam", 4.0)
        inCart(olive)
        inCart(dates, 2)
        inCart(honey)
        inCart(jam)
        synchronized(server.state) { server.state.creditWallet(alice, 100.0) }

        fromCart {
            waitFor("Fig jam")
            waitFor("Subtotal · USD 38")
            // Olive oil 1 → 2, Dates box 2 → 1, Fig jam removed.
            tap(hasContentDescription("Increase"), 0)
            waitServer { cart().first { it.itemUuid == olive.uuid }.qty == 2 }
            waitFor("Subtotal · USD 50")
            tap(hasContentDescription("Decrease"), 1)
            waitServer { cart().first { it.itemUuid == dates.uuid }.qty == 1 }
            waitFor("Subtotal · USD 41.50")
            tap(hasContentDescription("Remove"), 3)
            waitServer { cart().none { it.itemUuid == jam.uuid } }
            waitGone("Fig jam")
            waitFor("Subtotal · USD 37.50")

            tap("Add address")
            waitFor("Delivery address")
            // Saving with no address line is refused.
            tap("Save address")
            waitFor("The address line 1 field is required.")
            type(hasSetTextAction() and hasText("Full name"), "Alice Smith")
            type(hasSetTextAction() and hasText("Address line 1"), "12 Palm Street")
            type(hasSetTextAction() and hasText("City"), "Dubai")
            tap("Save address")
            waitServer { server.state.commerce().addresses[alice.id].orEmpty().size == 1 }
            waitGone("Delivery address")
            waitFor("Alice Smith · 12 Palm Street · Dubai")

            tap("Checkout · escrow")
            waitServer { orders().size == 2 }
            // The checkout done, the cart closes for the market and its report is seen there.
            waitGone("Deliver to")
            assertEquals("Checkout · 2 order(s) · escrow", ShadowToast.getTextOfLatestToast())
        }
        val addressId = synchronized(server.state) { server.state.commerce().addresses[alice.id]!!.single()["id"] }
        val byTitle = orders().associateBy { it.fields["title"] }
        assertEquals(setOf("Olive oil, Dates box", "Honey jar"), byTitle.keys)
        assertEquals(32.5, byTitle["Olive oil, Dates box"]!!.fields["total_amount"])
        assertEquals(5.0, byTitle["Honey jar"]!!.fields["total_amount"])
        orders().forEach {
            assertEquals("paid", it.fields["status"])
            assertEquals(addressId, it.fields["address_id"])
        }
        assertEquals(0, cart().size)
        assertEquals(62.5, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)
    }
}
