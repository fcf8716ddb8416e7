package com.qualeno.messenger.services.stafflist

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import org.junit.Before

/**
 * What the staff list tests share: Alice signed in with Sharjah (AE) as her Services area, and four
 * providers there offering a haircut: Bob (freelancer, 4.6★, closed), Carol (company, verified, 4.2★,
 * closed), Dave (company, 3.5★, open) and Fay (shop company, verified, 4.8★, open, with a pin); Eve
 * sells products only. The app is started on the Services hub (the `qualeno://services` hub link).
 */
abstract class ServicesStaffTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User
    protected lateinit var dave: StandInState.User
    protected lateinit var fay: StandInState.User
    protected lateinit var eve: StandInState.User

    @Before
    fun withProviders() {
        bob = user("Bob")
        carol = user("Carol")
        dave = user("Dave")
        fay = user("Fay")
        eve = user("Eve")
        // The stand-in lives for the class: the providers of an earlier test go first.
        synchronized(server.state) {
            server.state.commerce().businesses.clear()
            server.state.commerce().items.clear()
        }
        provider(bob, "Bob's Barbers", "freelancer", 4.6, open = false, verified = false)
        provider(carol, "Carol's Salon", "company", 4.2, open = false, verified = true)
        provider(dave, "Dave's Spa", "company", 3.5, open = true, verified = false)
        provider(fay, "Fay's Studio", "shop_company", 4.8, open = true, verified = true, "latitude" to 25.34, "longitude" to 55.41)
        synchronized(server.state) {
            server.state.addItem(server.state.becomeSeller(eve, "Eve's Lamps"), mapOf("title" to "Desk lamp", "price" to 20.0))
        }
        app.container.tokenStore.saveLastServicesPath("AE", "Sharjah", null, null, null)
    }

    /** [user]'s business as a provider in Sharjah offering a haircut. */
    protected fun provider(
        user: StandInState.User,
        name: String,
        type: String,
        rating: Double,
        open: Boolean,
        verified: Boolean,
        vararg more: Pair<String, Any?>,
    ): Commerce.Business = synchronized(server.state) {
        val st = server.state
        st.becomeSeller(user, name).also { b ->
            b.fields += mapOf(
                "profile_type" to type, "country_code" to "AE", "city" to "Sharjah",
                "rating_avg" to rating, "rating_count" to 10, "is_verified" to verified,
                "open_status" to mapOf("label" to if (open) "Open now" else "Closed", "is_open" to open),
                "service_slugs" to listOf("haircut"),
            )
            b.fields += more
            st.addItem(b, mapOf("title" to "Haircut", "price" to 50.0, "type" to "service", "service_slug" to "haircut"))
        }
    }

    /** Starts the app on the Services hub; once [firstText] shows, runs [body]. */
    protected fun fromServices(firstText: String, body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://services")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor(firstText)
            body()
        }
    }

    /** Waits until the hub shows [step] (its content's tag). */
    protected fun waitStep(step: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasTestTag("services-step-$step")).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Taps the browse home's audience chip [label] until the staff step shows (a tap right after the
     * start may be undone while the hub settles).
     */
    protected fun tapUntilStaff(label: String) = compose.waitUntil(10_000) {
        val onStaff = { compose.onAllNodes(hasTestTag("services-step-staff")).fetchSemanticsNodes().isNotEmpty() }
        val chip = hasText(label) and hasClickAction() and isEnabled()
        if (!onStaff() && compose.onAllNodes(chip).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodes(chip)[0].performClick()
            compose.waitForIdle()
        }
        onStaff()
    }

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Taps the (first) node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and hasClickAction() and !hasSetTextAction())

    /** Waits until every one of [present] shows and none of [absent] does (a reloaded list). */
    protected fun waitList(present: List<String>, absent: List<String> = emptyList()) = compose.waitUntil(10_000) {
        present.all { shown(it) } && absent.none { shown(it) }
    }
}
