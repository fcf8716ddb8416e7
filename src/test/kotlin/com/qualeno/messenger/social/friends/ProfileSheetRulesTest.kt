package com.qualeno.messenger.social.friends

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The friend actions the profile sheet offers follow the friendship the server gives: an incoming
 * request is answered there (accepting closes the sheet).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class ProfileSheetRulesTest : FriendsTestBase() {
    @Test
    fun incomingRequestIsAcceptedFromTheSheet() = fromFriends {
        openProfile("Bob")
        waitFor("Reject")
        tap(inSheet("Accept"))
        waitServer { friendship(alice, bob)?.status == "accepted" }
        waitGone("Close")
    }
}
