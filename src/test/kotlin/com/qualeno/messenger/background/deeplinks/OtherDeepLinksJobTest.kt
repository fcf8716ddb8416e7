package com.qualeno.messenger.background.deeplinks

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.account.username.UsernameTestBase
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.sellerTools
import com.qualeno.messenger.ui.util.ProfileShare
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start (the catalogue and services staff links have theirs in market/storefront and
 * services/staffbooking): a username invite, as ProfileShare builds it with the sharer's referral code, opens a
 * chat with the sharer and applies the code; a second invite (the profile's `/m/u/` form, typed with
 * an @) opens its chat too while the stand-in refuses a second code. The group info's "Recommend"
 * goes back home.
 */
@RunWith(RobolectricTestRunner::class)
class OtherDeepLinksJobTest : UsernameTestBase() {
    private fun codeOf(user: StandInState.User): String {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return runBlocking { CommerceRepository(ApiClient.create(server.baseUrl) { token }).referralCode().referralCode!! }
    }

    private fun referrals() = synchronized(server.state) { server.state.sellerTools().referrals.filter { it.referredId == alice.id }.map { it.referrerId } }

    @Test
    fun usernameInvitesOpenChatsAndApplyTheFirstReferral() {
        val share = ProfileShare.fromMe(MessengerUserDto(name = "Bob", username = "bob"), codeOf(bob))!!
        fromLink(share.lines().last()) {
            waitForChat()
            waitFor("@bob")
            waitServer { directWith(bob) != null && referrals().isNotEmpty() }
        }
        fromLink("https://orbitchat.example/m/u/@carol?ref=${codeOf(carol)}") {
            waitForChat()
            waitFor("@carol")
            waitServer { directWith(carol) != null }
        }
        assertEquals(listOf(bob.id), referrals())
    }

    @Test
    fun groupInfoRecommendGoesHome() {
        runBlocking { chatOf(alice).createGroup("Book club", listOf(bob.phone!!, carol.phone!!)) }
        ActivityScenario.launch(MainActivity::class.java).use {
            tap("Book club")
            waitForChat()
            // The top bar's more button comes before the composer's.
            compose.onAllNodesWithContentDescription("More")[0].performClick()
            tap("Group info")
            waitFor("Members (3)")
            tap(hasText("Recommend") and hasClickAction())
            waitGone("Members (3)")
            waitFor("Book club")
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Settings") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
