package com.qualeno.messenger.social.friends

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From Friends' directory Alice opens Erin's profile sheet, sends her a friend request (the
 * sheet then shows it as sent), and messages her anyway, which opens their direct chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class ProfileSheetJobTest : FriendsTestBase() {
    @Test
    fun friendRequestAndMessageFromTheSheet() = fromFriends {
        openProfile("Erin")
        tap(inSheet("Add friend"))
        waitFor("Request sent")
        waitServer { friendship(alice, erin)?.status == "pending" }
        assertEquals(alice.id, friendship(alice, erin)!!.requesterId)

        tap(inSheet("Message anyway"))
        waitServer {
            server.state.conversations.any { it.type == "direct" && alice.id in it.memberIds && erin.id in it.memberIds }
        }
        waitGone("Close")
    }
}
