package com.qualeno.messenger.toolsmedia.education

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.EducationAi
import com.qualeno.messenger.stubs.educationSessions
import com.qualeno.messenger.stubs.setAppFlag

/**
 * What the education tests share: the app started on the apps dashboard (`qualeno://apps`) with the
 * education flag on; its Education tile opens the education portal, whose secondary button opens
 * Education AI (HomeOverlay.EducationAi); taps that wait for their node first.
 */
abstract class EducationTestBase : SignedInTestBase() {
    protected lateinit var activity: MainActivity

    protected fun fromEducationAi(body: () -> Unit) {
        server.state.setAppFlag("apps.education_ai", true)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            scenario.onActivity { activity = it }
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            tapUntil(hasText("Education") and !hasSetTextAction(), "Education AI")
            tapUntil(hasText("Education AI"), "Ask, practice, and learn with subject AI tutors.")
            body()
        }
    }

    private fun tapUntil(matcher: SemanticsMatcher, shown: String) = compose.waitUntil(15_000) {
        val there = { compose.onAllNodes(hasText(shown)).fetchSemanticsNodes().isNotEmpty() }
        val node = matcher and hasClickAction() and isEnabled()
        if (!there() && compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodes(node)[0].performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
        }
        there()
    }

    /** Taps the first enabled node [matcher] finds, once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        val enabled = matcher and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(enabled)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** Types into the field labelled [label] after focusing it. */
    protected fun typeInto(label: String, text: String) {
        val field = hasSetTextAction() and hasText(label)
        compose.waitUntil(10_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(field).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.onNode(field).performTextInput(text)
        // Keys sent while the screen replaces the field are lost: the field is filled again until it holds the text.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() || run {
                compose.onNode(field).performSemanticsAction(SemanticsActions.RequestFocus)
                compose.onNode(field).performTextReplacement(text)
                false
            }
        }
    }

    /** Alice's newest session on the stand-in. */
    protected fun lastSession(): EducationAi.Session? =
        synchronized(server.state) { server.state.educationSessions(alice).firstOrNull() }
}
