package com.qualeno.messenger.toolsmedia.education

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollToKey
import androidx.core.content.FileProvider
import com.qualeno.messenger.stubs.addEducationSubject
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start, the math tutor: the dashboard's "Photo HW" opens the math hub,
 * whose suggested prompt starts a session already answered; notes are attached (an empty draft is
 * not sent) and the tutor answers from them; the answer is rated; a photo of homework goes to the
 * tutor (the stand-in has no vision and says so).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MathTutorJobTest : EducationTestBase() {
    private fun session() = synchronized(server.state) { lastSession()!! }

    @Test
    fun suggestedPromptNotesRatingAndPhoto() {
        server.state.addEducationSubject("math", "Math AI Tutor", "Explain · solve · practice")
        fromEducationAi {
            tap("Photo HW")
            tap("Explain fractions with a simple example")
            waitServer { lastSession()?.messages?.size == 2 }
            waitFor("you asked \"Explain fractions with a simple example\"", substring = true)
            // The chat's own load of the session (which refills the notes fields) has landed once Send is enabled.
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Send") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

            compose.onNode(hasScrollToKeyAction()).performScrollToKey("notes")
            tap("Paste")
            typeInto("Title", "Fractions sheet")
            tap("Attach notes")
            compose.waitForIdle()
            assertNull(session().notes)
            typeInto("Notes", "A fraction has a numerator and a denominator. Halves are fractions.")
            tap("Attach notes")
            waitServer { session().notes != null }
            waitFor("Notes attached")
            waitFor("Summarize the attached notes in simple points")
            compose.onNode(hasScrollToKeyAction()).performScrollToKey("notes")
            waitFor("Update notes")

            tap(hasContentDescription("Helpful"))
            waitServer { session().messages[1].myRating == 1 }

            waitGone("Notes attached")
            tap(hasContentDescription("Send"))
            waitServer { session().messages.size == 4 }
            waitFor("• Halves are fractions.", substring = true)

            val image = File(app.filesDir, "homework.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
            val uri = FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", image)
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { image.inputStream() }
            tap(hasContentDescription("Photo homework"))
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
            waitServer { session().messages.size == 6 }
            assertEquals("[Photo homework.jpg]", session().messages[4].content)
            waitFor("Photo received", substring = true)
        }
    }
}
