package com.qualeno.messenger.conversation

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.google.gson.JsonObject
import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.PublishKeysBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * End-to-end encryption in the direct chat with Bob, through the app's start. Bob is played
 * with the app's own crypto (E2eeCrypto) and key route (PUT keys/me): what Alice sends leaves her
 * phone as ciphertext only Bob's key opens. Without Bob's keys the text goes in the clear.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ConversationE2eeTest : ConversationTestBase() {
    /** Bob's identity key pair (public, private) as the app makes one. */
    private val bobKeys = E2eeCrypto.generateIdentityKeyPair()

    private fun publishBobsKeys() = runBlocking {
        val token = synchronized(server.state) { server.state.issueToken(bob) }
        ApiClient.create(server.baseUrl) { token }
            .publishKeys(PublishKeysBody(identityKey = bobKeys.first, deviceId = "bob-phone", platform = "android"))
    }

    /** Sends [text] from the composer and waits until the stand-in holds it and the row shows it. */
    private fun send(text: String) {
        type(hasSetTextAction(), text)
        compose.onNodeWithContentDescription("Send").performClick()
        waitServer { sentByAlice().isNotEmpty() }
        // The composer is cleared; the row shows the text.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty()
        }
        waitFor(text)
    }

    @Test
    fun sentTextLeavesAsCiphertextOnlyBobOpens() {
        publishBobsKeys()
        openChatWithBob {
            send("Meet at the pier")
            val stored = sentByAlice().single()
            assertEquals("encrypted", stored.type)
            assertFalse(stored.body.orEmpty().contains("pier") || stored.extra.toString().contains("pier"))
            val payload = stored.extra["payload"] as JsonObject
            assertEquals(bob.id, payload.get("recipient_user_id").asLong)
            // Bob opens it with his private key and Alice's published identity key.
            val alicePub = runBlocking { chatOf(bob).peerKeys(alice.id).identityKey }!!
            val plain = E2eeCrypto.decryptRatchet(
                stored.body!!, payload.get("nonce").asString, bobKeys.second, alicePub, payload.get("dh_pub").asString,
            )
            assertEquals("Meet at the pier", plain)
        }
    }

    @Test
    fun bobsPlainLongWordShowsAsText() {
        // One word of 20+ letters looks like ciphertext, but the row has no encryption payload.
        runBlocking { chatOf(bob).sendText(directUuid, "Supercalifragilisticexpialidocious") }
        openChatWithBob { waitFor("Supercalifragilisticexpialidocious") }
    }

    @Test
    fun withoutBobsKeysTextGoesInTheClear() = openChatWithBob {
        send("Meet at the pier")
        val stored = sentByAlice().single()
        assertEquals("Meet at the pier", stored.body)
        assertTrue(stored.type != "encrypted")
    }
}
