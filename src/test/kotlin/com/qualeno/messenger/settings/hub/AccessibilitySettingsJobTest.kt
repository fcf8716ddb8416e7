package com.qualeno.messenger.settings.hub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.qualeno.messenger.ui.theme.GlColors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Settings → Accessibility: increase contrast and the dark theme are switched on, stored as
 * `contrast` and `theme_mode`, and the running app's theme follows at once (the colour the screen's
 * own texts are drawn in); a theme picker closed without a choice changes nothing; animations off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AccessibilitySettingsJobTest : SettingsHubTestBase() {
    private val subtitle = "Darker text and outlines, stronger colours"

    @Before
    @After
    fun defaults() {
        val prefs = app.container.settingsPrefs
        prefs.increaseContrast = false
        prefs.themeMode = "system"
        prefs.autoplayAnimation = true
    }

    private fun waitColor(expected: Color) {
        compose.waitUntil(10_000) { textColor(subtitle) == expected }
        assertEquals(expected, textColor(subtitle))
    }

    @Test
    fun contrastAndDarkThemeChangeTheRunningApp() = inSettingsHub {
        val prefs = app.container.settingsPrefs
        tapRow("Accessibility")
        waitFor("Increase contrast")
        waitColor(GlColors.OnSurfaceVariant)

        tapRow("Increase contrast")
        compose.waitUntil(10_000) { prefs.increaseContrast }
        waitColor(Color(0xFF1A1A1A))

        // The theme picker closed without a choice leaves the theme as it was.
        tapRow("Theme")
        waitFor("Close")
        compose.onNodeWithText("Close").performSemanticsAction(SemanticsActions.OnClick)
        waitGone("Close")
        assertEquals("system", prefs.themeMode)

        tapRow("Theme")
        waitFor("Dark")
        compose.onNode(hasText("Dark")).performSemanticsAction(SemanticsActions.OnClick)
        waitGone("Close")
        assertEquals("dark", prefs.themeMode)
        waitColor(Color(0xFFE8E8E8))
        waitFor("Dark")

        tapRow("Increase contrast")
        compose.waitUntil(10_000) { !prefs.increaseContrast }
        waitColor(Color(0xFF8696A0))

        tapRow("Autoplay animations")
        compose.waitUntil(10_000) { !prefs.autoplayAnimation }
        assertFalse(prefs.autoplayAnimation)
        assertTrue(prefs.themeMode == "dark")
    }
}
