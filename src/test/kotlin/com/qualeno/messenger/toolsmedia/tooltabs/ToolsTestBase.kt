package com.qualeno.messenger.toolsmedia.tooltabs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase

/**
 * What the tool tests share: the app started on the apps dashboard (the `qualeno://apps` hub link),
 * whose Planner tile opens the tools screen, whose tab row leads to the other tools.
 */
abstract class ToolsTestBase : SignedInTestBase() {
    /** Opens the tools screen, then its tab [label] until [shown] is on screen, then runs [body]. */
    protected fun fromTool(label: String, shown: String, body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(15_000) {
                val tab = compose.onAllNodes(hasText(label) and isSelectable())
                val tile = compose.onAllNodes(hasText("Planner") and hasClickAction() and !isSelectable() and isEnabled())
                if (compose.onAllNodesWithText(shown).fetchSemanticsNodes().isEmpty()) {
                    when {
                        tab.fetchSemanticsNodes().isNotEmpty() -> tab[0].performSemanticsAction(SemanticsActions.OnClick)
                        tile.fetchSemanticsNodes().isNotEmpty() -> tile[0].performSemanticsAction(SemanticsActions.OnClick)
                    }
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty()
            }
            body()
        }
    }

    /** Taps the [index]th node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}
