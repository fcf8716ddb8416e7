package com.qualeno.messenger.conversation

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The chat's media sends through the app's start: from the composer's attach panel Alice sends Bob a
 * photo with a caption (Gallery), a document (Document) and a view-once photo (View once) that Bob
 * can open once; the system pickers are answered as Robolectric's activity results. Error paths: a
 * cancelled pick sends nothing, a document that cannot be read is reported.
 */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: on a wider screen Robolectric measures a wrap-content dialog window at two widths on
// every frame, and the media dialog's text field never settles.
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ConversationMediaTest : ConversationTestBase() {
    @Before
    fun clearFileProviderRoots() {
        // FileProvider keeps its roots in a static cache: drop the previous test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Back to the chat list and into the chat again, which lists the messages as the server has them. */
    private fun reopenChat() {
        activity.onBackPressed()
        waitFor("Search chats")
        compose.onNodeWithText("Bob").performClick()
    }

    /** Waits for the sent row [text]; a reload answered before the send can land after it and drop the row (seen on 2 cores), so the chat is opened again then. */
    private fun waitForSentRow(text: String) {
        if (runCatching { waitFor(text) }.isFailure) reopenChat()
        waitFor(text)
    }

    /**
     * A file in the app's files dir, offered as the app's FileProvider names it; its bytes are served
     * through Robolectric's resolver (a ParcelFileDescriptor needs java.io opened to Robolectric).
     */
    private fun shared(file: File) = FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", file).also {
        shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() }
    }

    private fun photo(name: String) = File(app.filesDir, name).also {
        ImageIO.write(BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /** Answers the system picker the composer launched (GetContent) with [file], or cancels it. */
    private fun answerPicker(file: File?) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val result = if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED
        shadowOf(activity).receiveResult(started.intent, result, file?.let { Intent().setData(shared(it)) })
    }

    /** In the composer's media dialog: pick [file] with its [button] (Photo or Video), write [caption], send. */
    private fun pickAndSend(file: File, caption: String?, button: String = "Photo") {
        waitFor(button)
        compose.onNodeWithText(button).performClick()
        answerPicker(file)
        if (caption != null) {
            val field = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
            field.performClick()
            field.performTextInput(caption)
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(caption) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNode(hasContentDescription("Send") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun photoWithCaptionFromGallery() = openChatWithBob {
        attach("Gallery")
        pickAndSend(photo("pier.png"), "Sunset at the pier")
        compose.waitUntil(10_000) { sentByAlice().isNotEmpty() }
        val m = sentByAlice().single()
        assertEquals("image" to "Sunset at the pier", m.type to m.body)
        val payload = m.extra["payload"].toString()
        assertTrue(payload, payload.contains("\"mime\":\"image/") && m.extra["media_url"] != null)
        waitForSentRow("Sunset at the pier")
    }

    @Test
    fun documentIsSentAndOpensFromTheServer() = openChatWithBob {
        val pdf = File(app.filesDir, "notes.pdf").apply { writeText("%PDF-1.4 minutes of the meeting") }
        attach("Document")
        answerPicker(pdf)
        compose.waitUntil(10_000) { sentByAlice().isNotEmpty() }
        val m = sentByAlice().single()
        assertEquals("document", m.type)
        assertTrue(m.extra["payload"].toString(), m.extra["payload"].toString().contains("\"file_name\":\"notes.pdf\""))
        // A tap on the row downloads the file from its media URL and hands it to a viewer.
        waitForSentRow("notes.pdf")
        // A reload that answers late can replace the row under the tap: a person then taps again.
        val open = { compose.onNodeWithText("notes.pdf").performClick(); waitFor("Opened") }
        if (runCatching(open).isFailure) open()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        assertEquals(pdf.readText(), File(app.cacheDir, view.data!!.path!!.removePrefix("/cache/")).readText())
    }

    @Test
    fun viewOncePhotoOpensOnceForBob() = openChatWithBob {
        attach("View once")
        pickAndSend(photo("once.png"), null)
        compose.waitUntil(10_000) { sentByAlice().isNotEmpty() }
        val m = sentByAlice().single()
        assertEquals("image" to true, m.type to m.extra["view_once"])
        waitForSentRow("View once photo · not opened yet")
        val bobChat = chatOf(bob)
        // Bob's copy carries no file URL; opening gives him a one-time link.
        val listed = runBlocking { bobChat.messages(directUuid) }.single { it.uuid == m.uuid }
        assertNull(listed.mediaUrl)
        val open = runBlocking { bobChat.openViewOnce(m.uuid) }
        assertEquals(true, open.firstOpen)
        assertTrue(open.oneTimeMediaUrl != null)
        // Back to the chat list and in again: Alice's row now says Bob opened it.
        reopenChat()
        waitFor("View once photo · opened")
    }

    @Test
    fun cancelledPickSendsNothing() = openChatWithBob {
        attach("Gallery")
        waitFor("Photo")
        compose.onNodeWithText("Photo").performClick()
        answerPicker(null)
        // Nothing is selected, so the dialog's Send stays disabled.
        compose.onNode(hasContentDescription("Send") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Cancel").performClick()
        attach("Document")
        answerPicker(null)
        assertTrue(sentByAlice().isEmpty())
    }

    @Test
    fun unreadableDocumentIsReported() = openChatWithBob {
        attach("Document")
        answerPicker(File(app.filesDir, "gone.pdf"))
        waitFor("Could not read file")
        assertTrue(sentByAlice().isEmpty())
    }
}
