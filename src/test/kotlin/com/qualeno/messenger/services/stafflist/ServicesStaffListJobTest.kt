package com.qualeno.messenger.services.stafflist

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import com.qualeno.messenger.AppTestRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The staff step of the Services hub: the providers list, its filters, the map view and opening a profile. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class ServicesStaffListJobTest : ServicesStaffTestBase() {

    @Test
    fun companiesFilteredThenOpenedFromTheMap() {
        fromServices("Companies") {
            // The companies tab lists the three companies of Sharjah, not the freelancer or the lamp shop.
            tapUntilStaff("Companies")
            waitList(listOf("Carol's Salon", "Dave's Spa", "Fay's Studio"))
            assertTrue(!shown("Bob's Barbers") && !shown("Eve's Lamps"))

            // 4★ and up drops Dave's Spa.
            tap("4★+")
            waitList(listOf("Carol's Salon", "Fay's Studio"), absent = listOf("Dave's Spa"))

            // The company filters: open now and verified leave Fay's Studio alone.
            tap("Filters")
            waitFor("Company filters")
            tap(hasText("Open now") and hasClickAction() and hasAnyAncestor(isDialog()))
            tap(hasText("Verified only") and hasClickAction() and hasAnyAncestor(isDialog()))
            tap("Apply")
            waitGone("Company filters")
            waitList(listOf("Fay's Studio"), absent = listOf("Carol's Salon", "Dave's Spa"))

            // The map view lists the pinned providers; the pin opens that provider's profile.
            tap("Map")
            waitFor("📍 Fay's Studio")
            assertTrue(shown("Pins are the places providers give; approximate pins are marked."))
            tap("📍 Fay's Studio")
            waitStep("profile")
            assertTrue(shown("Fay's Studio"))
        }
    }

    @Test
    fun freelancerOpenNowMistakeThenProfile() {
        fromServices("Freelancers") {
            tapUntilStaff("Freelancers")
            waitList(listOf("Bob's Barbers"), absent = listOf("Carol's Salon", "Eve's Lamps"))

            // Bob's Barbers is closed: "Open now" finds nobody and says how to get them back.
            tap("Open now")
            waitFor("None open right now — clear Open now, or try another area.")
            assertTrue(!shown("Bob's Barbers") && shown("Reset filters and area"))
            tap("Open now")
            waitList(listOf("Bob's Barbers"))

            // The card opens Bob's profile.
            tap(hasText("Bob's Barbers") and hasClickAction())
            waitStep("profile")
            assertTrue(shown("Bob's Barbers"))
        }
    }
}
