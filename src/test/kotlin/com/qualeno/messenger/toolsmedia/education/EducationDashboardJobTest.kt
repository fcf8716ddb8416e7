package com.qualeno.messenger.toolsmedia.education

import com.qualeno.messenger.stubs.EducationAi
import com.qualeno.messenger.stubs.addEducationLesson
import com.qualeno.messenger.stubs.addEducationSubject
import com.qualeno.messenger.stubs.educationAi
import com.qualeno.messenger.stubs.educationSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: apps dashboard → Education → Education AI. The dashboard lists the
 * server's subjects (not the app's fallback catalog), its short lessons and Alice's earlier session;
 * a subject the server marks unavailable only says it is coming soon; an earlier session continues
 * in the tutor chat; a lesson opens in full and "Apply lesson" starts a session with it as notes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class EducationDashboardJobTest : EducationTestBase() {
    @Test
    fun listsSubjectsLessonsAndSessionsThenContinuesOneAndAppliesALesson() {
        val physics = server.state.addEducationSubject("physics", "Physics AI Tutor", "Motion · energy")
        server.state.addEducationSubject("chemistry", "Chemistry AI Tutor", "Atoms · bonds")
        server.state.addEducationSubject("history", "History AI Tutor", available = false)
        server.state.addEducationLesson("physics", "Newton's laws", "A body stays at rest unless a force acts on it. Force equals mass times acceleration.", minutes = 6)
        synchronized(server.state) {
            val s = server.state
            s.educationAi().sessions += EducationAi.Session(s.uuid(), alice.id, physics, "explain", "general", "en", false, false, s.now())
                .also { it.messages += EducationAi.Message(s.nextId(), "user", "What is inertia?") }
        }
        fromEducationAi {
            waitFor("Chemistry AI Tutor")
            waitFor("Newton's laws")
            waitFor("Stub until GROQ_API_KEY", substring = true)
            assertTrue(compose.onAllNodesWithText("Islamiyat AI Tutor").fetchSemanticsNodes().isEmpty())

            tap("History AI Tutor")
            waitFor("History AI Tutor — coming soon")
            assertEquals(1, synchronized(server.state) { server.state.educationSessions(alice).size })

            tap("What is inertia?")
            waitFor("Remember weak topics")
            tap(androidx.compose.ui.test.hasContentDescription("Back"))
            tap("Newton's laws")
            waitFor("Force equals mass times acceleration.", substring = true)
            tap("Apply lesson")
            waitServer { server.state.educationSessions(alice).size == 2 && lastSession()?.notes != null }
            val applied = lastSession()!!
            assertEquals("physics", applied.subject.key)
            assertEquals("Newton's laws", applied.notesTitle)
            waitFor("Remember weak topics")
            waitFor("Newton's laws")
        }
    }
}
