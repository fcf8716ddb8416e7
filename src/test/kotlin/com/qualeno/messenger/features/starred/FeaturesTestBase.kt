package com.qualeno.messenger.features.starred

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the starred-messages and chat-lists tests share: Alice signed in with a direct chat from Bob,
 * and the app started (MainActivity → home on the chat list) with one item of the chat list's menu
 * opened.
 */
abstract class FeaturesTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var directUuid: String

    @Before
    fun withBobsChat() = runBlocking {
        bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
    }

    /** Starts the app, waits for Bob's chat in the list, opens [menuItem] of the list's menu, then runs [body]. */
    protected fun fromChatListMenu(menuItem: String, body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor("Bob")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitFor(menuItem)
        compose.onNodeWithText(menuItem).performClick()
        body()
    }
}
