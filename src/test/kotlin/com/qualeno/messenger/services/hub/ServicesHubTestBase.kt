package com.qualeno.messenger.services.hub

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.addServiceCategory
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.commerce
import org.junit.Before

/**
 * What the services hub tests share: Alice signed in; the platform's service taxonomy (Beauty with
 * Hair (Haircut, Colouring) and Nails (Manicure); Home services with Cleaning, featured); three
 * providers in the United Arab Emirates: Bob (freelancer) and Carol (company) in Sharjah's Al Majaz,
 * Dave (company) in Sharjah's Al Nahda, Eve (company) in Dubai. The app starts on the Services hub
 * (the `qualeno://services` hub link).
 */
abstract class ServicesHubTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User
    protected lateinit var dave: StandInState.User
    protected lateinit var eve: StandInState.User
    protected lateinit var bobHaircut: Commerce.Item
    protected lateinit var carolColouring: Commerce.Item

    @Before
    fun withCatalogue() {
        bob = user("Bob")
        carol = user("Carol")
        dave = user("Dave")
        eve = user("Eve")
        synchronized(server.state) {
            val st = server.state
            // The stand-in lives for the class: the providers of an earlier test go first.
            st.commerce().businesses.clear()
            st.commerce().items.clear()
            st.addServiceCategory("beauty", "Beauty", emoji = "B")
            st.addServiceCategory("hair", "Hair", "beauty")
            st.addServiceCategory("haircut", "Haircut", "hair")
            st.addServiceCategory("colouring", "Colouring", "hair")
            st.addServiceCategory("nails", "Nails", "beauty")
            st.addServiceCategory("manicure", "Manicure", "nails")
            st.addServiceCategory("home-services", "Home services", emoji = "H")
            st.addServiceCategory("cleaning", "Cleaning", "home-services", featured = true)
        }
        bobHaircut = provider(bob, "Bob's Barbers", "freelancer", "Sharjah", "Al Majaz", "Haircut", "haircut", 50.0)
        carolColouring = provider(carol, "Carol's Salon", "company", "Sharjah", "Al Majaz", "Colouring", "colouring", 80.0)
        provider(carol, "Carol's Salon", "company", "Sharjah", "Al Majaz", "Haircut", "haircut", 60.0)
        provider(dave, "Dave's Spa", "company", "Sharjah", "Al Nahda", "Haircut", "haircut", 40.0)
        provider(eve, "Eve's Cleaners", "company", "Dubai", "Marina", "Home cleaning", "cleaning", 90.0)
    }

    /** [user]'s business as a provider in [city]'s [area] (AE), and its service item [title]. */
    protected fun provider(
        user: StandInState.User,
        name: String,
        type: String,
        city: String,
        area: String,
        title: String,
        slug: String,
        price: Double,
    ): Commerce.Item = synchronized(server.state) {
        val st = server.state
        val business = st.becomeSeller(user, name)
        business.fields += mapOf("profile_type" to type, "country_code" to "AE", "city" to city, "area" to area)
        business.fields["service_slugs"] = ((business.fields["service_slugs"] as? List<*>).orEmpty() + slug).distinct()
        st.addItem(business, mapOf("title" to title, "price" to price, "type" to "service", "service_slug" to slug, "duration_minutes" to 45))
    }

    protected fun wallet(user: StandInState.User): Double = synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    /** Starts the app on the Services hub; once [firstText] shows, runs [body]. */
    protected fun fromServices(firstText: String, body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://services")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor(firstText)
            body()
        }
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /** Waits until the hub shows [step] (its content's tag). */
    protected fun waitStep(step: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasTestTag("services-step-$step")).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps [matcher] until the hub shows [step] (a tap right after the start may be undone while home settles). */
    protected fun tapUntilStep(matcher: SemanticsMatcher, step: String) = compose.waitUntil(15_000) {
        val onStep = { compose.onAllNodes(hasTestTag("services-step-$step")).fetchSemanticsNodes().isNotEmpty() }
        if (!onStep() && compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
        }
        onStep()
    }

    /** Taps the (first) node [matcher] finds once it is there and enabled (a semantics click: no scrolling). */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and hasClickAction() and !hasSetTextAction())

    /** Waits until every one of [present] shows and none of [absent] does (a reloaded list). */
    protected fun waitList(present: List<String>, absent: List<String> = emptyList()) = compose.waitUntil(10_000) {
        present.all { shown(it) } && absent.none { shown(it) }
    }
}
