package com.qualeno.messenger.social.friends

import androidx.compose.ui.test.onAllNodesWithText
import com.qualeno.messenger.stubs.DAILY_FRIEND_REQUESTS
import com.qualeno.messenger.stubs.friendArea
import java.time.LocalDate
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules Friends rests on: a spent daily quota answers 402 and shows the paywall; declining removes the request. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class FriendsRulesTest : FriendsTestBase() {
    @Test
    fun spentQuotaShowsPaywallAndSendsNothing() {
        synchronized(server.state) { server.state.friendArea.sentOn[alice.id to LocalDate.now()] = DAILY_FRIEND_REQUESTS }
        fromFriends {
            tap("Find")
            // The directory's first load lands before the filter (or it may overwrite the filtered list).
            waitFor("Erin")
            tap("Dating")
            waitGone("Erin")
            tap("Add friend")
            waitFor("Daily friend request limit reached")
            waitFor("Pay & unlock Premium")
            assertNull(friendship(alice, dave))
            tap("Not now")
            waitGone("Daily friend request limit reached")
        }
    }

    @Test
    fun decliningRemovesTheRequest() = fromFriends {
        tap("Requests")
        waitFor("Bob")
        tap("Decline")
        waitServer { friendship(alice, bob) == null }
        waitFor("No pending invites.")
        assertTrue(compose.onAllNodesWithText("Requests (0)").fetchSemanticsNodes().isNotEmpty())
    }
}
