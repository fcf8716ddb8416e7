package com.qualeno.messenger.ui.call

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Summary panel shown when a call ends: the status line, the duration, the quality
// rating stars, the retry and close actions.
@Composable
private fun CallEndSummaryPanel(
    title: String,
    status: String,
    durationSec: Long,
    showRating: Boolean,
    qualityRating: Int,
    ratingSubmitted: Boolean,
    ratingBusy: Boolean,
    ratingError: String?,
    ratingInfo: String?,
    endActionBusy: String?,
    endActionError: String?,
    groupNoCallback: Boolean,
    failReason: String? = null,
    onRate: (Int) -> Unit,
    onRetryRating: () -> Unit,
    onDismissRating: () -> Unit,
    onMessage: () -> Unit,
    onCallBack: (() -> Unit)?,
    onRetryAction: () -> Unit,
    onDismissAction: () -> Unit,
    callBackIsVideo: Boolean,
    onClose: () -> Unit,
) {
    // Any status other than these three, including unknown values, reads as an ordinary ended
    // call.
    val headline = when (status) {
        "failed" -> "Call failed"
        "missed" -> "Missed call"
        "rejected" -> "Declined"
        else -> "Call ended"
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(headline, color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(title, color = Color.White.copy(alpha = 0.9f))
        if (status == "failed") {
            // A null or blank failReason falls back to the generic connection hint.
            val failText = failReason?.takeIf { it.isNotBlank() }
                ?: "Could not connect — check mic/camera, Wi‑Fi, then Call back."
            Spacer(Modifier.height(8.dp))
            Text(
                failText,
                color = Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 12.dp),
                textAlign = TextAlign.Center,
            )
        }
        // A zero or negative duration hides the duration line entirely.
        if (durationSec > 0) {
            Spacer(Modifier.height(4.dp))
            Text(formatDuration(durationSec), color = Color.White.copy(alpha = 0.75f))
        }

        // The stars hide once the rating is submitted, while the info and error lines below still
        // show whatever showRating is.
        if (showRating && !ratingSubmitted) {
            Spacer(Modifier.height(16.dp))
            Text("How was the call?", color = Color.White.copy(alpha = 0.8f))
            Row {
                // Stars are numbered 1 to 5 and filled up to qualityRating, so a rating of 3 fills
                // the first three and 0 leaves all empty.
                for (n in 1..5) {
                    // Taps are blocked while a rating request is in flight, so a second rating
                    // cannot be sent on top of it.
                    IconButton(onClick = { onRate(n) }, enabled = !ratingBusy) {
                        Icon(
                            if (n <= qualityRating) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "$n",
                            tint = Color(0xFFFFD54F),
                        )
                    }
                }
            }
        }
        ratingInfo?.let {
            Text(it, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        }
        ratingError?.let {
            Text(it, color = Color(0xFFFFCDD2), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetryRating) { Text("Retry rating") }
            TextButton(onClick = onDismissRating) { Text("Dismiss") }
        }

        endActionError?.let {
            Text(it, color = Color(0xFFFFCDD2), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetryAction) { Text("Retry") }
            TextButton(onClick = onDismissAction) { Text("Dismiss") }
        }

        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Any non-null endActionBusy disables both Message and Call back, so only one end
            // action can run at a time.
            OutlinedButton(
                onClick = onMessage,
                enabled = endActionBusy == null,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.7f)),
            ) { Text("Message", maxLines = 1) }
            // The button appears only when group callback is allowed and a handler exists; the
            // null check also lets onCallBack be passed as a non-null click handler.
            if (!groupNoCallback && onCallBack != null) {
                FilledTonalButton(
                    onClick = onCallBack,
                    enabled = endActionBusy == null,
                ) {
                    Text(if (callBackIsVideo) "Video again" else "Call back")
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onClose) { Text("Close", color = Color.White) }
    }
}
