/*
 * Shows three accessibility settings backed by SettingsPrefs: two on/off rows and a theme row that
 * opens a picker dialog. Each value is copied from the preferences into local Compose state once,
 * and every change writes the new value to the local state and to the preferences, so the screen
 * redraws at once while the stored value stays in step. The picker lists themeModes, marks the
 * current one, and saves and closes on a tap.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.SettingsPrefs

/** The stored theme_mode values and what the picker shows for them. */
private val themeModes = listOf("system" to "System default", "light" to "Light", "dark" to "Dark")

/**
 * Accessibility: increase contrast (`contrast`), the app theme (`theme_mode`) and animation
 * autoplay. MainActivity listens to the first two, so the running app's theme follows at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccessibilitySettingsScreen(
    settingsPrefs: SettingsPrefs,
    onBack: () -> Unit,
) {
    // Seeded once from the preferences; a change made elsewhere while this screen stays composed
    // is not picked up.
    var contrast by remember { mutableStateOf(settingsPrefs.increaseContrast) }
    var themeMode by remember { mutableStateOf(settingsPrefs.themeMode) }
    var animations by remember { mutableStateOf(settingsPrefs.autoplayAnimation) }
    // Only controls whether the picker dialog is composed; it is never stored.
    var showTheme by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("Accessibility") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())) {
            SettingsSectionLabel("Vision")
            SettingsToggleRow(
                "Increase contrast",
                "Darker text and outlines, stronger colours",
                contrast,
            ) {
                // Local state first so the row redraws, then the stored preference.
                contrast = it
                settingsPrefs.increaseContrast = it
            }
            // A stored theme_mode matching none of themeModes is shown as "System default".
            SettingsValueRow(
                "Theme",
                themeModes.firstOrNull { it.first == themeMode }?.second ?: "System default",
                "Light, dark or as the device",
            ) { showTheme = true }
            SettingsDivider()
            SettingsSectionLabel("Motion")
            SettingsToggleRow(
                "Autoplay animations",
                "Stickers, GIFs and animated emoji play by themselves",
                animations,
            ) {
                animations = it
                settingsPrefs.autoplayAnimation = it
            }
        }
    }

    if (showTheme) {
        AlertDialog(
            onDismissRequest = { showTheme = false },
            title = { Text("Theme") },
            text = {
                Column {
                    // One tap saves the mode, updates the local state that drives the check mark
                    // and the Theme row, and closes the picker.
                    for ((mode, label) in themeModes) {
                        TextButton(
                            onClick = {
                                themeMode = mode
                                settingsPrefs.themeMode = mode
                                showTheme = false
                            },
                        ) {
                            // Compared with the local themeMode, so the check mark follows the
                            // last pick made on this screen.
                            val suffix = if (mode == themeMode) " ✓" else ""
                            Text(label + suffix)
                        }
                    }
                }
            },
            confirmButton = { TextButton({ showTheme = false }) { Text("Close") } },
        )
    }
}
