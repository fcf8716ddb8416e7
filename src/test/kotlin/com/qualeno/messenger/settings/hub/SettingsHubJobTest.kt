package com.qualeno.messenger.settings.hub

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * MainActivity → Me tab → Settings: the hub lists its rows, and its rows open their screens
 * (language, accessibility, help), each going back to the hub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class SettingsHubJobTest : SettingsHubTestBase() {
    @Test
    fun listsRowsAndOpensTheirScreens() = inSettingsHub { scenario ->
        val rows = listOf(
            "Account", "Privacy", "Linked devices", "Notifications", "Chats", "Video call settings",
            "App language", "Storage and data", "Accessibility", "Invite a friend", "Help and feedback",
            "App updates",
        )
        for (row in rows) {
            assertTrue(row, compose.onAllNodes(hasText(row) and hasClickAction()).fetchSemanticsNodes().isNotEmpty())
        }

        // Each row opens its screen (known by a line only that screen shows); back returns to the hub.
        val opens = listOf(
            "App language" to "System default",
            "Accessibility" to "Increase contrast",
            "Help and feedback" to "Send feedback",
        )
        for ((row, line) in opens) {
            tapRow(row)
            waitFor(line)
            pressBack(scenario)
            waitGone(line)
            waitFor("Invite a friend")
        }
    }
}
