/*
 * Renders a tinted card that summarizes a seller's KYC review state. The status string is
 * normalized first, then mapped to a title, a subtitle and an accent color. That color tints both
 * the card background and the title text. A disclaimer line follows, and the caller can replace
 * it.
 */
package com.qualeno.messenger.ui.safety

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.ui.theme.GlColors

@Composable
fun KycStatusChip(
    kycStatus: String,
    docUploaded: Boolean,
    honesty: String? = null,
    modifier: Modifier = Modifier,
) {
    // Matching ignores case. A blank status becomes "none" and so lands in the not-started branch,
    // as would any unrecognized value such as "expired".
    val status = kycStatus.lowercase().ifBlank { "none" }
    // Several synonyms share one branch. docUploaded changes only the subtitle, and only for the
    // under-review and not-started cases.
    val (title, subtitle, tint) = when (status) {
        "approved", "verified" -> Triple(
            "KYC verified",
            "QualeNo admin approved your seller docs.",
            GlColors.Success,
        )
        "submitted", "pending", "review" -> Triple(
            "KYC under review",
            if (docUploaded) "Document on file — waiting for admin." else "Submit a document to continue.",
            GlColors.Warning,
        )
        "rejected" -> Triple(
            "KYC rejected",
            "Upload a clearer document and resubmit for review.",
            GlColors.Danger,
        )
        else -> Triple(
            "KYC not started",
            if (docUploaded) "Document on file — tap Submit KYC." else "Upload ID/trade license for QualeNo review.",
            GlColors.OnSurfaceVariant,
        )
    }

    // The accent color at 12% alpha gives a faint background, so the same hue still reads as title
    // text on top of it.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tint.copy(alpha = 0.12f),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                title,
                color = tint,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = GlColors.OnSurfaceVariant,
            )
            // A null honesty argument shows the default disclaimer. Any non-null string, even an
            // empty one, replaces it.
            Text(
                honesty
                    ?: "KYC is QualeNo seller review only — not Meta / WhatsApp Business verification.",
                style = MaterialTheme.typography.labelSmall,
                color = GlColors.OnSurfaceVariant,
            )
        }
    }
}
