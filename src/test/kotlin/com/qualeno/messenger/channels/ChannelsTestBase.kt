package com.qualeno.messenger.channels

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
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.Channels
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.channels
import org.junit.Before

/**
 * What the channel tests share: Alice signed in and Bob, who runs channels of his own; the app is
 * started on the apps dashboard (the `qualeno://apps` hub link) and its Channel tile opens the
 * channel directory.
 */
abstract class ChannelsTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User

    @Before
    fun withBob() {
        bob = user("Bob")
    }

    /** The channel API as [user] calls it (for what others do meanwhile). */
    protected fun channelsOf(user: StandInState.User): ChannelRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return ChannelRepository(ApiClient.create(server.baseUrl) { token })
    }

    /** The stand-in's channel named [name]. */
    protected fun channel(name: String): Channels.Channel? =
        synchronized(server.state) { server.state.channels().all.lastOrNull { it.name == name } }

    protected fun posts(name: String): List<Channels.Post> =
        synchronized(server.state) { server.state.channels().posts.filter { it.channelUuid == channel(name)?.uuid } }

    /** Starts the app on the apps dashboard, opens Channel, then runs [body]. */
    protected fun fromChannels(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(10_000) {
                val tile = hasText("Channel") and !hasSetTextAction() and isEnabled()
                if (compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodesWithText("Following (", substring = true).fetchSemanticsNodes().isEmpty()) {
                    compose.onAllNodes(tile)[0].performClick()
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText("Following (", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            body()
        }
    }

    /** Taps the (first) node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())
}
