/*
 * Checks the muted-keyword rules through the Notifications screen, with MuteKeywordStore seeded
 * with twenty keywords before each test. One test adds a twenty-first keyword in the dialog and
 * checks the refusal text and that the store still holds twenty entries without it. The other
 * pauses filtering in the dialog, then checks that the twenty entries remain but a matching
 * message is no longer muted.
 */
package com.qualeno.messenger.settings.notifications

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.data.MuteKeywordStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the muted keywords rest on, through the Notifications screen: at most 20 keywords (a
 * 21st is refused and the list stays), and pausing the list keeps it but stops it muting pushes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class NotificationSettingsRulesTest : NotificationAndUpdateSettingsTestBase() {
    /**
     * A new store is built from app on each access, so the assertions read what the screen has
     * written.
     */
    private val keywords get() = MuteKeywordStore(app)

    @Before
    fun twentyKeywords() {
        // Clearing first makes the seed exactly word1 to word20, the limit the screen enforces.
        keywords.clear()
        keywords.enabled = true
        (1..20).forEach { keywords.add("word$it") }
    }

    @Test
    fun aTwentyFirstKeywordIsRefused() {
        inSettings("Notifications", "Conversation tones") {
            waitFor("20 keywords · on · device only")
            tapRow("Muted keywords")
            waitFor("20 of 20 keywords")
            type(hasSetTextAction(), "promo")
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            waitFor("Limit is 20 keywords")
            waitFor("List unchanged")
            assertEquals(20, keywords.list().size)
            assertFalse("promo" in keywords.list())
        }
    }

    @Test
    fun pausedKeywordsAreKeptButMuteNothing() {
        // word7 is one of the seeded entries, so this text mutes while filtering is on; the same
        // call after the pause must return false.
        assertTrue(keywords.shouldMuteNotification("Bob", "a word7 offer"))
        inSettings("Notifications", "Conversation tones") {
            tapRow("Muted keywords")
            waitFor("Filtering is on")
            // The switch is found as a sibling of its "Apply keywords" label.
            compose.onNode(isToggleable() and hasAnySibling(hasText("Apply keywords"))).performClick()
            waitFor("Paused — list kept")
            compose.waitUntil(10_000) { !keywords.enabled }
            compose.onNode(hasText("Done") and hasClickAction()).performClick()
            waitFor("20 keywords · paused")
        }
        assertEquals(20, keywords.list().size)
        assertFalse(keywords.shouldMuteNotification("Bob", "a word7 offer"))
    }
}
