package com.qualeno.messenger.account.username

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: New chat → More → Show my invite QR shows Alice's own card (name,
 * @username, QR, share link); a pasted link that leads to no one is refused, Bob's pasted profile
 * link finds him and Message opens a direct chat with him. The camera and gallery scans need a
 * device; the pasted path is the one a test can take.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xxhdpi")
class QrContactCardJobTest : UsernameTestBase() {
    private val pasteField = hasSetTextAction() and hasText("Paste link or @username")

    @Test
    fun showsOwnCardAndOpensChatFromBobsPastedLink() {
        synchronized(server.state) { alice.username = "alice" }
        fromQrCard {
            waitFor("@alice")
            waitFor("https://orbitchat.example/m/u/alice")
            compose.waitUntil(10_000) {
                compose.onAllNodesWithContentDescription("My contact QR").fetchSemanticsNodes().isNotEmpty()
            }

            // A link to no one: nothing is found, no chat is started.
            type(pasteField, "https://orbitchat.example/m/u/nobody_here")
            tap(hasText("Resolve") and hasClickAction())
            waitFor("Contact not found")
            assertTrue(!shows("Message"))

            compose.onNode(pasteField).performTextReplacement("https://orbitchat.example/m/u/bob")
            tap(hasText("Resolve") and hasClickAction())
            waitFor("@bob")
            tap(hasText("Message") and hasClickAction())
            waitForChat()
            waitServer { directWith(bob) != null }
            assertNull(directWith(carol))
        }
    }
}
