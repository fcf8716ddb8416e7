package com.qualeno.messenger.account.me

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: the Me tab (bottom bar "Settings") shows Alice's profile card,
 * makes her profile public and private again, then deletes her account: a first confirmation, then
 * the typed word, where a wrong word is refused; the right one deletes the account on the stand-in
 * and signs the app out. The confirmation holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MeAccountJobTest : MeAccountTestBase() {
    @Test
    fun showsCardChangesVisibilityAndDeletesAccount() = fromMeTab {
        val state = server.state
        // The card: Alice's name and its letter.
        assertTrue(compose.onAllNodesWithText("A").fetchSemanticsNodes().isNotEmpty())
        waitFor("Private — hidden from public Find")

        setVisibility("public")
        waitFor("Public — findable in Friends Find")
        setVisibility("private")
        waitFor("Private — hidden from public Find")

        tap("Delete account")
        waitFor("Delete account?")
        tapInDialog("Continue")
        waitFor("Confirm delete")
        val confirm = hasSetTextAction() and hasText("Type DELETE")
        typeWhenReady(confirm, "delete")
        tapInDialog("Delete")
        waitFor("Type DELETE exactly")
        assertTrue(synchronized(state) { alice in state.users })

        retype(confirm, "DELETE")
        tapInDialog("Delete")
        waitServer { alice !in state.users }
        waitFor("Sign in with an email code")
        assertFalse(synchronized(state) { state.tokens.containsValue(alice.id) })
        assertNull(app.container.tokenStore.token)
        assertEquals(0, compose.onAllNodesWithText("Deactivate account").fetchSemanticsNodes().size)
    }
}
