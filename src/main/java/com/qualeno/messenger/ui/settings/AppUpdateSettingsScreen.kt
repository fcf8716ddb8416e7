/*
 * Shows three on/off switches for app updates, each bound to one property of SettingsPrefs. Each
 * switch reads its value once, when the screen first enters composition, into remembered Compose
 * state. Each change is written both to that local state, which redraws the switch, and to the
 * pref, which saves it. The back arrow only calls onBack, and nothing here is saved on leaving,
 * because every change is already saved when it happens.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.SettingsPrefs

/**
 * App updates: the three update prefs of [SettingsPrefs] (auto-update, any network, notify).
 * Each toggle is seeded once from prefs and writes straight back to them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppUpdateSettingsScreen(prefs: SettingsPrefs, onBack: () -> Unit) {
    // remember keeps these first values across recompositions. If something else changes the prefs
    // while this screen is showing, the change does not appear here until the screen is recreated.
    var autoUpdate by remember { mutableStateOf(prefs.autoUpdateApp) }
    var anyNetwork by remember { mutableStateOf(prefs.updateAnyNetwork) }
    var notifyAvailable by remember { mutableStateOf(prefs.notifyUpdateAvailable) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("App updates") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())) {
            SettingsSectionLabel("Updates")
            // The local state must be set as well as the pref. The switch's checked value comes
            // from the remembered state, not from prefs, so it would not move without that write.
            SettingsToggleRow(
                "Auto-update app",
                "Install new versions automatically",
                autoUpdate,
            ) { autoUpdate = it; prefs.autoUpdateApp = it }
            // The subtitle follows the current value of the toggle: true shows "Wi-Fi and mobile
            // data" and false shows "Wi-Fi only". Because anyNetwork is snapshot state, the text
            // changes in the same recomposition as the switch.
            SettingsToggleRow(
                "Update over any network",
                if (anyNetwork) "Wi-Fi and mobile data" else "Wi-Fi only",
                anyNetwork,
            ) { anyNetwork = it; prefs.updateAnyNetwork = it }
            SettingsDivider()
            SettingsSectionLabel("Notifications")
            SettingsToggleRow(
                "Update available",
                "Notify me when a new version is available",
                notifyAvailable,
            ) { notifyAvailable = it; prefs.notifyUpdateAvailable = it }
        }
    }
}
