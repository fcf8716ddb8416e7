/*
 * Checks two status rules, through both the repository API and the screen. An audience that
 * excludes Alice keeps Bob's status out of her feed. Only the author may list viewers or delete.
 */
package com.qualeno.messenger.status

import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.statusAudience
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.HttpException

/** The rules the status screen rests on: the author's audience and who may see viewers. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35])
class StatusRulesTest : StatusTestBase() {
    @Test
    fun statusWhoseAudienceExcludesAliceIsNotInHerFeed() {
        runBlocking {
            // Bob's audience is mode "except" with Alice as the only hidden contact, and it is set
            // before he posts.
            statusesOf(bob).updatePrivacyAudience("except", except = listOf(alice.id))
            statusesOf(bob).postText("Not for Alice")
            statusesOf(carol).postText("For everyone")
        }
        // The server stored the mode before the UI is checked.
        assertEquals("except", server.state.statusAudience(bob.id).mode)
        fromStatus {
            waitFor("Recent updates")
            waitFor("Carol")
            // Bob's chat is a contact, but his status is not for Alice: no row of his.
            assertTrue(compose.onAllNodesWithText("Bob").fetchSemanticsNodes().isEmpty())
        }
        val feed = runBlocking { statusesOf(alice).feed() }
        // An exact list: Carol's group alone, so Bob's group is absent and nothing is duplicated.
        assertEquals(listOf(carol.id), feed.map { it.user?.id })
    }

    @Test
    fun onlyTheAuthorSeesViewersOrDeletes() {
        runBlocking {
            val posted = statusesOf(bob).postText("Bob's only status")
            // getOrThrow fails the test if the feed load returned a failure.
            val feed = statusesOf(alice).loadFeedWithSelfHealing(null).getOrThrow()
            assertTrue(feed.any { g -> g.statuses.any { it.uuid == posted.uuid } })
            val viewers = runCatching { statusesOf(alice).viewers(posted.uuid!!) }
            // A non-author gets 403. Any other outcome fails the cast or the assert.
            assertEquals(403, (viewers.exceptionOrNull() as HttpException).code())
            val deleted = runCatching { statusesOf(alice).delete(posted.uuid!!) }
            assertEquals(403, (deleted.exceptionOrNull() as HttpException).code())
            // Bob still has his status, so the refused delete removed nothing.
            assertFalse(statusesOf(bob).mine().isEmpty())
        }
    }
}
