package com.qualeno.messenger.services.bookings

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.SellerTools
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.sellerTools
import org.junit.Before

/**
 * What the "My bookings" tests share: Alice signed in with a services area chosen before (Dubai,
 * Marina), Bob's barber shop with a haircut and a beard trim; the app is started on the services
 * hub (the `qualeno://services` hub link) and its "My bookings" opens the history.
 */
abstract class BookingHistoryTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var shop: Commerce.Business
    protected lateinit var haircut: Commerce.Item
    protected lateinit var beardTrim: Commerce.Item

    @Before
    fun withBarberShop() {
        bob = user("Bob")
        synchronized(server.state) {
            val st = server.state
            shop = st.becomeSeller(bob, "Bob's Barbers")
            shop.fields += mapOf("profile_type" to "company", "city" to "Dubai", "area" to "Marina")
            haircut = st.addItem(shop, mapOf("title" to "Haircut", "price" to 30.0, "type" to "service"))
            beardTrim = st.addItem(shop, mapOf("title" to "Beard trim", "price" to 15.0, "type" to "service"))
        }
        app.container.tokenStore.saveLastServicesPath("AE", "Dubai", null, null, "Marina")
    }

    protected fun booking(uuid: String): SellerTools.Booking =
        synchronized(server.state) { server.state.sellerTools().bookings.first { it.uuid == uuid } }

    protected fun wallet(user: StandInState.User): Double = synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    /** Starts the app on the services hub, opens its "My bookings" and, once the history shows, runs [body]. */
    protected fun fromBookings(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://services")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            // A tap right after the start may be undone by the settling home: tap until the history shows.
            compose.waitUntil(15_000) {
                val open = compose.onAllNodes(hasTestTag("services-bookings")).fetchSemanticsNodes().isNotEmpty()
                val button = hasText("My bookings") and hasClickAction() and isEnabled()
                if (!open && compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(button)[0].performSemanticsAction(SemanticsActions.OnClick)
                    compose.waitForIdle()
                }
                open
            }
            waitFor("Wallet:", substring = true)
            body()
        }
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /** The button [label] on the card of booking [uuid]. */
    protected fun cardButton(uuid: String, label: String): SemanticsMatcher =
        hasText(label) and hasClickAction() and hasAnyAncestor(hasTestTag("booking-$uuid"))

    protected fun cardShows(uuid: String, text: String, substring: Boolean = false): Boolean =
        compose.onAllNodes(hasText(text, substring = substring) and hasAnyAncestor(hasTestTag("booking-$uuid"))).fetchSemanticsNodes().isNotEmpty()

    /** Taps the node [matcher] finds once it is there and enabled (a semantics click: no scrolling). */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
}
