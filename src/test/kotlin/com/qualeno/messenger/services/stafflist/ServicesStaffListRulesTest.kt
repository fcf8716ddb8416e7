package com.qualeno.messenger.services.stafflist

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.commerce
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the staff list rests on: the company sort order and a provider that is gone when opened. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class ServicesStaffListRulesTest : ServicesStaffTestBase() {

    private fun top(text: String): Float = compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.top

    @Test
    fun companySortCyclesFromRelevanceToRatingToNearest() {
        fromServices("Companies") {
            tapUntilStaff("Companies")
            waitList(listOf("Carol's Salon", "Dave's Spa", "Fay's Studio"))

            // Rating: Fay's Studio (4.8), Carol's Salon (4.2), Dave's Spa (3.5).
            tap("Sort: relevance")
            waitFor("Sort: rating")
            compose.waitUntil(10_000) {
                shown("Dave's Spa") && top("Fay's Studio") < top("Carol's Salon") && top("Carol's Salon") < top("Dave's Spa")
            }
            // Then nearest; without the user's position the list keeps the order the companies joined.
            tap("Sort: rating")
            waitFor("Sort: nearest")
            compose.waitUntil(10_000) {
                shown("Fay's Studio") && top("Carol's Salon") < top("Dave's Spa") && top("Dave's Spa") < top("Fay's Studio")
            }
        }
    }

    @Test
    fun aProviderGoneSinceTheListStaysOnTheListWithTheError() {
        fromServices("Companies") {
            tapUntilStaff("Companies")
            waitList(listOf("Carol's Salon", "Dave's Spa"))
            synchronized(server.state) {
                val commerce = server.state.commerce()
                commerce.businesses.remove(commerce.businessOf(dave.id))
            }
            // The card's profile answers 404: its message shows and the list stays. (The browse
            // home's catalog, loaded beside the list, clears the error when it lands late: tap again.)
            val card = hasText("Dave's Spa") and hasClickAction()
            compose.waitUntil(10_000) {
                if (compose.onAllNodesWithText("HTTP 404", substring = true).fetchSemanticsNodes().isEmpty()) {
                    compose.onAllNodes(card)[0].performClick()
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText("HTTP 404", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            waitStep("staff")
            assertTrue(shown("Carol's Salon"))
        }
    }
}
