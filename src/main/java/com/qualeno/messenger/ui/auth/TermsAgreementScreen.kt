/*
 * Composable first-run screen that shows the app name, a short description and notes about the
 * terms, with one button that records agreement. The content sits in a centered column that
 * scrolls when it is taller than the screen. Tapping the button calls store.accept() and then
 * onAgreed, so agreement is recorded before the caller reacts. The screen keeps no state of its
 * own; when to show it and where to go next are up to the caller through onAgreed.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.TermsAgreementStore

@Composable
fun TermsAgreementScreen(
    store: TermsAgreementStore,
    onAgreed: () -> Unit,
) {
    // The scroll modifier comes before padding, so the 28dp inset is applied to the scrolled
    // content and moves with it, rather than staying fixed at the viewport edge.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Brightpost",
            style = MaterialTheme.typography.headlineLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Messenger for chat, calls, and your Brightpost cloud.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(28.dp))
        Text(
            text =
                "Read our Terms of Service and Privacy Policy. You must Agree before phone or email sign-in.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text =
                "Agreement is stored on this device. Server mirror after sign-in is optional — not Dual GO.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))
        // Every tap calls accept() first and then onAgreed, so the stored agreement exists by the
        // time the callback runs.
        Button(
            onClick = {
                store.accept()
                onAgreed()
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Agree and continue")
        }
    }
}
