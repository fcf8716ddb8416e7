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

/**
 * The rules the security history rests on: a dismiss the server refuses (the event was dismissed on
 * the phone meanwhile) shows the error with Retry, and Retry reloads the list; a load the server
 * refuses (the phone revoked the app's session) shows the error with Retry instead of the lists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xxhdpi")
class SecurityHistoryRulesTest : SecurityHistoryTestBase() {
    private val retry = hasText("Retry") and hasClickAction()

    @Test
    fun anEventDismissedOnThePhoneMeanwhileShowsTheErrorAndRetryReloads() = fromSecurityHistory {
        waitFor("new_device · push")
        val alertId = events()[1]["id"] as Long
        runBlocking { phone.dismissSecurityHistory(alertId) }

        tap(hasText("Dismiss") and hasClickAction(), 0)
        // The app words the 404 itself; the banner's fixed hint and its Retry come with it.
        waitFor(NOT_FOUND)
        waitFor(LOAD_FAILED_HINT)
        // The row stays until a refresh confirms it gone.
        assertTrue(shows("new_device · push"))
        tap(retry)
        waitGone("new_device · push")
        waitGone(NOT_FOUND)
        assertTrue(shows("login · email"))
    }

    @Test
    fun aLoadRefusedAfterThePhoneRevokedThisSessionShowsRetry() {
        runBlocking { phone.revokeSecuritySession(sessionIdOf(appToken)) }
        assertTrue(appToken !in synchronized(server.state) { server.state.tokens.keys })
        fromSecurityHistory {
            waitFor(SESSION_EXPIRED)
            waitFor(LOAD_FAILED_HINT)
            assertEquals(0, count(hasText("login · email")))
            // Retry asks again; the server still refuses, and the error stays with its Retry.
            tap(retry)
            compose.waitForIdle()
            waitFor(SESSION_EXPIRED)
            assertEquals(1, count(retry))
        }
    }
}

private const val NOT_FOUND = "Service unavailable on server. Pull to refresh or Retry — not Dual GO."
private const val SESSION_EXPIRED = "Session expired — sign in again."
private const val LOAD_FAILED_HINT = "Security history load failed — tap Retry after your connection returns, or Dismiss."
