package com.qualeno.messenger.account.security

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.EmailBody
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.NewDeviceNotifyBody
import com.qualeno.messenger.data.api.VerifyOtpBody
import com.qualeno.messenger.stubs.securityEventsOf
import com.qualeno.messenger.stubs.sessionsOf
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the security history tests share: Alice signed in on the app (SignedInTestBase) and on a second
 * device, her phone, which signed in with an emailed code and reported the new device as the app does
 * after a sign-in — two security events ("login · email", then "new_device · push") and two sessions
 * on the stand-in. The app is started and walked to Settings tab → Security history.
 */
abstract class SecurityHistoryTestBase : SignedInTestBase() {
    /** The phone's token and its API client, as that device holds them. */
    protected lateinit var phoneToken: String
    protected lateinit var phone: MessengerApi

    @Before
    fun signInOnPhone() = runBlocking {
        val signedOut = ApiClient.create(server.baseUrl) { null }
        signedOut.requestOtp(EmailBody(email = alice.email))
        val code = server.state.lastCode(alice.email!!)!!
        phoneToken = signedOut.verifyOtp(VerifyOtpBody(email = alice.email, code = code)).token
        phone = ApiClient.create(server.baseUrl) { phoneToken }
        phone.notifyNewDevice(NewDeviceNotifyBody(deviceLabel = "Pixel 8"))
        Unit
    }

    /** Alice's security events on the stand-in, oldest first. */
    protected fun events() = synchronized(server.state) { server.state.securityEventsOf(alice.id).map { it.toMap() } }

    /** The stand-in's session id of [token]. */
    protected fun sessionIdOf(token: String) = synchronized(server.state) { server.state.sessionsOf(alice.id).getValue(token).id }

    /** The app's own token. */
    protected val appToken: String get() = app.container.tokenStore.token!!

    /** Starts the app and opens Settings tab → Security history, then runs [body]. */
    protected fun fromSecurityHistory(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        val row = hasText("Security history") and hasClickAction()
        // A tap while home is still settling may be undone by its start: tapped again until the row shows.
        compose.waitUntil(10_000) {
            if (compose.onAllNodes(row).fetchSemanticsNodes().isEmpty()) {
                val settings = hasText("Settings") and hasClickAction() and isEnabled()
                if (compose.onAllNodes(settings).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(settings)[0].performClick()
                    compose.waitForIdle()
                }
            }
            compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()
        }
        // The Me tab scrolls; the row is tapped by its click action wherever it sits.
        compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Active sessions")
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    protected fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    protected fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}
