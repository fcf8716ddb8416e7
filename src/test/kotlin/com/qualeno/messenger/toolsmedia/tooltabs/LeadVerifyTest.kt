/*
 * Seeds two LeadVerify plans and takes one membership through the LeadVerify tool in Stripe mode
 * and then in Sandbox mode. Stripe mode may only launch an external checkout, and Sandbox mode is
 * refused until markLeadVerifyPaid marks the plan paid for alice. The membership lambda reads the
 * server state under its lock, so each check sees the map as the last step left it.
 */
package com.qualeno.messenger.toolsmedia.tooltabs

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.addLeadVerifyPlan
import com.qualeno.messenger.stubs.leadVerify
import com.qualeno.messenger.stubs.markLeadVerifyPaid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The lead verify tool's plans; a Stripe checkout goes to Stripe's page and activates
 * nothing, a sandbox checkout is refused until paid (the test's own call pays it), then the
 * membership is active and is canceled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class LeadVerifyTest : ToolsTestBase() {

    @Test
    fun aMembershipIsActiveOnlyOncePaidAndIsCanceled() {
        val st = server.state
        synchronized(st) {
            st.addLeadVerifyPlan("lv_basic", "Verified Basic", "basic", 4.0, "Phone and ID badges")
            st.addLeadVerifyPlan("lv_pro", "Verified Pro", "pro", 9.0, "Paid seal")
        }
        // Memberships are keyed by user id, and null means there is none.
        val membership = { synchronized(st) { st.leadVerify().memberships[alice.id] } }
        val subscribe = hasText("Subscribe") and hasClickAction()
        fromTool("LeadVerify", "Stripe") {
            waitFor("lv_basic")
            waitFor("lv_pro")
            // Index 0 is lv_basic's Subscribe, the first plan seeded; index 1 further down is
            // lv_pro's.
            tap(subscribe, 0)
            waitFor("Complete Stripe Checkout, then return and refresh.")
            // The checkout goes out as a started activity, read from Robolectric's shadow of the
            // application.
            assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://checkout.stripe.com/"))
            assertEquals(null, membership())

            tap(hasText("Sandbox") and hasClickAction())
            tap(subscribe, 1)
            // substring is set because the status code sits inside a longer message.
            waitFor("HTTP 402", substring = true)
            assertEquals(null, membership())

            // Only lv_pro is paid, so the retried Subscribe at index 1 is the one expected to
            // succeed.
            synchronized(st) { st.markLeadVerifyPaid(alice, "lv_pro") }
            tap(subscribe, 1)
            waitFor("Sandbox confirmed — LeadVerify active")
            waitFor("Tier: pro")
            waitFor("Paid seal: on (pro)")
            assertEquals("lv_pro", membership()?.planSlug)

            tap(hasText("Cancel membership") and hasClickAction())
            waitServer { st.leadVerify().memberships[alice.id] == null }
            waitFor("Membership canceled")
            waitGone("Tier: pro")
        }
    }
}
