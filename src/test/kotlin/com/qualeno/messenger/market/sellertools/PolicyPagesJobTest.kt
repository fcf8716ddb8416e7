package com.qualeno.messenger.market.sellertools

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (Me tab → Broadcast policy): the broadcast policy page opens and its
 * back arrow returns to the Me tab.
 */
@RunWith(RobolectricTestRunner::class)
class PolicyPagesJobTest : SellerToolsTestBase() {

    @Test
    fun opensTheBroadcastPolicyAndGoesBack() {
        fromMeTab {
            openMeRow("Broadcast policy")
            waitFor("Broadcasts go only to contacts who have saved your number.")
            tap(hasContentDescription("Back") and hasClickAction())
            waitGone("Broadcasts go only to contacts who have saved your number.")
            waitFor("Deactivate account")
        }
    }
}
