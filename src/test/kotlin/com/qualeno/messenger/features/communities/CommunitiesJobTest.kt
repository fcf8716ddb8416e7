package com.qualeno.messenger.features.communities

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.communities
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start (chat list → menu → Communities): Alice creates a
 * community linking two of her groups, then joins Bob's by its invite link (after once continuing
 * with no code). Then in her own community she posts an announcement, promotes a member, approves a
 * join request, copies, shares and resets the invite link, and deletes the community. The join
 * dialog holds a text field, so the screen is 320dp wide; it is tall enough that the whole admin
 * panel is laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp-xxhdpi")
class CommunitiesJobTest : CommunitiesTestBase() {

    @Test
    fun createsACommunityWithTwoGroupsAndJoinsOneByInvite() {
        val (bookClub, hiking) = runBlocking {
            listOf("Book club", "Hiking").map { app.container.chatRepository.createGroup(it, listOf(bob.phone!!)).uuid }
        }
        val inviteUrl = runBlocking {
            val neighbours = featuresOf(bob).createCommunity("Neighbours", null, emptyList())
            featuresOf(bob).communityInviteLink(neighbours.uuid!!).inviteUrl!!
        }
        fromCommunities {
            waitFor("No communities yet — create one or join with an invite.")
            compose.onNodeWithText("New community").performClick()
            waitFor("Book club")
            type("Community name", "Parents")
            compose.onNodeWithText("Book club").performClick()
            compose.onNodeWithText("Hiking").performClick()
            waitFor("Link groups (2 selected)")
            compose.onNodeWithText("Create community").performClick()
            waitServer { community("Parents") != null }
            assertEquals(listOf(bookClub, hiking).sorted(), community("Parents")!!.groupUuids.sorted())
            assertEquals("owner", community("Parents")!!.roles[alice.id])
            // The new community opens: its linked groups.
            waitFor("Groups + announcements · QualeNo")
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("Parents")

            tap("Join")
            waitFor("Join a community")
            // Continuing without a code is refused before anything is sent.
            compose.onNodeWithText("Continue").performClick()
            waitFor("Paste an invite link or code.")
            type("Invite link or code", inviteUrl)
            compose.onNodeWithText("Continue").performClick()
            waitFor("Join this community?")
            compose.onNodeWithText("Confirm join").performClick()
            waitServer { community("Neighbours")!!.roles[alice.id] == "member" }
            // Joined: Neighbours opens; back on the list both communities show.
            waitFor("Neighbours")
            waitFor("Leave community")
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("Joined Neighbours.")
            waitFor("Parents")
            waitFor("Neighbours")
        }
    }

    @Test
    fun runsItsOwnCommunity() {
        val carol = user("Carol")
        val dave = user("Dave")
        runBlocking {
            val parents = app.container.featuresRepository.createCommunity("Class 4B", "School parents", emptyList())
            val link = app.container.featuresRepository.communityInviteLink(parents.uuid!!)
            featuresOf(dave).communityJoinInvite(link.inviteToken!!)
            app.container.featuresRepository.updateCommunity(parents.uuid!!, null, null, membershipMode = "approval")
            featuresOf(carol).communityJoinInvite(link.inviteToken!!)
        }
        val parents = community("Class 4B")!!
        val firstToken = parents.inviteToken
        fromCommunities {
            waitFor("Class 4B")
            compose.onNodeWithText("Class 4B").performClick()
            waitFor("School parents")
            // The screen's load ends with the announcements; a late one shifts the lazy list and recreates the admin panel mid-call.
            waitFor("No announcements yet")

            type("Announcement", "Meeting on Friday")
            tap("Post announcement")
            waitServer {
                server.state.messages.any { it.conversationUuid == parents.announcementUuid && it.body == "Meeting on Friday" }
            }

            tap("Make admin")
            waitServer { parents.roles[dave.id] == "admin" }
            waitFor("Promoted to admin")

            tap("Approve")
            waitServer { parents.roles[carol.id] == "member" }
            waitFor("Request approved")

            tap("Copy")
            waitFor("Invite link copied")
            val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
            assertEquals("https://qualeno.app/c/$firstToken", clip)
            tap("Share invite")
            waitFor("Share sheet opened")
            val chooser = shadowOf(activity).nextStartedActivity ?: error("no share sheet")
            val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(firstToken!!))
            tap("Reset")
            waitFor("Invite link reset")
            assertNotEquals(firstToken, parents.inviteToken)

            tap("Delete community")
            waitFor("Delete Class 4B?")
            compose.onNodeWithText("Delete").performClick()
            waitServer { community("Class 4B") == null }
            assertNull(synchronized(server.state) { server.state.conversations.firstOrNull { it.uuid == parents.announcementUuid } })
            waitGone("Class 4B")
        }
    }
}
