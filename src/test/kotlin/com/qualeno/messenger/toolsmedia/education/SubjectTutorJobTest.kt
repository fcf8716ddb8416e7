package com.qualeno.messenger.toolsmedia.education

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.qualeno.messenger.stubs.addEducationSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start, the subject tutor: a subject's hub starts a session at the chosen
 * level; a blank message is not sent; a question gets the tutor's answer; memory on, two weak topics
 * remembered (the answer names them, a topic chip fills the prompt), then all memory cleared;
 * a session started with exam integrity switched on has it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class SubjectTutorJobTest : EducationTestBase() {
    private fun messages() = synchronized(server.state) { lastSession()?.messages?.map { it.content }.orEmpty() }

    @Test
    fun startsASessionAnswersAndRemembersThenClearsWeakTopics() {
        server.state.addEducationSubject("physics", "Physics AI Tutor", "Motion · energy")
        fromEducationAi {
            tap("Physics AI Tutor")
            tap("A-Level")
            tap("Start AI tutor session")
            waitServer { lastSession() != null }
            assertEquals("alevel", lastSession()!!.level)
            waitFor("Remember weak topics")

            tap(hasContentDescription("Send"))
            compose.waitForIdle()
            assertEquals(emptyList<String>(), messages())

            typeInto("Message", "What is momentum?")
            tap(hasContentDescription("Send"))
            waitServer { messages().size == 2 }
            waitFor("you asked \"What is momentum?\"", substring = true)

            compose.onNode(hasScrollToKeyAction()).performScrollToKey("memory")
            tap("Quiz prep (memory on)")
            waitServer { lastSession()!!.memoryOptIn }
            typeInto("Weak topic", "Vectors")
            tap("Add")
            waitServer { lastSession()!!.weakTopics == listOf("Vectors") }
            // Its answer shows before the next topic is sent (a later answer would replace the next one's).
            waitFor("Vectors")
            typeInto("Weak topic", "Friction")
            tap("Add")
            waitServer { lastSession()!!.weakTopics == listOf("Vectors", "Friction") }
            tap(hasText("Friction") and !hasSetTextAction())
            waitFor("Explain this topic simply: Friction")
            tap(hasContentDescription("Send"))
            waitServer { messages().size == 4 }
            waitFor("Weak topics remembered: Vectors, Friction.", substring = true)

            compose.onNode(hasScrollToKeyAction()).performScrollToKey("memory")
            tap("Clear all memory")
            waitServer { lastSession()!!.weakTopics.isEmpty() }
            waitFor("Memory cleared")
        }
    }

    @Test
    fun examIntegrityIsSentWithTheSession() {
        server.state.addEducationSubject("chemistry", "Chemistry AI Tutor", "Atoms · bonds")
        fromEducationAi {
            tap("Chemistry AI Tutor")
            waitFor("Exam integrity")
            // The hub's second switch: Remember weak topics, then Exam integrity.
            compose.onAllNodes(isToggleable())[1].performClick()
            tap("Start AI tutor session")
            waitServer { lastSession() != null }
            assertTrue(lastSession()!!.examIntegrity)
        }
    }
}
