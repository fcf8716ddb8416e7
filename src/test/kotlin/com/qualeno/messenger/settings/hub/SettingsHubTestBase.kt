package com.qualeno.messenger.settings.hub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the settings hub tests share: Alice signed in with Bob's chat in her list, and the
 * way in: MainActivity → Me tab → Settings.
 */
abstract class SettingsHubTestBase : SignedInTestBase() {
    @Before
    fun withBobsChat() = runBlocking {
        val bob = user("Bob")
        chatOf(bob).startDirect(phone = alice.phone)
        Unit
    }

    /** Starts the app, opens the settings hub, then runs [body] with the scenario. */
    protected fun inSettingsHub(body: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("Bob")
            openSettingsHub()
            waitFor("Help and feedback")
            body(scenario)
        }

    /**
     * Taps the row [title] once it shows. The row's click action is run directly: the rows may lie
     * below the fold, and performScrollTo does not settle on these scrolling columns.
     */
    protected fun tapRow(title: String) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(title) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText(title) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Taps the top bar's back button ("Back" arrow or text) of the screen on top. */
    protected fun tapBack() {
        val back = (hasContentDescription("Back") or hasText("Back")) and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(back).fetchSemanticsNodes().size == 1 }
        compose.onNode(back).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** The colour a text node is drawn in, as its text layout resolved it from the theme. */
    protected fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.color
    }

    /** The system back, as the phone's back gesture gives it. */
    protected fun pressBack(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}
