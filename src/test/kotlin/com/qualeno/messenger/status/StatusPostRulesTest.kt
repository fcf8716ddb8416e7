/*
 * Drives the status screen through MainActivity under Robolectric to check two refusals: a picked
 * photo that cannot be read, and a "contacts except" audience with no contacts chosen. Each test
 * enters through fromStatusScreen, which also records the activity so Robolectric's shadow can
 * catch the picker intent and answer it. Server state is read and changed only under a lock on
 * server.state.
 */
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
 * The posting rules the status dialogs rest on: a photo the picker hands over that cannot be read is
 * reported and nothing is posted (the chooser comes back); a contact picker mode cannot be saved
 * without a contact, and the stand-in refuses such an audience too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class StatusPostRulesTest : StatusTestBase() {
    /**
     * Set inside onActivity and only usable while fromStatusScreen's scenario is open, since
     * shadowOf(activity) reads the picker it started and delivers the result to it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun friends() {
        // Added on top of the base class's direct chats, under the same lock every other read of
        // server.state here uses.
        synchronized(server.state) { server.state.addFriendship(alice, bob) }
    }

    /**
     * Like the base fromStatus, but it keeps the activity; use closes the scenario only after body
     * has run.
     */
    private fun fromStatusScreen(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor("Bob")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitFor("Status")
        compose.onNodeWithText("Status").performClick()
        waitFor("My status")
        body()
    }

    /**
     * Limits a match to dialogs, so "Gallery" or "Save" is not confused with the same text on the
     * screen behind.
     */
    private fun inDialog(text: String) = hasText(text) and hasAnyAncestor(isDialog())

    @Test
    fun unreadablePhotoIsReportedAndNothingPosted() = fromStatusScreen {
        tap(hasContentDescription("New status"))
        tap(hasText("Photo gallery"))
        tap(inDialog("Gallery"))
        // The intent that tapping Gallery started; receiveResult must be answered with this same
        // intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        // A content Uri no provider serves: the copy fails.
        val gone = android.net.Uri.parse("content://com.qualeno.messenger.fileprovider/files/missing.png")
        // RESULT_OK with a Uri the content resolver cannot open, so the app's copy of the image
        // fails.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(gone))
        waitFor("Couldn’t read that photo. Try another image.")
        // The chooser shows again after the error.
        waitFor("Gallery")
        assertTrue(synchronized(server.state) { server.state.statuses().none { it.authorId == alice.id } })
    }

    @Test
    fun exceptWithoutContactsCannotBeSaved() {
        fromStatusScreen {
            tap(hasContentDescription("Status privacy"))
            waitFor("Who can see my status updates")
            tap(inDialog("My contacts except…"))
            waitFor("Select at least one contact to hide from before saving.")
            // The rule is enforced in the dialog by the disabled Save, with the hint shown above
            // it.
            compose.onNode(inDialog("Save")).assertIsNotEnabled()
        }
        assertEquals("contacts", server.state.statusAudience(alice.id).mode)
        // Goes around the UI straight to the repository. If the call succeeded, casting the null
        // exception fails the test.
        val refused = runCatching { runBlocking { statusesOf(alice).updatePrivacyAudience("contacts_except") } }
        assertEquals(422, (refused.exceptionOrNull() as retrofit2.HttpException).code())
        // The refused request left the stored mode as it was.
        assertEquals("contacts", server.state.statusAudience(alice.id).mode)
    }
}
