package com.qualeno.messenger.account.username

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Settings tab → Account → Username. Bob's name is refused as taken
 * while it is typed and on Claim; the suggested free name is claimed and its profile link copied;
 * then Bob is looked up by @username and a direct chat with him opened from his card.
 * A tall screen keeps the whole form in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xxhdpi")
class UsernameJobTest : UsernameTestBase() {
    private val usernameField = hasSetTextAction() and hasText("Username")
    private val lookupField = hasSetTextAction() and hasText("@username")

    @Test
    fun refusesTakenNameClaimsFreeOneAndOpensChatWithBob() = fromUsernameScreen {
        waitFor("Claim username")
        // Taken: the check as typed says so, and Claim does not save it.
        type(usernameField, "Bob")
        waitFor("The username has already been taken.")
        tap(hasText("Claim") and hasClickAction())
        waitFor("Use bob1")
        assertNull(synchronized(server.state) { alice.username })

        // The server's suggestion is free: it is claimed.
        tap("Use bob1")
        waitFor("Available")
        tap(hasText("Claim") and hasClickAction())
        waitServer { alice.username == "bob1" }
        waitFor("Current: @bob1")
        val link = "https://orbitchat.example/m/u/bob1"
        waitFor(link)
        tap("Copy link")
        waitFor("Link copied.")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text?.toString())

        // Bob, found by his @username, and a chat with him from his card.
        type(lookupField, "@bob")
        tap(hasText("Find") and hasClickAction())
        waitFor("@bob")
        tap(hasText("Message") and hasClickAction())
        waitForChat()
        waitServer { directWith(bob) != null }
        assertNotNull(directWith(bob))
    }
}
