package com.qualeno.messenger.services.staffbooking

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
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
import java.time.LocalDate
import org.junit.Before

/**
 * What the staff profile and booking tests share: Alice signed in, Bob's barber shop (a company in
 * Dubai with a haircut and a beard trim, and two barbers); the app is started on the shop's profile
 * through the services hub's staff link (`qualeno://services/staff/<uuid>`).
 */
abstract class ServicesStaffTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var shop: Commerce.Business
    protected lateinit var haircut: Commerce.Item
    protected lateinit var beardTrim: Commerce.Item

    /** Tomorrow, as the booking form's day chips label it ("MM-DD") and as the stand-in dates it. */
    protected val tomorrow: LocalDate = LocalDate.now().plusDays(1)
    protected val tomorrowChip: String get() = tomorrow.toString().takeLast(5)

    @Before
    fun withBarberShop() {
        bob = user("Bob")
        synchronized(server.state) {
            val st = server.state
            shop = st.becomeSeller(bob, "Bob's Barbers")
            shop.fields += mapOf(
                "profile_type" to "company", "city" to "Dubai", "area" to "Marina",
                "team" to listOf(
                    mapOf("uuid" to "tm-sam", "display_name" to "Sam", "role_title" to "Barber"),
                    mapOf("uuid" to "tm-lee", "display_name" to "Lee", "role_title" to "Senior barber"),
                ),
            )
            haircut = st.addItem(shop, mapOf("title" to "Haircut", "price" to 30.0, "type" to "service", "duration_minutes" to 60))
            beardTrim = st.addItem(shop, mapOf("title" to "Beard trim", "price" to 15.0, "type" to "service", "duration_minutes" to 60))
        }
    }

    protected fun bookings(): List<SellerTools.Booking> =
        synchronized(server.state) { server.state.sellerTools().bookings.filter { it.customerId == alice.id }.toList() }

    protected fun wallet(user: StandInState.User): Double = synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    /** Starts the app on the shop's profile (its staff link, which Android resolves through the manifest); once its [name] and services show, runs [body]. */
    protected fun fromShopProfile(name: String = "Bob's Barbers", body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://services/staff/${shop.uuid}"))
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor(name)
            waitFor("Beard trim")
            body()
        }
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /** Taps the [index]th node [matcher] finds once it is there and enabled (a semantics click: no scrolling). */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Opens the booking form of the profile's [index]th service ("Book"), on tomorrow. */
    protected fun bookService(index: Int) {
        tap(hasText("Book") and hasClickAction(), index)
        waitFor("Confirm booking")
        // Today's times come first; tomorrow's are asked once they are in.
        compose.waitUntil(10_000) { !shown("Loading times…") }
        tap(hasText(tomorrowChip) and hasClickAction())
        compose.waitUntil(10_000) { !shown("Loading times…") && shown("10:00") }
    }
}
