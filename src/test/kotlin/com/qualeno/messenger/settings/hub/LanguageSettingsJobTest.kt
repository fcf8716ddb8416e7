package com.qualeno.messenger.settings.hub

import android.app.Activity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Settings → App language: a language is chosen and stored as `app_lang`; the activity is
 * recreated and comes back in it (AppLocale applies it when the activity attaches its context;
 * MainActivity keeps no saved state, so it opens at home). Choosing the language already in use
 * changes nothing; then back to the device's language.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class LanguageSettingsJobTest : SettingsHubTestBase() {
    private lateinit var localeBefore: Locale

    @Before
    fun deviceLanguage() {
        localeBefore = Locale.getDefault()
        app.container.settingsPrefs.appLanguage = "device"
    }

    @After
    fun restoreLocale() {
        app.container.settingsPrefs.appLanguage = "device"
        Locale.setDefault(localeBefore)
    }

    private fun activityOf(scenario: ActivityScenario<MainActivity>): Activity {
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        return activity!!
    }

    private fun openLanguage() {
        openSettingsHub()
        tapRow("App language")
        waitFor("Display language")
    }

    private fun waitChosen(name: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(isSelected() and hasAnyAncestor(hasText(name))).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun choosesALanguageAndTheAppShowsIt() = inSettingsHub { scenario ->
        val prefs = app.container.settingsPrefs
        tapRow("App language")
        waitFor("Display language")
        waitChosen("System default")
        val first = activityOf(scenario)

        tapRow("Español")
        compose.waitUntil(10_000) { activityOf(scenario) !== first }
        assertEquals("es", prefs.appLanguage)
        // The recreated activity runs in Spanish.
        waitFor("Bob")
        val second = activityOf(scenario)
        assertEquals("es", second.resources.configuration.locales[0].language)
        assertEquals("es", Locale.getDefault().language)

        // The language screen shows the choice; choosing it again is a no-op: same activity, same setting.
        openLanguage()
        waitChosen("Español")
        tapRow("Español")
        compose.waitForIdle()
        assertSame(second, activityOf(scenario))
        assertEquals("es", prefs.appLanguage)

        // Back to the device's language.
        tapRow("System default")
        compose.waitUntil(10_000) { activityOf(scenario) !== second }
        assertEquals("device", prefs.appLanguage)
        waitFor("Bob")
        openLanguage()
        waitChosen("System default")
    }
}
