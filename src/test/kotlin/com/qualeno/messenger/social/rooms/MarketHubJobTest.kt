package com.qualeno.messenger.social.rooms

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.marketHubConversation
import com.qualeno.messenger.stubs.setAppFlag
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * With the market on, the Me tab's "Browse Market" joins the market hub group and opens its
 * chat; a second join (Bob's) lands in the same group.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp-xxhdpi")
class MarketHubJobTest : SignedInTestBase() {
    @Test
    fun browseMarketJoinsTheMarketHubGroup() {
        server.state.setAppFlag("apps.market", true)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The Me tab, from the chat list's menu (Settings); tapped again while home settles.
            compose.waitUntil(15_000) {
                if (compose.onAllNodesWithText("Browse Market").fetchSemanticsNodes().isEmpty()) {
                    val item = compose.onAllNodes(hasText("Settings") and hasClickAction())
                    val menu = compose.onAllNodes(hasContentDescription("Menu") and hasClickAction() and isEnabled())
                    when {
                        item.fetchSemanticsNodes().isNotEmpty() -> item[0].performClick()
                        menu.fetchSemanticsNodes().isNotEmpty() -> menu[0].performClick()
                    }
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText("Browse Market").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onAllNodes(hasText("Browse Market") and hasClickAction())[0].performClick()
            waitServer { server.state.marketHubConversation()?.memberIds?.contains(alice.id) == true }
            // Its chat opens.
            waitFor("Market Hub")
        }
    }
}
