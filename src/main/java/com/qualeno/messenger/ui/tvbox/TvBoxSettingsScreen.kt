/*
 * Shows and edits the TV box settings and the list of downloads. Each control keeps local state
 * seeded from TvBoxPrefs; a change writes the pref and then reads it back, so the screen shows
 * what prefs actually stored. Removing or clearing downloads also calls onLibraryChanged, which
 * bumps the tick the For You tab reloads on.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.TvBoxPrefs
import kotlin.math.roundToInt

/** TV box settings: offline downloads, Wi-Fi only, the storage cap, and the downloads kept offline. */
@Composable
internal fun TvBoxSettingsScreen(prefs: TvBoxPrefs, onBack: () -> Unit, onLibraryChanged: () -> Unit) {
    // Remembered without keys, so these hold prefs as read when the screen opened; changes made
    // elsewhere while it is open are not picked up.
    val offline = remember { mutableStateOf(prefs.offlineEnabled()) }
    val wifiOnly = remember { mutableStateOf(prefs.wifiOnly()) }
    val capGb = remember { mutableIntStateOf(prefs.storageCapGb()) }
    val downloads = remember { mutableStateOf(prefs.downloads()) }
    Scaffold(
        containerColor = TvBoxBackdrop,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsTvBoxSettingsScreen.lambda1,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsTvBoxSettingsScreen.lambda2) },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item {
                TvSettingSwitch("Offline downloads", offline.value) {
                    prefs.setOfflineEnabled(it)
                    // Reading the value back, rather than setting it from the click, keeps the
                    // switch in step with what prefs saved.
                    offline.value = prefs.offlineEnabled()
                }
            }
            item {
                TvSettingSwitch("Wi\u2011Fi only", wifiOnly.value) {
                    prefs.setWifiOnly(it)
                    wifiOnly.value = prefs.wifiOnly()
                }
            }
            item {
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text("Storage cap · ${capGb.intValue} GB", color = Color.White)
                    // A range of 1 to 8 with 6 steps stops the slider at each whole GB from 1 to
                    // 8; roundToInt turns a drag value such as 3.4 into 3 before it is stored.
                    Slider(
                        value = capGb.intValue.toFloat(),
                        onValueChange = {
                            prefs.setStorageCapGb(it.roundToInt())
                            capGb.intValue = prefs.storageCapGb()
                        },
                        valueRange = 1f..8f,
                        steps = 6,
                    )
                }
            }
            // Rows are keyed by id, so download ids must be unique.
            items(downloads.value, key = { it.id }) { row ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(row.title, color = Color.White)
                        Text("${row.bytes / 1024} KB", color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
                    }
                    // Removes the row, reloads the list, then notifies the hub so the For You tab
                    // stays in step.
                    IconButton(
                        onClick = {
                            prefs.removeDownload(row.id)
                            downloads.value = prefs.downloads()
                            onLibraryChanged()
                        },
                        content = ComposableSingletonsTvBoxSettingsScreen.lambda4,
                    )
                }
            }
            // Clear-all is offered only while there is something to clear.
            if (downloads.value.isNotEmpty()) {
                item {
                    TextButton(
                        onClick = {
                            prefs.clearAllDownloads()
                            downloads.value = prefs.downloads()
                            onLibraryChanged()
                        },
                        content = ComposableSingletonsTvBoxSettingsScreen.lambda3,
                    )
                }
            }
        }
    }
}

@Composable
private fun TvSettingSwitch(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles and is announced as a switch; the Switch has no handler of its own, so
    // taps reach the row.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = Color.White)
        Switch(checked = checked, onCheckedChange = null)
    }
}
