package com.qualeno.messenger.social.rooms

import android.Manifest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInRoom
import com.qualeno.messenger.stubs.publicRooms
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * What the rooms tests share: Alice signed in, the microphone allowed (rooms are audio rooms), and the
 * app started (MainActivity → home on the chat list) with the Rooms tab opened from the chat list's
 * menu ("Public rooms").
 */
abstract class RoomsTestBase : SignedInTestBase() {
    @Before
    fun allowMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Rooms of another class's stand-in must not show from the disk cache.
        app.container.roomsDiskCache.clearAll()
    }

    /** The stand-in's room with [slug]. */
    protected fun room(slug: String): StandInRoom =
        synchronized(server.state) { server.state.publicRooms().first { it.slug == slug } }

    /** Members of the room's group chat (none before the first join). */
    protected fun membersOf(slug: String): List<Long> = synchronized(server.state) {
        val id = room(slug).conversationUuid ?: return@synchronized emptyList()
        server.state.conversations.first { it.uuid == id }.memberIds.toList()
    }

    /** Starts the app, opens the Rooms tab from the chat list's menu, then runs [body]. */
    protected fun fromRooms(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        // A tap while home is still settling may be undone by its start: tapped again until the tab shows.
        compose.waitUntil(15_000) {
            if (compose.onAllNodesWithText("Categories").fetchSemanticsNodes().isEmpty()) {
                val menu = compose.onAllNodes(hasContentDescription("Menu") and hasClickAction() and isEnabled())
                val item = compose.onAllNodes(hasText("Public rooms") and hasClickAction())
                when {
                    item.fetchSemanticsNodes().isNotEmpty() -> item[0].performClick()
                    menu.fetchSemanticsNodes().isNotEmpty() -> menu[0].performClick()
                }
                compose.waitForIdle()
            }
            compose.onAllNodesWithText("Categories").fetchSemanticsNodes().isNotEmpty()
        }
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction() and hasClickAction())

    /** Taps a room's row (the row, not its buttons). */
    protected fun tapRoom(title: String) = tap(hasText(title) and hasClickAction())

    /** The bookmark button of the room row titled [title]. */
    protected fun favButtonOf(title: String): SemanticsMatcher =
        hasContentDescription("fav") and hasAnyAncestor(hasText(title) and hasClickAction())
}
