package com.qualeno.messenger.features.chatsettings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the chat settings tests share: Alice signed in with Bob's direct chat in her list, and the
 * way there: MainActivity → Me tab → Settings → Chats.
 */
abstract class ChatSettingsTestBase : SignedInTestBase() {
    protected val state get() = server.state
    protected val appToken get() = app.container.tokenStore.token
    protected lateinit var directUuid: String

    @Before
    fun withBobsChat() = runBlocking {
        val bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        chatOf(bob).sendText(directUuid, "Hi Alice")
        Unit
    }

    /**
     * Starts the app, runs [first] on the chat list, opens Settings → Chats, then runs [body] once
     * the screen's load has landed.
     */
    protected fun openChatSettings(first: () -> Unit = {}, body: () -> Unit) {
        // Alice's one quick reply on the server shows once the load has landed (its late answer would undo the test's changes).
        runBlocking { chatOf(alice).updateQuickReplies(listOf("Be right back")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            first()
            openSettingsHub()
            waitFor("Linked devices")
            compose.onNodeWithText("Chats").performClick()
            waitFor("Chat backup")
            waitFor("1 canned replies (Business-style)")
            body()
        }
    }

    /**
     * Taps the chat settings row [title]. The row's click action is run directly: performScrollTo
     * never settles on this screen's scrolling column under Robolectric.
     */
    protected fun tapRow(title: String) {
        compose.onNodeWithText(title).performSemanticsAction(SemanticsActions.OnClick)
    }
}
