package com.qualeno.messenger.market.sellertools

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.stubs.addServiceBooking
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the seller tools and affiliates rest on: a no-show gives the customer's wallet hold back
 * (not to the provider), a full gallery (12) takes no more uploads, and the apps dashboard's Affiliate
 * tile opens the affiliates page in its "started" form.
 */
@RunWith(RobolectricTestRunner::class)
class SellerToolsRulesTest : SellerToolsTestBase() {

    @Test
    fun aNoShowRefundsTheCustomersHold() {
        val cleaning = item(alice, "Home cleaning", 40.0, type = "service")
        val paid = synchronized(server.state) {
            server.state.creditWallet(carol, 50.0)
            server.state.addServiceBooking(carol, cleaning, paid = true)
        }
        fromMeTab {
            openMyShop("Bookings")
            tap("Bookings")
            waitFor("Home cleaning")
            tap("Confirm")
            waitServer { booking(paid.uuid).fields["status"] == "confirmed" }
            tap("No-show")
            waitFor("Mark no-show?")
            tap(hasText("Confirm") and hasClickAction() and hasAnyAncestor(isDialog()))
            waitServer { booking(paid.uuid).fields["status"] == "no_show" }
            waitGone("Mark no-show?")
        }
        assertEquals("refunded", booking(paid.uuid).fields["payment_status"])
        assertEquals(50.0, wallet(carol), 0.001)
        assertEquals(0.0, wallet(alice), 0.001)
    }

    @Test
    fun aFullGalleryTakesNoMoreUploads() {
        val files = server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/"
        synchronized(server.state) {
            server.state.becomeSeller(alice, "Alice Studio").also {
                it.fields["profile_type"] = "freelancer"
                it.fields["gallery"] = (1..12).map { n -> files + "photo$n.jpg" }
            }
        }
        fromMeTab {
            openMyShop("Venue gallery")
            tap("Venue gallery")
            waitFor("Profile gallery (12/12)")
            waitFor("Gallery full (12/12) — delete a tile to add more.")
            compose.onNode(hasText("Upload photo") and hasClickAction()).assertIsNotEnabled()
            compose.onNode(hasText("Upload video") and hasClickAction()).assertIsNotEnabled()
        }
    }

    @Test
    fun theAppsTileOpensAffiliatesStarted() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            val started = "Affiliate link started — share your referral invite or product link below."
            // The Affiliate tile sits in the Business section, below the fold of the apps grid: the grid
            // is scrolled to it (by its key), and a tap while home is still settling may be undone by
            // its start: tapped again until it opens.
            val grid = hasScrollToKeyAction() and hasAnyDescendant(hasText("Explore") or hasText("Business"))
            val tile = hasText("Affiliate") and !hasSetTextAction() and isEnabled()
            compose.waitUntil(10_000) {
                if (!shown(started) && compose.onAllNodes(tile).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodes(grid).fetchSemanticsNodes().isNotEmpty()
                ) {
                    compose.onAllNodes(grid)[0].performScrollToKey("AffiliateStarted")
                }
                if (compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() && !shown(started)) {
                    compose.onAllNodes(tile)[0].performClick()
                    compose.waitForIdle()
                }
                shown(started)
            }
            waitFor("Your referral code")
        }
    }
}
