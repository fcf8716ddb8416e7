package com.qualeno.messenger.social.friends

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInFriendship
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.friendArea
import com.qualeno.messenger.stubs.friendshipBetween
import org.junit.Before

/**
 * What the Friends tests share: Alice (Dubai) with Carol (Dubai, friendship) already a friend, a pending
 * request from Bob to Alice, and Dave (Abu Dhabi, dating) and Erin (Dubai, business) in the directory;
 * the app started and Friends opened from the chat list's menu.
 */
abstract class FriendsTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User
    protected lateinit var dave: StandInState.User
    protected lateinit var erin: StandInState.User

    @Before
    fun withPeople() {
        alice.extra["city"] = "Dubai"
        bob = user("Bob").profile("Dubai", "male", "friendship")
        carol = user("Carol").profile("Dubai", "female", "friendship")
        dave = user("Dave").profile("Abu Dhabi", "male", "dating")
        erin = user("Erin").profile("Dubai", "female", "business")
        val state = server.state
        synchronized(state) {
            state.friendArea.friendships += StandInFriendship(state.nextId(), carol.id, alice.id, "accepted")
            state.friendArea.friendships += StandInFriendship(state.nextId(), bob.id, alice.id, "pending")
        }
    }

    private fun StandInState.User.profile(city: String, gender: String, purpose: String) = apply {
        extra["city"] = city
        extra["gender"] = gender
        extra["social_purpose"] = purpose
    }

    protected fun friendship(a: StandInState.User, b: StandInState.User): StandInFriendship? =
        synchronized(server.state) { server.state.friendshipBetween(a.id, b.id) }

    /** Starts the app, opens Friends from the chat list's menu (tapped again until it opens), then runs [body]. */
    protected fun fromFriends(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.waitUntil(10_000) {
            if (compose.onAllNodesWithText("Find friends").fetchSemanticsNodes().isNotEmpty()) {
                compose.onAllNodesWithText("Find friends")[0].performClick()
                compose.waitForIdle()
            } else if (compose.onAllNodes(hasContentDescription("Menu")).fetchSemanticsNodes().isNotEmpty()) {
                compose.onAllNodes(hasContentDescription("Menu"))[0].performClick()
                compose.waitForIdle()
            }
            compose.onAllNodesWithText("Carol").fetchSemanticsNodes().isNotEmpty()
        }
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** On Find, taps [name]'s row, which opens the profile sheet, and waits for its profile (the city) to load. */
    protected fun openProfile(name: String) {
        tap("Find")
        tap(name)
        waitFor("Close")
        // A tap before the profile's answer lands would be undone by it (it sets the friendship it read).
        compose.waitUntil(10_000) { compose.onAllNodes(inSheet("Dubai")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A node with [text] inside the open profile sheet (the list behind it may show the same text). */
    protected fun inSheet(text: String) = hasText(text) and hasAnyAncestor(hasAnyDescendant(hasText("Close")))
}
