package com.qualeno.messenger.market.listing

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.calls
import com.qualeno.messenger.stubs.commerce
import org.robolectric.Shadows.shadowOf
import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Alice opens the listing that Bob shared into their chat (the
 * card's "View", `listing/{uuid}`), sees its price, stock and shop, saves it, adds two to her cart,
 * tries to buy it with an empty wallet (refused, no order), and messages the seller, which opens
 * her chat with Bob; calling the seller from the listing rings Bob in their direct chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ListingDetailJobTest : ListingDetailTestBase() {
    private lateinit var lamp: Commerce.Item

    @Before
    fun withSharedLamp() {
        lamp = sharedItem(mapOf("title" to "Brass lamp", "price" to 40.0, "description" to "Hand-polished desk lamp"))
    }

    @Test
    fun listingFromChatCardAddsToCartAndMessagesSeller() = openChatWithBob {
        openCard(shows = "In stock")
        waitFor("Hand-polished desk lamp")
        waitFor("Visit Bob")

        // Saved on the device.
        tap(hasContentDescription("Save") and hasClickAction())
        waitFor("Saved on this device only", substring = true)
        assertTrue(app.container.tokenStore.isMarketWishlisted(lamp.uuid))

        // Two lamps into the cart, after the confirmation.
        tap(button("+"))
        waitFor("2")
        tap(button("Add to cart"))
        waitFor("Add to cart?")
        tap(button("Add"))
        waitServer { server.state.commerce().cartOf(alice.id).any { it.itemUuid == lamp.uuid && it.qty == 2 } }
        waitFor("Added to cart")
        waitGone("Add to cart?")

        // Buying now pays from the wallet, which is empty: refused, and no order is made.
        tap(button("Buy now · escrow"))
        waitFor("Buy now?")
        tap(button("Buy"))
        waitFor("Insufficient wallet balance", substring = true)
        assertTrue(orders().isEmpty())
        assertEquals(listOf(2), cart().map { it.qty })

        // Message seller opens the direct chat with Bob.
        tap(button("Message seller"))
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(button("Message seller")).fetchSemanticsNodes().isEmpty()
        }
        waitFor("Bob")
    }

    @Test
    fun callSellerFromListingRingsBob() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChatWithBob {
            openCard(shows = "In stock")
            tap(button("Call seller"))
            waitServer { server.state.calls().any { it.callerId == alice.id && it.status == "ringing" } }
            val call = synchronized(server.state) { server.state.calls().last { it.callerId == alice.id } }
            assertEquals(listOf(bob.id), call.calleeIds)
            assertEquals(directUuid, call.conversationUuid)
            assertEquals("audio", call.mediaMode)
            waitFor("Ringing\u2026")
        }
    }
}
