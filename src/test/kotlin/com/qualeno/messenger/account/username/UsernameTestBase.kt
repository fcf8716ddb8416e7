package com.qualeno.messenger.account.username

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.profileUuid
import org.junit.Before

/**
 * What the username, QR card and contact link tests share: Alice signed in (SignedInTestBase), Bob
 * with the username "bob" and Carol with "carol", no chat between any of them yet; the app started
 * from MainActivity and walked to the screen as a person does.
 */
abstract class UsernameTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withBobAndCarol() {
        bob = user("Bob").also { synchronized(server.state) { it.username = "bob" } }
        carol = user("Carol").also { synchronized(server.state) { it.username = "carol" } }
    }

    /** The direct chat of Alice and [peer] on the stand-in, if there is one. */
    protected fun directWith(peer: StandInState.User) = synchronized(server.state) {
        server.state.conversations.firstOrNull {
            it.type == "direct" && it.memberIds.toSet() == setOf(alice.id, peer.id)
        }
    }

    /** [user]'s profile contact link, as the stand-in gives it. */
    protected fun contactLinkOf(user: StandInState.User) = "linkapp://p/" + synchronized(server.state) { server.state.profileUuid(user) }

    /** The conversation screen is on top: its composer's attach button shows. */
    protected fun waitForChat() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty()
    }

    /** Starts the app and opens the Me tab → Settings → Account → Username, then runs [body]. */
    protected fun fromUsernameScreen(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        // A tap while home is still settling may be undone by its start: tapped again until Account shows.
        // The bottom bar's "Settings" item opens the Me tab, whose "Settings" row opens the settings hub.
        val tab = hasText("Settings") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        val row = hasText("Settings") and hasClickAction() and !tab
        compose.waitUntil(20_000) {
            val account = hasText("Account") and hasClickAction()
            if (compose.onAllNodes(account).fetchSemanticsNodes().isEmpty()) {
                val next = if (compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()) row else tab
                if (compose.onAllNodes(next and isEnabled()).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(next and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
                    compose.waitForIdle()
                }
            }
            compose.onAllNodes(account).fetchSemanticsNodes().isNotEmpty()
        }
        // Account, then its Username row; tapped again while a settling screen undoes the tap.
        compose.waitUntil(20_000) {
            if (!shows("Find someone by @username")) {
                val usernameRow = hasText("Username") and hasClickAction() and !hasSetTextAction() and isEnabled()
                val account = hasText("Account") and hasClickAction() and isEnabled()
                val next = if (compose.onAllNodes(usernameRow).fetchSemanticsNodes().isNotEmpty()) usernameRow else account
                if (compose.onAllNodes(next).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(next)[0].performSemanticsAction(SemanticsActions.OnClick)
                    compose.waitForIdle()
                }
            }
            shows("Find someone by @username")
        }
        // The username field is disabled (no text input) until the account and its profile card
        // have loaded, and that load sets the draft: wait for it before typing.
        compose.waitUntil(10_000) {
            !shows("Busy · Loading username…") &&
                compose.onAllNodes(hasSetTextAction() and hasText("Username")).fetchSemanticsNodes().isNotEmpty()
        }
        body()
    }

    /** Starts the app and opens New chat → More → Show my invite QR, then runs [body]. */
    protected fun fromQrCard(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.waitUntil(10_000) {
            val fab = hasContentDescription("New chat") and hasClickAction()
            if (compose.onAllNodes(fab).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasContentDescription("More")).fetchSemanticsNodes().isEmpty()
            ) {
                compose.onAllNodes(fab)[0].performClick()
                compose.waitForIdle()
            }
            compose.onAllNodes(hasContentDescription("More")).fetchSemanticsNodes().isNotEmpty()
        }
        tap(hasContentDescription("More") and hasClickAction())
        tap(hasText("Show my invite QR"))
        waitFor("Contact QR")
        body()
    }

    /** Starts the app on the link [link] (as a tap on it outside the app does), then runs [body]. */
    protected fun fromLink(link: String, body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use { body() }
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    protected fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}
