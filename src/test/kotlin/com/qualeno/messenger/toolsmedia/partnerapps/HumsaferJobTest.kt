package com.qualeno.messenger.toolsmedia.partnerapps

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.apps.PartnerPortals
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.HumsaferCreateTripBody
import com.qualeno.messenger.stubs.apps
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: the apps dashboard's Humsafer tile opens the partner
 * portal (its WebView on the portal's URL); its "Travel trips" button opens the native trip board,
 * which lists Bob's trip, posts Alice's own (Post stays off while a city is blank), refuses Alice's
 * apply to her own trip, and applying to Bob's opens their chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HumsaferJobTest : PartnerAppsTestBase() {
    private fun trips() = synchronized(server.state) { server.state.apps().trips.toList() }

    @Test
    fun portalThenTripBoardPostsAppliesAndOpensTheChatWithTheAuthor() {
        val bob = user("Bob")
        val bobToken = synchronized(server.state) { server.state.issueToken(bob) }
        runBlocking { ApiClient.create(server.baseUrl) { bobToken }.humsaferCreateTrip(HumsaferCreateTripBody("Muscat weekend", "Dubai", "Muscat")) }
        fromApps("apps.humsafer") {
            openTile("Humsafer", "Travel trips (QualeNo)")
            compose.waitUntil(10_000) { portalUrl() == PartnerPortals.humsafer.url }
            tap("Travel trips (QualeNo)")
            waitFor("Muscat weekend")
            waitFor("Dubai → Muscat · open")

            tap(hasContentDescription("Post trip"))
            type(hasSetTextAction() and hasText("Trip title"), "Hatta hike")
            type(hasSetTextAction() and hasText("From city"), "Dubai")
            val post = hasText("Post trip") and hasClickAction() and !hasSetTextAction()
            assertTrue(compose.onAllNodes(post and isEnabled()).fetchSemanticsNodes().isEmpty())
            type(hasSetTextAction() and hasText("To city"), "Hatta")
            tap(post)
            waitServer { trips().size == 2 }
            assertEquals(listOf("Hatta hike", "Dubai", "Hatta", alice.id), trips().last().let { listOf(it.fields["title"], it.fields["from_city"], it.fields["to_city"], it.authorId) })
            waitFor("Dubai → Hatta · open")

            // The newest trip comes first: Alice's own; applying to it is refused (the screen shows the HTTP error).
            // A tap while the list settles may go nowhere: tapped again until the refusal shows.
            compose.waitUntil(10_000) {
                val refused = { compose.onAllNodesWithText("HTTP 422", substring = true).fetchSemanticsNodes().isNotEmpty() }
                val apply = compose.onAllNodes(hasText("Apply") and hasClickAction())
                if (!refused() && apply.fetchSemanticsNodes().isNotEmpty()) { apply[0].performClick(); compose.waitForIdle() }
                refused()
            }
            // The refusal shows beside the board: the loaded trips stay listed.
            waitFor("Muscat weekend")
            synchronized(server.state) { assertTrue(server.state.conversations.none { it.type == "direct" && alice.id in it.memberIds }) }
        }
        fromApps("apps.humsafer") {
            openTile("Humsafer", "Travel trips (QualeNo)")
            tap("Travel trips (QualeNo)")
            waitFor("Muscat weekend")
            compose.onAllNodes(hasText("Apply") and hasClickAction())[1].performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
            waitServer { server.state.conversations.any { it.type == "direct" && it.memberIds.toSet() == setOf(alice.id, bob.id) } }
        }
    }
}
