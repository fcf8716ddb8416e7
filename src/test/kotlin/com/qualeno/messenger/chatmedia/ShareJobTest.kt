package com.qualeno.messenger.chatmedia

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.conversation.ConversationTestBase
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start: another app shares a photo with a line of text (ACTION_SEND with
 * EXTRA_TEXT and EXTRA_STREAM) to the signed-in Alice; MainActivity opens the share target, which lists
 * her chats; she picks Bob, the text and the photo reach his chat on the server and the app opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ShareJobTest : ConversationTestBase() {
    @Test
    fun sharedTextAndPhotoGoToThePickedChat() {
        val file = File(app.filesDir, "harbour.png").also { ImageIO.write(BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", it) }
        val uri = FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", file)
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        val send = Intent(Intent.ACTION_SEND).setClass(app, MainActivity::class.java).setType("image/png")
            .putExtra(Intent.EXTRA_TEXT, "The harbour today").putExtra(Intent.EXTRA_STREAM, uri)
        ActivityScenario.launch<MainActivity>(send).use {
            waitFor("Share to")
            waitFor("The harbour today · 1 attachment(s)")
            // The chat list (home, where the app starts) lists Bob too: pick him once it has given way.
            waitGone("Search chats")
            waitFor("Bob")
            compose.onNodeWithText("Bob").performClick()
            waitServer { sentByAlice().size == 2 }
            val (text, photo) = sentByAlice()
            assertEquals("text" to "The harbour today", text.type to text.body)
            assertEquals("image", photo.type)
            assertTrue(photo.extra.toString(), photo.extra["media_url"] != null)
            // The share target gives way to Bob's conversation, which shows the shared text.
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
            waitFor("The harbour today")
            waitGone("Share to")
        }
    }
}
