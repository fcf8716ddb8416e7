package com.qualeno.messenger.features.settings

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.deviceSettings
import com.qualeno.messenger.stubs.sessionsOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Me tab → Settings → Linked devices): Alice's sessions are
 * listed, a link code is shown and a tablet signs in with it, a wrong code typed here is refused,
 * the tablet is signed out, then every other session. The claim dialog holds a text field, so the
 * screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class LinkedDevicesJobTest : SignedInTestBase() {
    @Test
    fun listsLinksRevokesAndSignsOutOtherSessions() {
        val state = server.state
        val bob = user("Bob")
        val appToken = app.container.tokenStore.token
        runBlocking { chatOf(bob).startDirect(phone = alice.phone) }
        // Alice is also signed in on a second phone.
        synchronized(state) { state.issueToken(alice) }

        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            openSettingsHub()
            waitFor("Linked devices")
            compose.onNodeWithText("Linked devices").performClick()
            waitFor("Active sessions")
            waitFor("This device", substring = true)
            assertEquals(1, compose.onAllNodesWithText("Sign out").fetchSemanticsNodes().size)

            // Link a device: the account's link code shows; a tablet signs in with it.
            compose.onNodeWithText("Link a device").performClick()
            val code = synchronized(state) { state.deviceSettings().liveLinkCode(alice.id)!!.code }
            waitFor(code)
            runBlocking { FeaturesRepository(ApiClient.create(server.baseUrl) { null }).claimLinkCode(code, "Tablet") }
            compose.onNodeWithText("Done").performClick()
            waitFor("Tablet")
            waitServer { state.sessionsOf(alice.id).size == 3 }

            // A mistyped code entered here is refused by the server.
            compose.onNodeWithText("Enter link code").performClick()
            waitFor("Link with code")
            compose.onNode(hasSetTextAction()).performClick()
            compose.onNode(hasSetTextAction()).performTextInput("WRONG123")
            compose.onNodeWithText("Sign in").performClick()
            waitFor("This link code is invalid or has expired.")
            compose.onNodeWithText("Cancel").performClick()

            // The tablet (the last session row) is signed out.
            compose.onAllNodesWithText("Sign out")[1].performClick()
            waitFor("“Tablet” will be signed out remotely. It must link again to reconnect.")
            compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
            waitServer { state.sessionsOf(alice.id).values.none { it.name == "Tablet" } }
            waitFor("Device signed out")
            waitGone("Tablet")

            // Then every other session: only the app's own stays.
            compose.onNodeWithText("Sign out other sessions").performClick()
            waitFor("Sign out all other sessions?")
            compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
            waitServer { state.sessionsOf(alice.id).keys == setOf(appToken) }
            waitFor("Other sessions signed out")
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Sign out").fetchSemanticsNodes().isEmpty() }
        }
    }
}
