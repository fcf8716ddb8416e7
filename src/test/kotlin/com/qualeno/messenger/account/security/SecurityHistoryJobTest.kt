package com.qualeno.messenger.account.security

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

/**
 * Through the app's start: Settings tab → Security history. Both of Alice's events and both
 * of her sessions show; this device's session offers no Revoke (only the other one can be revoked).
 * The new-device alert is dismissed, then the phone's session revoked, after which the phone's token
 * is refused. A tall screen keeps the whole list in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xxhdpi")
class SecurityHistoryJobTest : SecurityHistoryTestBase() {
    private val revoke = hasText("Revoke") and hasClickAction()
    private val dismiss = hasText("Dismiss") and hasClickAction()

    @Test
    fun showsEventsAndSessionsDismissesAnEventAndRevokesThePhone() = fromSecurityHistory {
        waitFor("new_device · push")
        waitFor("login · email")
        waitFor("This device", substring = true)
        waitFor("Signed-in session", substring = true)
        // Two sessions, one Revoke: the session the app runs on cannot be revoked from here.
        assertEquals(1, count(revoke))
        assertEquals(2, count(dismiss))

        // The newest event comes first: the new-device alert is dismissed.
        tap(dismiss, 0)
        waitGone("new_device · push")
        assertTrue(shows("login · email"))
        val (login, alert) = events()
        assertEquals(true, alert["dismissed"])
        assertEquals(null, login["dismissed"])

        // The phone's session is revoked: it leaves the list and its token is refused.
        tap(revoke)
        waitServer { phoneToken !in server.state.tokens }
        compose.waitUntil(10_000) { !shows("Signed-in session", substring = true) }
        assertTrue(shows("This device", substring = true))
        assertTrue(appToken in synchronized(server.state) { server.state.tokens.keys })
        val refused = runBlocking { runCatching { phone.securitySessions() }.exceptionOrNull() }
        assertEquals(401, (refused as HttpException).code())
    }
}
