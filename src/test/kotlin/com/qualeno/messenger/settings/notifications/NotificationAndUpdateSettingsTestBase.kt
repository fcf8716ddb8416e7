package com.qualeno.messenger.settings.notifications

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the notification and app-update settings tests share: Alice signed in with Bob's chat in
 * her list, and the way in: MainActivity → Me tab → Settings → the hub's row.
 */
abstract class NotificationAndUpdateSettingsTestBase : SignedInTestBase() {
    @Before
    fun withBobsChat() = runBlocking {
        val bob = user("Bob")
        chatOf(bob).startDirect(phone = alice.phone)
        Unit
    }

    /** Starts the app, opens the settings hub, taps its row [hubRow], waits for [shows], then runs [body]. */
    protected fun inSettings(hubRow: String, shows: String, body: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            openSettingsHub()
            tapRow(hubRow)
            waitFor(shows)
            body()
        }

    /**
     * Taps the row [title] once it shows. The row's click action is run directly: the rows may lie
     * below the fold, and performScrollTo does not settle on these scrolling columns.
     */
    protected fun tapRow(title: String) {
        val row = hasText(title) and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Taps the top bar's back arrow of the screen on top. */
    protected fun tapBack() {
        val back = hasContentDescription("Back") and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(back).fetchSemanticsNodes().size == 1 }
        compose.onNode(back).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}
