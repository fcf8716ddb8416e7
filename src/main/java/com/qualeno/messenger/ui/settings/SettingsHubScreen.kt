/*
 * Builds the root settings screen: a top app bar with a back button above a scrolling column of
 * grouped navigation rows. Each section is a label followed by rows, and each row hands its tap to
 * a callback supplied by the caller, so this screen does no navigation itself. The one exception
 * is the invite row, which builds and launches a share intent directly. A single remembered
 * preferences object supplies the only dynamic subtitle, on the storage row.
 */
package com.qualeno.messenger.ui.settings

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.qualeno.messenger.data.MediaAutoDownload
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Settings root — grouped hub above all sub-screens.
 */
@Composable
fun SettingsHubScreen(
    onBack: () -> Unit,
    onAccount: () -> Unit,
    onPrivacy: () -> Unit,
    onNotifications: () -> Unit,
    onChats: () -> Unit,
    onCallsVideo: () -> Unit = {},
    onLanguage: () -> Unit,
    onStorage: () -> Unit,
    onAccessibility: () -> Unit,
    onHelp: () -> Unit,
    onAppUpdates: () -> Unit,
    onLinkedDevices: () -> Unit = {},
    // Accepted but not shown in the hub.
    onStarred: () -> Unit = {},
    onLists: () -> Unit = {},
    onCommunities: () -> Unit = {},
    onLabels: () -> Unit = {},
) {
    // The context is read once from the composition and serves two purposes: it constructs the
    // preferences object and it starts the share chooser from the invite row.
    val context = LocalContext.current
    // remember keeps one SettingsPrefs instance across recompositions instead of constructing a
    // new one each time; the storage subtitle is computed from it whenever the column recomposes.
    val prefs = remember { SettingsPrefs(context) }

    // The content lambda receives `inner`, the space the top bar takes up. The column applies that
    // padding before verticalScroll, so the scroll viewport itself starts below the bar and
    // content does not scroll underneath it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back button only forwards the tap to onBack; the content description
                        // gives screen readers a label for the icon.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = GlColors.PrimaryDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState()),
        ) {
            // Every section uses the same pattern: a label, then its rows, then a SettingsDivider
            // before the next label. The last section, Support, has no trailing divider.
            SettingsSectionLabel("Account")
            SettingsNavRow(
                "Account",
                "Security, email, logout",
                Icons.Filled.AccountCircle, onAccount,
            )
            SettingsNavRow(
                "Privacy",
                "Last seen, photo, read receipts",
                Icons.Filled.Lock, onPrivacy,
            )
            // onLinkedDevices defaults to an empty lambda, so if a caller omits it this row still
            // appears but tapping it does nothing.
            SettingsNavRow(
                "Linked devices",
                "This phone \u00b7 linked companions",
                Icons.Filled.Devices, onLinkedDevices,
            )
            SettingsDivider()
            SettingsSectionLabel("Preferences")
            SettingsNavRow(
                "Notifications",
                "Tones \u00b7 mute keywords \u00b7 per chat",
                Icons.Filled.Notifications, onNotifications,
            )
            SettingsNavRow(
                "Chats",
                "Theme \u00b7 wallpaper \u00b7 archived chats",
                Icons.AutoMirrored.Filled.Chat, onChats,
            )
            // onCallsVideo also defaults to an empty lambda, so the same rule applies: the row is
            // always shown, but a tap only has an effect if the caller supplies a handler.
            SettingsNavRow(
                "Video call settings",
                "Ringtone \u00b7 silence unknown \u00b7 camera \u00b7 speaker \u00b7 Plus",
                Icons.Filled.Call, onCallsVideo,
            )
            SettingsNavRow(
                "App language",
                "Display language",
                Icons.Filled.Language, onLanguage,
            )
            SettingsDivider()
            SettingsSectionLabel("Data & access")
            // This is the only subtitle taken from stored preferences rather than a fixed string,
            // so it can change between visits to the screen.
            SettingsNavRow(
                "Storage and data",
                MediaAutoDownload.hubSubtitle(prefs),
                Icons.Filled.Storage, onStorage,
            )
            SettingsNavRow(
                "Accessibility",
                "Contrast, animation",
                Icons.Filled.Visibility, onAccessibility,
            )
            SettingsDivider()
            SettingsSectionLabel("Invite")
            // Instead of a navigation callback, this row handles the tap in its own trailing
            // lambda, which builds and launches the share intent itself.
            SettingsNavRow(
                "Invite a friend",
                "Share Corvid Talk",
                Icons.Filled.PersonAdd,
            ) {
                // An ACTION_SEND intent with MIME type text/plain and the message in EXTRA_TEXT
                // can be handled by any app that accepts shared plain text.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Join me on Corvid Talk: https://corvidtalk.example/download.php",
                )
                // createChooser wraps the send intent so the system shows an app picker titled
                // "Invite a friend" on every tap, rather than opening a default app directly.
                context.startActivity(Intent.createChooser(intent, "Invite a friend"))
            }
            SettingsDivider()
            SettingsSectionLabel("Support")
            SettingsNavRow(
                "Help and feedback",
                "FAQ, contact, about",
                Icons.AutoMirrored.Filled.HelpOutline, onHelp,
            )
            SettingsNavRow(
                "App updates",
                "Auto-update preferences",
                Icons.Filled.Settings, onAppUpdates,
            )
        }
    }
}
