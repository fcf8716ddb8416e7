package com.qualeno.messenger.settings.privacy

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.privacy

/**
 * What the privacy settings tests share: the app started with Alice signed in, Settings opened as a person does
 * (the bottom bar's "Settings" item, then the Me tab's "Settings" row), then the hub's Privacy row;
 * taps that wait for their node first (semantics clicks: rows lie below the fold).
 */
abstract class PrivacySettingsTestBase : SignedInTestBase() {
    /**
     * Starts the app, runs [first] on the home screen, opens Settings → Privacy, then runs [body]
     * once the screen's load has landed.
     */
    protected fun fromPrivacySettings(first: () -> Unit = {}, body: () -> Unit) {
        // Alice's timer on the server shows once the load has landed (its late answer would undo the test's changes).
        synchronized(server.state) { alice.privacy()["default_disappearing_seconds"] = 86_400 }
        ActivityScenario.launch(MainActivity::class.java).use {
            first()
            openSettingsHub()
            openRow("Privacy", "Last seen and online")
            waitFor("24 hours")
            body()
        }
    }

    /** Alice's privacy fields on the stand-in (GET/PATCH me/privacy). */
    protected fun privacy(): Map<String, Any?> = synchronized(server.state) { alice.privacy().toMap() }

    /** Taps the row [title] (again while it still shows and [shown] does not), until [shown] appears. */
    protected fun openRow(title: String, shown: String) {
        val row = hasText(title) and hasClickAction() and !hasSetTextAction() and !hasAnyAncestor(isDialog())
        compose.waitUntil(10_000) {
            if (compose.onAllNodes(hasText(shown, substring = true)).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()
            ) {
                compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            compose.onAllNodes(hasText(shown, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Taps the first enabled node [matcher] finds, once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        val enabled = matcher and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(enabled)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction() and !hasAnyAncestor(isDialog()))

    /** An option or button of the open dialog. */
    protected fun tapInDialog(text: String) = tap(hasText(text) and hasAnyAncestor(isDialog()))

    /** Taps the row [title] (again while the screen is still busy and ignores it) until a dialog opens. */
    protected fun openDialog(title: String) {
        val row = hasText(title) and hasClickAction() and !hasSetTextAction() and !hasAnyAncestor(isDialog())
        compose.waitUntil(10_000) {
            if (compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(row and isEnabled()).fetchSemanticsNodes().isNotEmpty()
            ) {
                compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()
        }
    }

    protected fun waitNoDialog() = compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
}
