package com.qualeno.messenger.settings.notifications

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Settings → App updates): auto-update is turned off,
 * updates over any network on and the update-available notice off; each lands in SettingsPrefs,
 * and the screen opened again shows what was stored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppUpdateSettingsJobTest : NotificationAndUpdateSettingsTestBase() {
    private val prefs get() = app.container.settingsPrefs

    @Before
    fun defaults() {
        prefs.autoUpdateApp = true
        prefs.updateAnyNetwork = false
        prefs.notifyUpdateAvailable = true
    }

    /** The switch of the row whose title is [title]. */
    private fun switchOf(title: String) =
        compose.onNode(isToggleable() and hasParent(hasText(title)))

    @Test
    fun changesTheUpdatePreferences() {
        inSettings("App updates", "Auto-update app") {
            switchOf("Auto-update app").assertIsOn()
            tapRow("Auto-update app")
            compose.waitUntil(10_000) { !prefs.autoUpdateApp }
            tapRow("Update over any network")
            compose.waitUntil(10_000) { prefs.updateAnyNetwork }
            waitFor("Wi-Fi and mobile data")
            tapRow("Update available")
            compose.waitUntil(10_000) { !prefs.notifyUpdateAvailable }

            tapBack()
            waitFor("Help and feedback")
            tapRow("App updates")
            waitFor("Auto-update app")
            switchOf("Auto-update app").assertIsOff()
            switchOf("Update over any network").assertIsOn()
            switchOf("Update available").assertIsOff()
        }
        assertFalse(prefs.autoUpdateApp)
        assertTrue(prefs.updateAnyNetwork)
        assertFalse(prefs.notifyUpdateAvailable)
    }
}
