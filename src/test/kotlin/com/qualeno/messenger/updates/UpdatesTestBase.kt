package com.qualeno.messenger.updates

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.Channels
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.channels
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the Updates tab's tests share: Alice signed in with Bob as a contact (a direct chat), who
 * posts a status; Carol runs two channels with a post each, and Alice follows both (through the
 * app's repositories against the stand-in). The app is started on the apps dashboard (the
 * `qualeno://apps` hub link) and its Updates tile opens the tab.
 */
abstract class UpdatesTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User
    protected lateinit var activity: MainActivity

    @Before
    fun withStatusAndChannels() = runBlocking {
        bob = user("Bob")
        carol = user("Carol")
        chatOf(bob).startDirect(phone = alice.phone)
        statusesOf(bob).postText("Bob at the beach")
        val carolChannels = channelsOf(carol)
        val tech = carolChannels.create("Tech Talk")!!
        carolChannels.createPost(tech.uuid!!, "New phone launch today")
        val news = carolChannels.create("Daily News")!!
        carolChannels.createPost(news.uuid!!, "Morning headlines")
        channelsOf(alice).follow(tech.uuid!!)
        channelsOf(alice).follow(news.uuid!!)
        Unit
    }

    protected fun statusesOf(user: StandInState.User): StatusRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return StatusRepository(ApiClient.create(server.baseUrl) { token })
    }

    protected fun channelsOf(user: StandInState.User): ChannelRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return ChannelRepository(ApiClient.create(server.baseUrl) { token })
    }

    protected fun channel(name: String): Channels.Channel =
        synchronized(server.state) { server.state.channels().all.last { it.name == name } }

    protected fun post(body: String): Channels.Post =
        synchronized(server.state) { server.state.channels().posts.last { it.body == body } }

    /** Starts the app on the apps dashboard, opens Updates, waits for the feed, then runs [body]. */
    protected fun fromUpdates(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            scenario.onActivity { activity = it }
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(10_000) {
                val tile = hasText("Status & stories") and !hasSetTextAction() and isEnabled()
                if (compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodesWithText("My status").fetchSemanticsNodes().isEmpty()) {
                    compose.onAllNodes(tile)[0].performClick()
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText("My status").fetchSemanticsNodes().isNotEmpty()
            }
            body()
        }
    }

    /** Taps the [index]th node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performClick()
    }

    protected fun tap(text: String, index: Int = 0) = tap(hasText(text) and !hasSetTextAction(), index)
}
