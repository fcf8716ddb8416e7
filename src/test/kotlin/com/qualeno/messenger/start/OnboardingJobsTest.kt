/*
 * Drives sign-in, the terms agreement, profile setup, privacy onboarding, number change and
 * recovery email through MainActivity against one StandInServer started for the whole class,
 * checking both the screens and the server's user records. Every test creates its own users with
 * distinct emails, since the server's state carries over between tests. Change number and recovery
 * email are opened by route on the app's NavHostController, which is dug out of the activity
 * lifecycle's observers. Effects run on a StandardTestDispatcher, and UiDispatcherFlush is ordered
 * outermost around the compose rule.
 */
package com.qualeno.messenger.start

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.onboarding
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Onboarding and the account's contact settings through MainActivity → MessengerNav against the
 * stand-in: profile setup up to privacy onboarding, change number and recovery email.
 * Settings screens are not in the build, so change number and recovery email open their routes on
 * the app's own NavHostController.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class OnboardingJobsTest {
    /**
     * One server for the class: started before the first test and closed after the last, so users
     * and codes from earlier tests stay in its state.
     */
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    /**
     * The lowest order makes this the outermost rule, so it wraps the compose rule below.
     */
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    /**
     * Effects are queued on a StandardTestDispatcher rather than run at once; compose's waits
     * advance them.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()
    private val state get() = server.state
    /**
     * Set by launch() and closed after each test, so every test starts a fresh activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeActivity() {
        scenario?.close()
    }

    /**
     * Builds a verified user whose password is "pass-" plus the email, marks the email verified
     * with the server's clock, and adds it to the server's users under the state lock.
     */
    private fun user(email: String, phone: String?, name: String?): StandInState.User =
        StandInState.User(state.nextId(), email, phone, name, "pass-$email", verified = true)
            .also { it.extra["email_verified_at"] = state.now(); synchronized(state) { state.users += it } }

    private fun launch() {
        // Every launch goes through here, so this flag is set before MainActivity starts in each
        // test.
        app.container.settingsPrefs.day1GuideDone = true
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Waits up to 10 seconds for any node showing [text]; waitUntil fails the test on timeout.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode needs exactly one clickable node with [text] when it is acted on.
     */
    private fun button(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasClickAction())

    /**
     * Home counts as shown once a selectable "Chat" node exists.
     */
    private fun waitForHome() = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText("Chat") and isSelectable()).fetchSemanticsNodes().isNotEmpty()
    }

    /** Signs in on the app's own sign-in screen. */
    private fun signIn(u: StandInState.User) {
        launch()
        // The sign-in form is typed into only after its Password field has appeared.
        waitFor("Password")
        rule.onNodeWithText("Email").performTextInput(u.email!!)
        rule.onNodeWithText("Password").performTextInput(u.password!!)
        button("Sign in").performClick()
    }

    /** Starts signed in as [u] on home, then opens [route] on the app's NavHostController. */
    private fun openSignedIn(u: StandInState.User, route: String) {
        // The server's token and the user id are stored before launch, so the app opens signed in
        // and skips the sign-in screen.
        app.container.tokenStore.token = state.issueToken(u)
        app.container.tokenStore.userId = u.id
        launch()
        waitForHome()
        // Navigates on the activity's thread, once home has shown.
        scenario!!.onActivity { it.appNav().navigate(route) }
    }

    /** The NavHostController MessengerNav remembers: NavHost makes it observe the activity's lifecycle. */
    private fun MainActivity.appNav(): NavHostController {
        // Reads the private observerMap of the activity's LifecycleRegistry, then returns the
        // first NavHostController held in a declared field of any observer; firstNotNullOf fails
        // if no observer holds one.
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(lifecycle) as Iterable<*>
        return observers.map { (it as Map.Entry<*, *>).key!! }.firstNotNullOf { o ->
            o.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(o) as? NavHostController }
        }
    }

    /** Signs in as a new account without a name: profile setup comes first. */
    private fun signInNewAccount(email: String): StandInState.User {
        val u = user(email, null, null)
        // The current terms are accepted first, so after sign-in the only step shown is profile
        // setup.
        TermsAgreementStore(app).accept()
        signIn(u)
        waitFor("How should people see you?")
        return u
    }

    @Test
    fun signInWithoutTheCurrentTermsAsksForAgreementThenOpensHome() {
        val u = user("tom@example.test", null, "Tom")
        // Stores an agreement at version 1 with commit(), which writes before launch, so sign-in
        // finds agreement saved but asks again before home.
        app.getSharedPreferences("gl_terms_agreement", 0).edit().putInt("agreement_version", 1)
            .putLong("accepted_at_ms", 1L).commit()
        signIn(u)
        waitFor("Agree and continue")
        button("Agree and continue").performClick()
        waitForHome()
        assertTrue(TermsAgreementStore(app).hasAgreed)
    }

    @Test
    fun profileSetupRefusesABlankNameThenSavesItAndOpensPrivacyOnboarding() {
        val u = signInNewAccount("gia@example.test")
        // A name of only spaces must leave Continue disabled.
        rule.onNodeWithText("Your name").performTextInput("   ")
        button("Continue").assertIsNotEnabled()
        rule.onNodeWithText("Your name").performTextReplacement("Gia Lee")
        button("Continue").performClick()
        waitFor("Welcome to LeadSnap")
        assertEquals("Gia Lee", synchronized(state) { u.name })
        // Saving the name alone leaves onboarding_done unset; privacy onboarding sets it.
        assertEquals(null, synchronized(state) { u.extra["onboarding_done"] })
    }

    /** The whole form fits on this screen: performScrollTo would loop, its scrolls queue on the paused effect dispatcher. */
    @Test @Config(qualifiers = "w411dp-h2000dp-xxhdpi")
    fun privacyOnboardingNeedsTheAgeBoxThenSavesTheProfileAndOpensHome() {
        synchronized(state) {
            // Bakery's parent_id 5 makes it a child of Food, so the form shows it under Food.
            state.onboarding.categories += mapOf("id" to 5, "slug" to "food", "name" to "Food", "parent_id" to null)
            state.onboarding.categories += mapOf("id" to 6, "slug" to "bakery", "name" to "Bakery", "parent_id" to 5)
        }
        // The stored country code OM is what the saved profile's country_code is expected to be
        // below.
        app.container.tokenStore.countryCode = "OM"
        val u = signInNewAccount("noa@example.test")
        rule.onNodeWithText("Your name").performTextInput("Noa Kim")
        button("Continue").performClick()
        waitFor("Food")
        rule.onNodeWithText("Nickname").performTextInput("noa")
        button("Create my profile").assertIsNotEnabled()
        // The age box is the screen's only toggleable node; Create my profile stays disabled until
        // it is ticked.
        rule.onNode(isToggleable()).performClick()
        button("Food").performClick()
        button("Bakery").performClick()
        button("Create my profile").performClick()
        waitForHome()
        val saved = synchronized(state) { u.extra.toMap() }
        // Checks nickname, country code and the onboarding flag in one comparison, so a failure
        // shows all three.
        assertEquals(listOf("noa", "OM", true), listOf(saved["nickname"], saved["country_code"], saved["onboarding_done"]))
    }

    @Test
    fun changeNumberRefusesAWrongCodeThenMovesTheAccount() {
        val u = user("hal@example.test", "+971500000001", "Hal")
        openSignedIn(u, "change-number")
        waitFor("Current number: +971500000001")
        // Typed in local form; the prompt awaited next shows the number as +971500000002.
        rule.onNodeWithText("New number").performTextInput("0500000002")
        button("Send code").performClick()
        waitFor("Enter the code we texted to +971500000002.")

        // The code the server recorded for the new number.
        val code = state.lastCode("+971500000002")!!
        // Enters a code sure to differ from the real one: if the server sent 111111 this types
        // 222222, otherwise 111111.
        rule.onNodeWithText("Code").performTextInput(if (code == "111111") "222222" else "111111")
        button("Verify").performClick()
        waitFor("That code is invalid or expired. Request a new one.")
        // A wrong code must leave the account's number unchanged.
        assertEquals("+971500000001", synchronized(state) { u.phone })

        rule.onNodeWithText("Code").performTextReplacement(code)
        button("Verify").performClick()
        waitFor("+971500000001 → +971500000002")
        assertEquals("+971500000002", synchronized(state) { u.phone })
        // The app's token store must carry the new number as well as the server.
        assertEquals("+971500000002", app.container.tokenStore.phone)
        button("Done").performClick()
        waitForHome()
    }

    @Test
    fun recoveryEmailIsVerifiedWithTheMailedCodeThenRemoved() {
        val u = user("ida@example.test", "+971500000003", "Ida")
        openSignedIn(u, "secondary-email")
        waitFor("Not set")
        // The account's primary email, which the screen refuses as a recovery address.
        rule.onNodeWithText("Email").performTextInput("ida@example.test")
        button("Send code").performClick()
        waitFor("Choose a different address than your primary account email.")

        rule.onNodeWithText("Email").performTextReplacement("ida.backup@example.test")
        button("Send code").performClick()
        waitFor("Enter the code we emailed to ida.backup@example.test.")
        // Types the code the server recorded for the backup address.
        rule.onNodeWithText("6-digit code").performTextInput(state.lastCode("ida.backup@example.test")!!)
        button("Verify").performClick()
        waitFor("Recovery email verified")
        assertEquals("ida.backup@example.test", synchronized(state) { u.extra["secondary_email"] })
        button("Done").performClick()
        waitForHome()

        // Reopens the route after Done returned home; with a verified address set, the screen now
        // offers removal.
        scenario!!.onActivity { it.appNav().navigate("secondary-email") }
        waitFor("Remove recovery email")
        rule.onNodeWithText("ida.backup@example.test").assertExists()
        button("Remove recovery email").performClick()
        // Confirms in the removal prompt; only then is secondary_email cleared on the server.
        button("Remove").performClick()
        waitFor("Recovery email removed.")
        rule.onNodeWithText("Not set").assertExists()
        assertEquals(null, synchronized(state) { u.extra["secondary_email"] })
    }
}
