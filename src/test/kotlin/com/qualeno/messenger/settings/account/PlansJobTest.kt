package com.qualeno.messenger.settings.account

import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.stubs.backupPlans
import com.qualeno.messenger.stubs.hiddenFor
import com.qualeno.messenger.stubs.markPlanPaid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Account → Plans lists the personal and business
 * plans; subscribing to Shield opens Stripe Checkout, and confirming before the checkout is paid is
 * refused (nothing changes); once the test's own call pays it, confirming activates Shield (its
 * FLAG_SECURE entitlement applies to the window), its soft wipe hides Alice's chats for her only,
 * and switching to Free cancels the subscription and drops the plan, also after a reload.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PlansJobTest : AccountSettingsTestBase() {
    @Test
    fun subscribesOnlyOncePaidThenSoftWipesAndSwitchesBackToFree() {
        val bob = user("Bob")
        val chat = chatWith(bob, texts = listOf("Hi Alice", "Call me later"))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSettingsHub()
            openRow("Account", "Account actions")
            openRow("Plans", "Current: Free")
            waitFor("VIP")
            waitFor("Shield")
            tap("Business")
            waitFor("Biz Growth")
            tap("Personal")
            waitFor("Shield")

            // The second paid card on Personal is Shield (Free, VIP, Shield).
            val subscribe = hasText("Subscribe (Stripe)") and hasClickAction()
            compose.waitUntil(10_000) { compose.onAllNodes(subscribe).fetchSemanticsNodes().size == 2 }
            compose.onAllNodes(subscribe)[1].performSemanticsAction(SemanticsActions.OnClick)
            waitServer { server.state.backupPlans().subscriptions.any { it.userId == alice.id && it.planSlug == "shield" } }
            waitFor("I paid — refresh entitlements")

            tap("I paid — refresh entitlements")
            waitFor("Payment not completed. Finish Stripe Checkout first.")
            synchronized(server.state) { assertEquals("free", server.state.backupPlans().planOf(alice.id).slug) }
            assertFalse(app.container.planEntitlements.secureFlag)

            val sub = synchronized(server.state) { server.state.backupPlans().subscriptions.single { it.userId == alice.id } }
            server.state.markPlanPaid(sub.id)
            tap("I paid — refresh entitlements")
            waitFor("Current: Shield", substring = true)
            synchronized(server.state) { assertEquals("shield", server.state.backupPlans().planOf(alice.id).slug) }
            assertTrue(app.container.planEntitlements.secureFlag)
            scenario.onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) }

            tap("Soft wipe my chats")
            waitFor("Soft wipe done (1 chats)")
            synchronized(server.state) {
                val msgs = server.state.messages.filter { it.conversationUuid == chat.uuid }
                assertTrue(msgs.all { alice.id in server.state.hiddenFor(it) })
                assertTrue(msgs.none { bob.id in server.state.hiddenFor(it) })
            }

            // Free cancels the paid subscription, and a reload keeps Free (its answer clears the note).
            tap("Switch to Free")
            waitServer { server.state.backupPlans().planOf(alice.id).slug == "free" }
            synchronized(server.state) { assertFalse(server.state.backupPlans().subscriptions.single { it.userId == alice.id }.active) }
            waitFor("Back to Free")
            waitFor("Current: Free")
            assertFalse(app.container.planEntitlements.secureFlag)
            tap("Usage / refresh")
            waitGone("Back to Free")
            waitFor("Current: Free")
            assertFalse(app.container.planEntitlements.secureFlag)
        }
    }
}
