package com.qualeno.messenger.toolsmedia.planner

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.ToolsDataStore

/**
 * What the tools tests share: the app started on the apps dashboard (`qualeno://apps`), its Planner
 * tile opening the tools screen (tab 15) on the Planner, and the tools' local store.
 */
abstract class ToolsTestBase : SignedInTestBase() {
    protected val store get() = ToolsDataStore(app)

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Starts the app on the apps dashboard, taps the Planner tile until the planner shows, then opens [kind]'s tab and runs [body]. */
    protected fun fromTools(kind: String = "Planner", body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            val grid = hasScrollToKeyAction() and hasAnyDescendant(hasText("Explore") or hasText("Lock Folder"))
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(10_000) {
                if (!shown("+ Event") && compose.onAllNodes(grid).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onNode(grid).performScrollToKey("Planner")
                    val tile = hasText("Planner") and hasClickAction()
                    if (compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
                        compose.onAllNodes(tile)[0].performSemanticsAction(SemanticsActions.OnClick)
                    }
                    compose.waitForIdle()
                }
                shown("+ Event")
            }
            if (kind != "Planner") tap(hasText(kind) and hasClickAction())
            body()
        }
    }

    /** Taps the (first) node [matcher] finds once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and hasClickAction())
}
