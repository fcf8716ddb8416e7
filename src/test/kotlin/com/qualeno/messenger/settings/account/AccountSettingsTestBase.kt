package com.qualeno.messenger.settings.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState

/**
 * What the account settings tests share: the app started with Alice signed in, the settings hub opened as a person
 * does (the bottom bar's "Settings" item, then the Me tab's "Settings" row), taps that wait for their
 * node first (semantics clicks: rows lie below the fold), and chats seeded on the stand-in.
 */
abstract class AccountSettingsTestBase : SignedInTestBase() {
    protected fun fromSettingsHub(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        openSettingsHub()
        body()
    }

    /** The hub's row [title], then waits for [shown] on the screen it opens. */
    protected fun openRow(title: String, shown: String) {
        val row = hasText(title) and hasClickAction() and !hasSetTextAction()
        compose.waitUntil(10_000) {
            if (compose.onAllNodes(hasText(shown)).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()
            ) {
                compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            compose.onAllNodes(hasText(shown)).fetchSemanticsNodes().isNotEmpty()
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

    /** A button of the open dialog. */
    protected fun tapInDialog(text: String) = tap(hasText(text) and hasAnyAncestor(isDialog()))

    /** Types into [field] after focusing it (a field below the fold cannot take a touch). */
    protected fun focusAndType(field: SemanticsMatcher, text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(field).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.onNode(field).performTextInput(text)
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A conversation of Alice with [peers] on the stand-in, holding [texts] (sent by the first peer). */
    protected fun chatWith(vararg peers: StandInState.User, texts: List<String>, type: String = "direct"): StandInState.Conversation =
        synchronized(server.state) {
            val s = server.state
            val conv = StandInState.Conversation(
                s.nextId(), s.uuid(), type, if (type == "group") "Team" else null,
                (listOf(alice.id) + peers.map { it.id }).toMutableList(), s.now(),
            )
            s.conversations += conv
            texts.forEach { s.messages += StandInState.Message(s.nextId(), s.uuid(), conv.uuid, peers[0].id, "text", it, s.now()) }
            conv
        }
}
