/*
 * Draws a full-screen column, padded by 24dp and centred both ways, holding a fixed heading, the
 * error text in the theme's error colour and a Retry button. The screen holds no state of its own;
 * what Retry does is decided entirely by the caller's onRetry.
 */
package com.qualeno.messenger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shown by MainActivity instead of the app when the boot failed (MessengerApp.isReady is false):
 * the boot error, if any, and a Retry that restarts the activity.
 */
@Composable
fun LaunchRecoveryScreen(
    error: String?,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            "The app could not start",
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        // A null, empty or whitespace-only error, such as "  ", shows "Unknown error" instead of a
        // blank line.
        Text(
            error?.takeIf { it.isNotBlank() } ?: "Unknown error",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // The button only invokes onRetry; restarting the activity is left to the caller.
        Button(onClick = onRetry) { Text("Retry") }
    }
}
