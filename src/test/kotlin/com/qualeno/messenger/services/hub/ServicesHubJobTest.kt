package com.qualeno.messenger.services.hub

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.stubs.addServiceCartLine
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.sellerTools
import com.qualeno.messenger.stubs.serviceCartOf
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.qualeno.messenger.AppTestRunner

/** The services hub: the area, the taxonomy down to a service's providers, the booking cart. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ServicesHubJobTest : ServicesHubTestBase() {

    @Test
    fun pickAreaThenBrowseDownToTheProvidersOfAService() = fromServices("Filter countries") {
        // No area saved yet: the hub opens on the place ladder, from the countries the providers name.
        waitStep("location")
        tap("United Arab Emirates")
        waitList(listOf("Sharjah", "Dubai"))
        // A harmless mistake: a city filter that matches nothing, then cleared.
        type(hasTestTag("services-location-query"), "Paris")
        waitFor("No matching locations")
        compose.onNode(hasTestTag("services-location-query")).performTextClearance()
        waitGone("No matching locations")
        tap("Sharjah")
        // Sharjah's providers name no sub-city: skipped, then its areas.
        tap("Skip")
        waitList(listOf("Al Majaz", "Al Nahda"), absent = listOf("Marina"))
        tap("Al Majaz")
        waitStep("browse")
        val saved = app.container.tokenStore.lastServicesPath()!!
        assertEquals(listOf("AE", "Sharjah", "Al Majaz"), listOf(saved.countryCode, saved.city, saved.area))

        // The taxonomy: supers, then a super's mains, then a main's services.
        waitList(listOf("Beauty", "Home services", "Cleaning"))
        tap("Beauty")
        waitList(listOf("Hair", "Nails"), absent = listOf("Home services"))
        tap("Hair")
        waitList(listOf("Haircut", "Colouring"), absent = listOf("Nails"))
        tap("Haircut")
        // The haircut's providers in Al Majaz: Bob and Carol, not Dave (Al Nahda) nor Eve (Dubai).
        waitStep("staff")
        waitList(listOf("Bob's Barbers", "Carol's Salon"), absent = listOf("Dave's Spa", "Eve's Cleaners"))
    }

    @Test
    fun bookingCartRemoveALineThenPayTheDepositsFromTheWallet() {
        synchronized(server.state) {
            server.state.creditWallet(alice, 50.0)
            server.state.addServiceCartLine(alice, carolColouring, "2030-02-02T11:00:00Z")
        }
        app.container.tokenStore.saveLastServicesPath("AE", "Sharjah", null, null, "Al Majaz")
        fromServices("Beauty") {
            // Bob's haircut goes into the cart from its booking form: the service's providers, Bob's profile,
            // Book, tomorrow's 09:00 (its 45-minute slots start at 09:00), Add to cart; the hub then shows the cart.
            waitStep("browse")
            // Beauty is tapped again until its mains show (a tap while home settles may be undone).
            compose.waitUntil(15_000) {
                if (!shown("Hair")) tap("Beauty")
                shown("Hair")
            }
            tap("Hair")
            tap("Haircut")
            waitStep("staff")
            // One tap: each tap loads the profile and shows it when loaded, which would undo a later "Book".
            tap(hasText("Bob's Barbers"))
            waitStep("profile")
            tap("Book")
            waitFor("Confirm booking")
            // Today's times come first; tomorrow's are asked once they are in (a late answer for today would replace them).
            compose.waitUntil(10_000) { !shown("Loading times…") }
            tap(LocalDate.now().plusDays(1).toString().takeLast(5))
            tap("09:00")
            tap("Add to cart")
            waitStep("cart")
            // Two lines: the haircut's 50 with the form's full deposit, the colouring's 80 with 30%.
            waitList(listOf("Haircut", "Colouring"))
            waitFor("Subtotal 130.00 · deposits 74.00 USD")
            // The colouring is taken out again.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Remove")).fetchSemanticsNodes().size == 2 }
            val colouringLine = synchronized(server.state) { server.state.serviceCartOf(alice).first { it.itemUuid == carolColouring.uuid } }
            tap(hasText("Remove") and androidx.compose.ui.test.hasAnyAncestor(hasTestTag("cart-line-${colouringLine.lineId}")))
            waitServer { server.state.serviceCartOf(alice).size == 1 }
            waitFor("Subtotal 50.00 · deposits 50.00 USD")
            tap("Checkout deposits from wallet")
            // The deposit is paid from the wallet and the haircut becomes a booking of Bob's.
            waitServer { server.state.sellerTools().bookings.any { it.customerId == alice.id } }
            waitServer { server.state.serviceCartOf(alice).isEmpty() }
            val booking = synchronized(server.state) { server.state.sellerTools().bookings.single { it.customerId == alice.id } }
            assertEquals(bobHaircut.uuid, booking.itemUuid)
            assertEquals("${LocalDate.now().plusDays(1)}T09:00:00Z", booking.fields["starts_at"])
            assertEquals("deposit_held", booking.fields["payment_status"])
            assertEquals(0.0, wallet(alice), 0.001)
            // The hub moves on to my bookings.
            waitStep("history")
        }
    }
}
