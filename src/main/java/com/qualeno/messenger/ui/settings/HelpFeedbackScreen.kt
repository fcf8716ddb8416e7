package com.qualeno.messenger.ui.settings

import android.content.Intent
import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Questions and answers of the FAQ, in the order shown. */
private val helpFaq = listOf(
    "How do I back up my chats?" to
        "Settings → Chats → Chat backup exports your chats to a file you keep and restores them on a new phone.",
    "Who can see my last seen and profile photo?" to
        "Settings → Privacy sets who sees your last seen, photo, about and status, and whether read receipts are sent.",
    "How do I block someone?" to
        "Open the chat, tap the name at the top and choose Block. Settings → Privacy → Blocked contacts lists and unblocks them.",
    "Calls do not ring when the app is closed" to
        "Settings → Video call settings checks the battery and full-screen permissions your phone needs for incoming calls.",
)

/**
 * Help and feedback: the FAQ, a feedback message handed to the user's own mail or chat app, and
 * About (the app version and the server's readiness).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpFeedbackScreen(
    onBack: () -> Unit,
    onAbout: () -> Unit,
) {
    val context = LocalContext.current
    // The question whose answer is open; tapping it again closes it.
    var openQuestion by remember { mutableStateOf<String?>(null) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("Help and feedback") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())) {
            SettingsSectionLabel("FAQ")
            for ((question, answer) in helpFaq) {
                SettingsNavRow(question, icon = Icons.AutoMirrored.Filled.HelpOutline) {
                    openQuestion = if (openQuestion == question) null else question
                }
                if (openQuestion == question) {
                    Text(
                        answer,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(start = 60.dp, end = 20.dp, bottom = 8.dp),
                    )
                }
            }
            SettingsDivider()
            SettingsSectionLabel("Contact")
            SettingsNavRow(
                "Send feedback",
                "Write to us from your mail or chat app",
                Icons.Filled.Email,
            ) {
                // The app version and device go with the message, so a report says where it came from.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Corvex Messenger feedback")
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "\n\n—\nv1.02.91 (293) · Android ${Build.VERSION.RELEASE} · ${Build.MANUFACTURER} ${Build.MODEL}",
                )
                context.startActivity(Intent.createChooser(intent, "Send feedback"))
            }
            SettingsDivider()
            SettingsNavRow(
                "About",
                "Version, server readiness",
                Icons.Filled.Info,
                onAbout,
            )
        }
    }
}
