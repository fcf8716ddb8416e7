package com.qualeno.messenger.market.sellertools

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.stubs.addReferral
import com.qualeno.messenger.stubs.sellerTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (Me tab → Affiliate links): Alice sees her referral code (no @username
 * yet, so she is asked to claim one) and Carol, whom she referred; she creates affiliate links for two
 * of Bob's items (after once entering an id that is no item).
 */
@RunWith(RobolectricTestRunner::class)
class AffiliatesJobTest : SellerToolsTestBase() {

    @Test
    fun createsAffiliateLinksAndSeesReferrals() {
        val bag = item(bob, "Leather bag", 80.0)
        val scarf = item(bob, "Silk scarf", 30.0)
        synchronized(server.state) { server.state.addReferral(alice, carol) }

        fromMeTab {
            openMeRow("Affiliate links")
            waitFor("Your referral code")
            waitFor("Claim username")
            waitFor("Carol · signup")
            waitFor("No affiliate links yet", substring = true)

            type(hasSetTextAction(), "no-such-item-0000")
            tap("Create affiliate link")
            waitFor("Catalog item not found.")

            compose.onNode(hasSetTextAction()).performTextClearance()
            type(hasSetTextAction(), bag.uuid)
            tap("Create affiliate link")
            waitFor("Leather bag")
            type(hasSetTextAction(), scarf.uuid)
            tap("Create affiliate link")
            waitFor("Silk scarf")
        }
        val mine = synchronized(server.state) { server.state.sellerTools().affiliates.filter { it.userId == alice.id } }
        assertEquals(listOf(bag.uuid, scarf.uuid), mine.map { it.itemUuid })
    }
}
