package com.qualeno.messenger.account.me

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the Me tab's jobs rest on: deactivating keeps the account but ends every session of it
 * (this phone's and another) and signs the app out; the about screen refuses a website that is not
 * an http(s) address with a dotted host, and saves nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MeAccountRulesTest : MeAccountTestBase() {
    @Test
    fun deactivateKeepsAccountAndEndsEverySession() {
        val state = server.state
        // Alice is also signed in on a second phone.
        synchronized(state) { state.issueToken(alice) }
        fromMeTab {
            tap("Deactivate account")
            waitFor("Deactivate account?")
            tapInDialog("Deactivate")
            waitServer { alice.extra["deactivated"] == true }
            waitFor("Sign in with an email code")
            synchronized(state) {
                assertTrue(alice in state.users)
                assertTrue(state.tokens.values.none { it == alice.id })
            }
            assertNull(app.container.tokenStore.token)
        }
    }

    @Test
    fun aboutRefusesWebsiteWithoutHttpHost() = fromMeTab {
        openMeRow("About")
        waitFor("Nothing to save")
        // The fields are disabled (no SetText) until the about loads: waited for before typing.
        typeWhenReady(hasSetTextAction() and hasText("Website (optional)"), "localhost")
        tap("Save about")
        waitFor("Soft-fail error — enter a valid http(s) website, or leave blank.")
        synchronized(server.state) { assertNull(alice.extra["profile_link"]) }
    }
}
