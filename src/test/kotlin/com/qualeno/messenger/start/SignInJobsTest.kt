package com.qualeno.messenger.start

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sign-in through MainActivity → MessengerNav from the sign-in screen against the stand-in:
 * email and password, phone and texted code, registration by email and by phone,
 * code verification, forgotten password and the password set after a code sign-in.
 * The terms count as agreed, so each sign-in ends on home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SignInJobsTest {
    /**
     * One server serves every test of the class, so each test uses its own email address or phone
     * number.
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
     * Order 0 is lower than the compose rule's order 1, so this rule wraps it: it is in place
     * before the compose rule starts and is still in place after it finishes.
     */
    @get:Rule(order = 0)
    val uiDispatcherFlush = UiDispatcherFlush()

    // Effects run on a StandardTestDispatcher, on the test thread: its tasks run when the test clock
    // moves, which waitUntil does one frame per poll (waitForIdle alone does not run them).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /**
     * A getter, so each use reads the application Robolectric built for the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()
    private val state get() = server.state
    /**
     * Stays null until launch(), so close() after a test that failed before launching has nothing
     * to close.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The terms acceptance and the day1GuideDone flag are stored before any launch, so a finished
     * sign-in goes straight to home.
     */
    @Before
    fun agreedBefore() {
        TermsAgreementStore(app).accept()
        app.container.settingsPrefs.day1GuideDone = true
    }

    /**
     * registerByEmailThenByPhone launches twice, but it closes the first scenario itself, so only
     * the latest one is left for this method.
     */
    @After
    fun close() {
        scenario?.close()
    }

    private fun user(email: String?, phone: String?, password: String?) =
        StandInState.User(state.nextId(), email, phone, "Sam", password, verified = true).also {
            if (email != null) it.extra["email_verified_at"] = state.now()
            if (phone != null) it.extra["phone_verified_at"] = state.now()
            synchronized(state) { state.users += it }
        }

    /**
     * Waits for a label of the sign-in screen, so every test starts from a screen that is already
     * composed.
     */
    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Forgot password?")
    }

    /**
     * Polls for up to 10 s and fails on timeout. Each poll also moves the clock, which lets queued
     * effects run.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Home is recognised by a selectable "Chat" node, that is, the bottom-bar item, so plain
     * "Chat" text elsewhere does not count.
     */
    private fun waitForHome() = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText("Chat") and isSelectable()).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Matching text together with a click action keeps field labels with the same wording out of
     * the match. onNode fails if no node matches, or if more than one does.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Types into the field labelled [label] and waits until it shows [shows] (masked for a password). */
    private fun type(label: String, text: String, replace: Boolean = false, shows: String = text) {
        val field = compose.onNode(hasText(label) and hasSetTextAction())
        // performTextInput adds to whatever the field already holds, so a second attempt in the
        // same field needs replace = true.
        if (replace) field.performTextReplacement(text) else field.performTextInput(text)
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().any {
                val shown = it.config.getOrNull(SemanticsProperties.EditableText)?.text
                // A password field shows one mask character per typed character, for example 10
                // for "wrong-pass", so either form counts as shown.
                shown == shows || shown == "\u2022".repeat(shows.length)
            }
        }
    }

    /**
     * The real code plus one, wrapped below a million and padded to six digits, so it never equals
     * the real code: "123456" becomes "123457", and "999999" becomes "000000".
     */
    private fun wrongCode(address: String) =
        ((state.lastCode(address)!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

    @Test
    fun emailSignInRefusesWrongPasswordThenOpensHome() {
        val u = user("eve@example.org", null, "right-pass-1")
        launch()
        type("Email", "eve@example.org")
        type("Password", "wrong-pass")
        click("Sign in")
        waitFor("These credentials do not match our records.")

        // The field still holds "wrong-pass", so the new password replaces it rather than being
        // appended.
        type("Password", "right-pass-1", replace = true)
        click("Sign in")
        waitForHome()
        assertEquals(u.id, app.container.tokenStore.userId)
    }

    @Test
    fun phoneSignInWithTextedCode() {
        val u = user(null, "+971501234567", "phone-pass-1")
        launch()
        // The phone sign-in form is reached through the registration screen's link back to
        // sign-in.
        click("Create account")
        click("Already have an account? Sign in")
        waitFor("Sign in with phone")
        // buildE164: separators and the trunk 0 go, the chosen country's dial code comes first.
        type("Phone number", "050 123 4567")
        click("Send code")
        // The expected number starts with 971, so that is the dial code the screen has chosen
        // without any choice made in this test.
        waitFor("We texted a code to +971501234567.")

        type("Code", state.lastCode("+971501234567")!!)
        click("Verify")
        waitForHome()
        assertEquals(u.id, app.container.tokenStore.userId)
        assertEquals("+971501234567", app.container.tokenStore.phone)
    }

    @Test
    fun registerByEmailThenByPhone() {
        launch()
        click("Create account")
        waitFor("Your name")
        type("Your name", "Nour")
        // Typed without a trunk 0, yet stored as "+971502220001" (checked below).
        type("Phone number", "502220001")
        type("Email (optional)", "nour@example.org")
        type("Password", "nour-pass-1")
        click("Create account")
        waitFor("We emailed a code to nour@example.org.")
        type("Code", state.lastCode("nour@example.org")!!)
        click("Verify")
        waitForHome()
        // single fails if registration created no record for the address or more than one.
        val byEmail = state.users.single { it.email == "nour@example.org" }
        assertEquals(listOf("Nour", "+971502220001", "nour-pass-1"), listOf(byEmail.name, byEmail.phone, byEmail.password))

        // Another start, signed out: a phone account has no password yet, so the code leads to setting one.
        scenario!!.close()
        // Without this the next launch would open signed in, and launch() would time out waiting
        // for the sign-in screen.
        app.container.tokenStore.clear()
        launch()
        click("Create account")
        waitFor("Your name")
        type("Your name", "Omar")
        type("Phone number", "502220002")
        click("Create account")
        waitFor("We texted a code to +971502220002.")
        type("Code", state.lastCode("+971502220002")!!)
        click("Verify")
        // With no password, verification stops at "Set a password" instead of home, yet the
        // session already belongs to the new account (checked below).
        waitFor("Set a password")
        val byPhone = state.users.single { it.phone == "+971502220002" }
        assertEquals("Omar", byPhone.name)
        assertEquals(byPhone.id, app.container.tokenStore.userId)
    }

    @Test
    fun emailCodeRefusesWrongCodeOnceThenSignsIn() {
        val u = user("lina@example.org", null, "lina-pass-1")
        launch()
        click("Sign in with an email code")
        type("Email", "lina@example.org")
        click("Send code")
        waitFor("We emailed a code to lina@example.org.")

        type("Code", wrongCode("lina@example.org"))
        click("Verify")
        waitFor("Invalid or expired code.")
        // The code field keeps digits only.
        val code = state.lastCode("lina@example.org")!!
        // The code is typed with a space in the middle, for example "123 456", and the wait ends
        // only once the field holds the bare six digits.
        type("Code", code.take(3) + " " + code.drop(3), replace = true, shows = code)
        click("Verify")
        waitForHome()
        assertEquals(u.id, app.container.tokenStore.userId)
    }

    @Test
    fun forgotPasswordResetsWithMailedCodeThenSignsIn() {
        val u = user("rami@example.org", null, "old-pass-1")
        launch()
        click("Forgot password?")
        type("Email", "rami@example.org")
        click("Send reset code")
        waitFor("Enter the code we emailed to rami@example.org and choose a new password.")

        type("Code", wrongCode("rami@example.org"))
        type("New password", "new-pass-22")
        click("Reset password")
        // The failed reset stays on the same screen, so the real code replaces the wrong one while
        // the new password is kept.
        waitFor("This password reset code is invalid or has expired.")
        type("Code", state.lastCode("rami@example.org")!!, replace = true)
        click("Reset password")
        // A successful reset returns to the sign-in screen.
        waitFor("Forgot password?")
        assertEquals("new-pass-22", u.password)

        type("Email", "rami@example.org")
        type("Password", "new-pass-22")
        click("Sign in")
        waitForHome()
    }

    @Test
    fun codeSignInWithoutPasswordSetsOneThenOpensHome() {
        val u = user("tala@example.org", null, null)
        launch()
        click("Sign in with an email code")
        type("Email", "tala@example.org")
        click("Send code")
        waitFor("We emailed a code to tala@example.org.")
        type("Code", state.lastCode("tala@example.org")!!)
        click("Verify")
        waitFor("Choose a password for tala@example.org.")

        type("Password", "short")
        click("Save password")
        waitFor("The password field must be at least 8 characters.")
        type("Password", "tala-pass-1", replace = true)
        click("Save password")
        waitForHome()
        assertEquals("tala-pass-1", u.password)
        assertNotNull(app.container.tokenStore.token)
    }
}
