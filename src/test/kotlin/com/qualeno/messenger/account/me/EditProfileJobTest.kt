package com.qualeno.messenger.account.me

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Edit profile changes Alice's name and nickname (saved on
 * the stand-in, shown on the Me tab's card); Me tab → About refuses a bio over 140 characters, then
 * saves a short one with a website. A tall screen keeps the fields in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class EditProfileJobTest : MeAccountTestBase() {
    @Test
    fun editsNameAndAbout() = fromMeTab {
        val state = server.state
        openMeRow("Edit profile")
        val name = hasSetTextAction() and hasText("Name")
        compose.waitUntil(10_000) { compose.onAllNodes(name and hasText("Alice")).fetchSemanticsNodes().isNotEmpty() }
        // A username Bob holds is refused (422): an error shows and the profile is not reported saved.
        synchronized(state) { user("Bob").username = "bob_taken" }
        val username = hasSetTextAction() and hasText("Username")
        typeWhenReady(username, "bob_taken")
        tap("Save")
        waitFor("Please check your input.")
        assertTrue(compose.onAllNodesWithText("Profile saved.").fetchSemanticsNodes().isEmpty())
        compose.onNode(username).performTextClearance()
        retype(name, "Alice Moreau")
        typeWhenReady(hasSetTextAction() and hasText("Nickname"), "Ali")
        tap("Save")
        waitFor("Profile saved.")
        synchronized(state) {
            assertEquals("Alice Moreau", alice.name)
            assertEquals("Ali", alice.extra["nickname"])
        }
        tap(hasContentDescription("Back"))
        waitFor("Alice Moreau")

        openMeRow("About")
        waitFor("Edit about / bio")
        val about = hasSetTextAction() and hasText("About / bio")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Nothing to save").fetchSemanticsNodes().isNotEmpty() }
        typeWhenReady(about, "x".repeat(141))
        waitFor("Soft-fail error · 141 / 140 chars · over limit")
        tap("Save about")
        waitFor("Soft-fail error — about must be 140 characters or fewer.")
        synchronized(state) { assertNull(alice.extra["about"]) }

        retype(about, "Coffee and code")
        typeWhenReady(hasSetTextAction() and hasText("Website (optional)"), "alice.example.org")
        tap("Save about")
        waitFor("About saved.")
        synchronized(state) {
            assertEquals("Coffee and code", alice.extra["about"])
            assertEquals("alice.example.org", alice.extra["profile_link"])
        }
    }
}
