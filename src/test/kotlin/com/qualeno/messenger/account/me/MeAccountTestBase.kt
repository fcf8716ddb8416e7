package com.qualeno.messenger.account.me

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase

/**
 * What the Me tab's tests share: the app started with Alice signed in and the Me tab open (the bottom
 * bar's "Settings" item), and taps that wait for their node first. Rows and buttons below the fold
 * get a semantics click (no scrolling).
 */
abstract class MeAccountTestBase : SignedInTestBase() {
    /** The Me tab's progress bars, shown while its profile loads. */
    private val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    /**
     * Starts the app, opens the Me tab, waits for Alice's profile card and for the tab's load to end
     * (the card's name may come from the cached hints before the load; a tap before its end can be
     * overwritten by it), then runs [body].
     */
    protected fun fromMeTab(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        openMeTab()
        waitFor("Alice")
        waitMeLoaded()
        body()
    }

    protected fun waitMeLoaded() = compose.waitUntil(10_000) { compose.onAllNodes(progress).fetchSemanticsNodes().isEmpty() }

    /**
     * Makes Alice's profile [to] ("public" or "private") through the Me tab's "Profile visibility"
     * row. A settling screen can undo a tap (the tab restarted, its request cancelled), so the row is
     * tapped again, only while it still shows the old value and the tab is not loading, until the
     * stand-in holds [to].
     */
    protected fun setVisibility(to: String) {
        val old = if (to == "public") "Private — hidden from public Find" else "Public — findable in Friends Find"
        val row = hasText("Profile visibility") and hasText(old) and hasClickAction()
        val stored = { synchronized(server.state) { alice.extra["visibility"] == to } }
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            if (!stored() && compose.onAllNodes(progress).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()
            ) {
                compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            stored()
        }
    }

    /** Types [text] into [field] once it is there and editable (fields are disabled while their screen loads). */
    protected fun typeWhenReady(field: SemanticsMatcher, text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(field and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        type(field, text)
    }

    /** Taps the first enabled node [matcher] finds, once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        val enabled = matcher and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(enabled)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** A button of the open dialog. */
    protected fun tapInDialog(text: String) = tap(hasText(text) and hasAnyAncestor(isDialog()))

    /** Replaces the text of the field [field] finds. */
    protected fun retype(field: SemanticsMatcher, text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(field and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(field).performTextClearance()
        type(field, text)
    }
}
