package com.qualeno.messenger.market.sellertools

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (Me tab → Catalogue → My shop → Venue gallery): Alice's company shop
 * has three gallery items; she makes the third the cover (after once selecting the cover, which cannot
 * be made cover again) and deletes the item that then sits second.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceVenueGalleryJobTest : SellerToolsTestBase() {

    @Test
    fun setsTheCoverAndDeletesAnItem() {
        val files = server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/"
        val (a, b, c) = listOf(files + "hall.jpg", files + "garden.jpg", files + "stage.jpg")
        val shop = synchronized(server.state) {
            server.state.becomeSeller(alice, "Alice Events").also {
                it.fields["profile_type"] = "company"
                it.fields["gallery"] = listOf(a, b, c)
            }
        }
        val gallery = { synchronized(server.state) { server.state.commerce().business(shop.uuid).fields["gallery"] } }
        val tile = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())

        fromMeTab {
            // A company shop keeps its gallery under "Shop details".
            openMyShop("Shop details")
            tap("Shop details")
            tap("Venue gallery")
            waitFor("Profile gallery (3/12)")

            // The cover cannot be made cover again.
            tap(tile, 0)
            waitFor("Selected #1")
            compose.onNode(hasText("Set as cover") and hasClickAction()).assertIsNotEnabled()

            tap(tile, 2)
            waitFor("Selected #3")
            tap("Set as cover")
            waitServer { gallery() == listOf(c, a, b) }
            waitGone("Selected #3")
            waitGone("Cover updated — first photo shows on public profile")

            tap(tile, 1)
            waitFor("Selected #2")
            tap(hasContentDescription("Delete") and hasClickAction())
            waitServer { gallery() == listOf(c, b) }
            waitFor("Profile gallery (2/12)")
        }
        assertEquals(listOf(c, b), gallery())
    }
}
