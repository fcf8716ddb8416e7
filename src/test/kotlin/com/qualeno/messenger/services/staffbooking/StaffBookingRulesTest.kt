package com.qualeno.messenger.services.staffbooking

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addServiceBooking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the booking rests on: a taken time is not offered, a deposit the wallet cannot cover books nothing, and a chat's booking card leads back to the provider. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class StaffBookingRulesTest : ServicesStaffTestBase() {

    @Test
    fun aTakenTimeIsNotOfferedAndAShortWalletBooksNothing() {
        val carol = user("Carol")
        // Carol's 11:00 booking tomorrow takes that slot, so the haircut form should offer 10:00
        // but not 11:00.
        synchronized(server.state) { server.state.addServiceBooking(carol, haircut, startsAt = "${tomorrow}T11:00:00Z") }
        fromShopProfile {
            bookService(0) // the haircut
            assertTrue(shown("10:00"))
            assertFalse(shown("11:00"))
            tap(hasText("10:00") and hasClickAction())
            tap(hasText("Pay deposit now from wallet") and hasClickAction())
            tap(hasText("Charge 30.00", substring = true) and hasClickAction())
            tap(hasText("Confirm booking") and hasClickAction())
            // The refusal must leave everything as it was: no booking, Alice's wallet still at
            // 0.0, and the form still open.
            waitFor("Insufficient wallet balance", substring = true)
            assertTrue(bookings().isEmpty())
            assertEquals(0.0, wallet(alice), 0.001)
            // Still on the form, the times reloaded.
            assertTrue(shown("Confirm booking"))
        }
    }

    /** Alice turns to the day after and back to tomorrow while the day after's times are on their way: their late answer does not fill tomorrow. */
    @Test
    fun lateTimesOfAnotherDayStayOutOfTheChosenDay() {
        val carol = user("Carol")
        synchronized(server.state) { server.state.addServiceBooking(carol, beardTrim, startsAt = "${tomorrow}T11:00:00Z") }
        val dayAfter = tomorrow.plusDays(1).toString()
        var dayAfterAskedAt = 0L
        // Only requests whose `date` query is the day after are held, for 3000 ms, and the moment
        // such a request arrives is recorded in `dayAfterAskedAt`.
        server.answerDelay = { r ->
            if (r.requestUrl?.queryParameter("date") == dayAfter) 3_000L.also { dayAfterAskedAt = System.currentTimeMillis() } else 0L
        }
        try {
            fromShopProfile {
                bookService(1) // the beard trim
                // The chip label is the last five characters of the ISO date, its month-day part.
                tap(hasText(dayAfter.takeLast(5)) and hasClickAction())
                // This waits until the day-after request has reached the server, so the switch
                // back to tomorrow happens while that answer is still held.
                waitServer { dayAfterAskedAt > 0 }
                tap(hasText(tomorrowChip) and hasClickAction())
                compose.waitUntil(10_000) { !shown("Loading times…") && shown("10:00") }
                // The answer for the day after has come back meanwhile.
                compose.waitUntil(10_000) { compose.waitForIdle(); System.currentTimeMillis() > dayAfterAskedAt + 4_000 }
                // More than 4000 ms have now passed since the held request arrived, which is
                // longer than its 3000 ms delay, so its answer has landed. Carol's 11:00 booking
                // only takes tomorrow's slot. If the day after's times had replaced tomorrow's,
                // 11:00 would show here.
                assertTrue(shown("10:00"))
                assertFalse(shown("11:00"))
            }
        } finally {
            // The delay is cleared even when the test fails.
            server.answerDelay = { 0L }
        }
    }

    @Test
    fun aBookingCardInTheChatOpensTheProviderAgain() {
        val chat = kotlinx.coroutines.runBlocking { chatOf(bob).startDirect(phone = alice.phone) }
        synchronized(server.state) {
            val st = server.state
            val payload = JsonObject().apply {
                addProperty("booking_uuid", "bk-old")
                addProperty("business_uuid", shop.uuid)
                addProperty("business_name", "Bob's Barbers")
                addProperty("title", "Haircut")
                addProperty("status", "completed")
            }
            // The message from Bob carries the booking card's `payload`, with status `completed`,
            // for the UI to render.
            st.messages += StandInState.Message(
                st.nextId(), st.uuid(), chat.uuid, bob.id, "text", "Your booking", st.now(),
                linkedMapOf("payload" to payload),
            )
        }
        androidx.test.core.app.ActivityScenario.launch(com.qualeno.messenger.MainActivity::class.java).use {
            waitFor("Bob")
            tap(hasText("Bob") and hasClickAction())
            waitFor("Book again")
            tap(hasText("Book again") and hasClickAction())
            // "Beard trim" and the business name only show once the provider's page has opened.
            waitFor("Beard trim")
            assertTrue(shown("Bob's Barbers"))
        }
    }
}
