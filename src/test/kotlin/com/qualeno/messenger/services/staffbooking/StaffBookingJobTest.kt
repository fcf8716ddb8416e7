package com.qualeno.messenger.services.staffbooking

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A provider's profile in the services hub, booking a slot with a wallet deposit, and messaging the provider. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class StaffBookingJobTest : ServicesStaffTestBase() {

    @Test
    fun booksASlotWithLeePayingTheDepositFromTheWallet() {
        synchronized(server.state) { server.state.creditWallet(alice, 50.0) }
        fromShopProfile {
            assertTrue(shown("Haircut"))
            bookService(1) // the beard trim
            assertTrue(shown("Beard trim"))
            tap(hasText("Lee") and hasClickAction())
            compose.waitUntil(10_000) { !shown("Loading times…") && shown("10:00") }
            tap(hasText("10:00") and hasClickAction())
            tap(hasText("Pay deposit now from wallet") and hasClickAction())
            waitFor("Charge 15.00", substring = true)
            // The charge is not approved yet: nothing is booked.
            tap(hasText("Confirm booking") and hasClickAction())
            waitFor("Approve the deposit charge to your wallet first.")
            assertTrue(bookings().isEmpty())

            tap(hasText("Charge 15.00", substring = true) and hasClickAction())
            tap(hasText("Confirm booking") and hasClickAction())
            waitServer { bookings().isNotEmpty() }
            val booking = bookings().single()
            assertEquals(beardTrim.uuid, booking.itemUuid)
            assertEquals("${tomorrow}T10:00:00Z", booking.fields["starts_at"])
            assertEquals("tm-lee", booking.fields["team_member_uuid"])
            assertEquals("held", booking.fields["payment_status"])
            assertEquals(35.0, wallet(alice), 0.001)
            // The hub moves on to my bookings, saying what was booked.
            waitFor("Booked Beard trim", substring = true)
        }
    }

    /** A provider name with a percent sign shows as it is on the booking form. */
    @Test
    fun aPercentSignInTheNameShowsOnTheBookingForm() {
        synchronized(server.state) { shop.fields["display_name"] = "Bob's 100% Barbers" }
        fromShopProfile("Bob's 100% Barbers") {
            bookService(1) // the beard trim
            assertTrue(shown("Bob's 100% Barbers · 15.00", substring = true))
        }
    }

    @Test
    fun messagesTheProviderFromTheProfile() {
        fromShopProfile {
            tap(hasText("Message") and hasClickAction())
            // The direct chat with Bob opens.
            waitServer {
                server.state.conversations.any { it.type == "direct" && it.memberIds.containsAll(listOf(alice.id, bob.id)) }
            }
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
