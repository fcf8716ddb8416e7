/*
 * Checks two refusals in the services hub, each starting from a saved Sharjah/Al Majaz area so the
 * hub opens on browsing with "Beauty" showing. A checkout whose deposits exceed the wallet books
 * nothing and keeps the cart. A one-letter search only asks for more characters, and a longer
 * query then finds both categories and venues.
 */
package com.qualeno.messenger.services.hub

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.addServiceCartLine
import com.qualeno.messenger.stubs.sellerTools
import com.qualeno.messenger.stubs.serviceCartOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the services hub rests on: deposits need the wallet to cover them; search needs 2+ characters. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ServicesHubRulesTest : ServicesHubTestBase() {

    @Test
    fun checkoutWithAShortWalletIsRefusedAndBooksNothing() {
        // Alice's wallet is never credited in this test, so any deposit is more than it can cover.
        synchronized(server.state) { server.state.addServiceCartLine(alice, carolColouring, "2030-03-01T10:00:00Z") }
        app.container.tokenStore.saveLastServicesPath("AE", "Sharjah", null, null, "Al Majaz")
        fromServices("Beauty") {
            tapUntilStep(hasText("Cart"), "cart")
            // The colouring's price of 80 with its 30% deposit gives the 24 shown.
            waitFor("Subtotal 80.00 · deposits 24.00 USD")
            tap("Checkout deposits from wallet")
            waitFor("Insufficient wallet balance", substring = true)
            // Nothing was booked or taken; the cart stays.
            assertTrue(synchronized(server.state) { server.state.sellerTools().bookings.none { it.customerId == alice.id } })
            assertEquals(1, synchronized(server.state) { server.state.serviceCartOf(alice).size })
            assertEquals(0.0, wallet(alice), 0.001)
            waitStep("cart")
        }
    }

    @Test
    fun searchNeedsTwoCharactersThenFindsCategoriesAndVenues() {
        app.container.tokenStore.saveLastServicesPath("AE", "Sharjah", null, null, "Al Majaz")
        fromServices("Beauty") {
            type(hasTestTag("services-search"), "h")
            // Excluding nodes that accept text input means the Search button is tapped rather than
            // the field.
            tap(hasText("Search") and !hasSetTextAction())
            waitFor("Type at least 2 characters.")
            // Clearing the field first means "hair" is typed on its own and not appended to the
            // earlier "h".
            compose.onNode(hasTestTag("services-search")).performTextClearance()
            type(hasTestTag("services-search"), "hair")
            // Eve's venue lies in Dubai's Marina, outside the saved Sharjah area, so it must stay
            // out of the results.
            tap(hasText("Search") and !hasSetTextAction())
            // "hair": the categories Hair and Haircut, and the Sharjah venues offering a haircut.
            waitList(listOf("Hair", "Haircut", "Bob's Barbers · Al Majaz", "Dave's Spa · Al Nahda"), absent = listOf("Eve's Cleaners · Marina"))
            tap("Bob's Barbers · Al Majaz")
            // A venue opens on its profile.
            waitStep("profile")
        }
    }
}
