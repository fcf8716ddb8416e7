package com.qualeno.messenger.status

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.stubs.addFriendship
import com.qualeno.messenger.stubs.statusAudience
import com.qualeno.messenger.stubs.statuses
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Status posting and privacy through the app's start: from the status screen's "New status" hub
 * Alice posts a text status (after trying a blank one, which the dialog refuses) and a photo status
 * with a caption (the system photo picker answered as Robolectric's activity result), then sets her
 * status privacy to "My contacts except…" Bob: the stand-in keeps the audience, and Alice's statuses
 * are in Carol's feed but not in Bob's.
 */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: dialogs with text fields settle under Robolectric only at this width.
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class StatusPostJobTest : StatusTestBase() {
    private lateinit var activity: MainActivity

    @Before
    fun friendsAndFileProvider() {
        synchronized(server.state) {
            server.state.addFriendship(alice, bob)
            server.state.addFriendship(alice, carol)
        }
        // FileProvider keeps its roots in a static cache: drop the previous test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Starts the app and opens Status from the chat list's menu, keeping the activity for the pickers. */
    private fun fromStatusScreen(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor("Bob")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitFor("Status")
        compose.onNodeWithText("Status").performClick()
        waitFor("My status")
        body()
    }

    /** A PNG in the app's files dir, offered as the app's FileProvider names it and served by Robolectric's resolver. */
    private fun sharedPhoto(name: String) = File(app.filesDir, name).let { file ->
        ImageIO.write(BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", file)
        FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", file).also {
            shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() }
        }
    }

    private fun inDialog(text: String) = hasText(text) and hasAnyAncestor(isDialog())

    private fun openHub(mode: String) {
        tap(hasContentDescription("New status"))
        waitFor("Choose how to update", substring = true)
        tap(hasText(mode))
    }

    @Test
    fun postTextAndPhotoThenHideFromBob() = fromStatusScreen {
        // Text status: blank text cannot be posted, typed text is.
        openHub("Text status")
        waitFor("What’s on your mind?")
        val field = hasSetTextAction() and hasAnyAncestor(isDialog())
        compose.onNode(field).performClick()
        compose.onNode(field).performTextInput("   ")
        compose.waitForIdle()
        compose.onNode(inDialog("Post")).assertIsNotEnabled()
        compose.onNode(field).performTextReplacement("Coffee with friends")
        tap(inDialog("Post"))
        waitServer { status(alice, "Coffee with friends") != null }
        waitGone("What’s on your mind?")
        waitFor("1 update ·", substring = true) // the own row counts it
        assertEquals(1, synchronized(server.state) { server.state.statuses().count { it.authorId == alice.id } })

        // Photo status from the gallery, with a caption.
        openHub("Photo gallery")
        tap(inDialog("Gallery"))
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(sharedPhoto("pier.png")))
        waitFor("Add a caption…")
        type(hasSetTextAction() and hasAnyAncestor(isDialog()), "Sunset at the pier")
        tap(inDialog("Post"))
        waitServer { status(alice, "Sunset at the pier") != null }
        val photo = status(alice, "Sunset at the pier")!!
        assertEquals("image", photo.type)
        assertNotNull(photo.mediaUrl)
        waitGone("Add a caption…")
        waitFor("2 updates ·", substring = true)

        // Privacy: My contacts except Bob.
        tap(hasContentDescription("Status privacy"))
        waitFor("Who can see my status updates")
        tap(inDialog("My contacts except…"))
        waitFor("Hide from (0)")
        tap(inDialog("Bob"))
        waitFor("Hidden from 1 contact")
        tap(inDialog("Save"))
        waitServer { server.state.statusAudience(alice.id).mode == "except" }
        waitGone("Who can see my status updates")
    }.also {
        assertEquals(listOf(bob.id), server.state.statusAudience(alice.id).except)
        val bobsFeed = runBlocking { statusesOf(bob).feed() }
        assertTrue(bobsFeed.none { it.user?.id == alice.id })
        val carolsFeed = runBlocking { statusesOf(carol).feed() }
        val alices = carolsFeed.single { it.user?.id == alice.id }.statuses.map { it.body }
        assertEquals(listOf("Coffee with friends", "Sunset at the pier"), alices)
    }
}
