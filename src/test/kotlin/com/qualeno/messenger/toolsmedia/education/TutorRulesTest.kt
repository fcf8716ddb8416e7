/*
 * Checks that the tutor chat refuses a message past the hourly limit. Alice starts at that limit,
 * and after the refusal no message is stored and her question stays in the field.
 */
package com.qualeno.messenger.toolsmedia.education

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.EDUCATION_AI_RATE_LIMIT_PER_HOUR
import com.qualeno.messenger.stubs.addEducationSubject
import com.qualeno.messenger.stubs.educationAi
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rule the tutor chat rests on: a message past the hourly limit is refused with the server's
 * reason, nothing is stored, and the question stays in the field to send later.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class TutorRulesTest : EducationTestBase() {
    @Test
    fun aMessagePastTheHourlyLimitIsRefusedAndKept() {
        server.state.addEducationSubject("english", "English AI Tutor", "Grammar · writing")
        synchronized(server.state) {
            // Exactly EDUCATION_AI_RATE_LIMIT_PER_HOUR timestamps at the current time, so all of
            // them fall within the hour and the next message is one over the limit.
            server.state.educationAi().sent[alice.id] = MutableList(EDUCATION_AI_RATE_LIMIT_PER_HOUR) { Instant.now() }
        }
        fromEducationAi {
            tap("English AI Tutor")
            tap("Start AI tutor session")
            // The session has to exist on the server before a message can be sent into it.
            waitServer { lastSession() != null }
            typeInto("Message", "Is it who or whom?")
            tap(hasContentDescription("Send"))
            waitFor("You have reached the tutor limit", substring = true)
            assertTrue(synchronized(server.state) { lastSession()!!.messages.isEmpty() })
            // Exactly one text field still holds the question, so the draft was neither cleared
            // nor duplicated.
            assertEquals(1, compose.onAllNodes(hasSetTextAction() and hasText("Is it who or whom?")).fetchSemanticsNodes().size)
        }
    }
}
