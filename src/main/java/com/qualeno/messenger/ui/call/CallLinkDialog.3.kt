package com.qualeno.messenger.ui.call

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.CallLinksHonesty

@Composable
private fun CallTypeCard(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    val borderColor = if (selected) primary else MaterialTheme.colorScheme.outline
    val bgColor = if (selected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier
            .clip(shape)
            .background(bgColor)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = borderColor,
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        androidx.compose.material3.Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(26.dp),
            tint = if (selected) primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = label,
            color = if (selected) primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Friendly human-readable error mapper. */
fun humanizeCallLinkError(throwable: Throwable): String = CallLinksHonesty.humanize(throwable)

fun extractCallLinkToken(raw: String): String {
    val text = raw.trim()
    // Blank input gives an empty string rather than null.
    if (text.isBlank()) return ""
    // The URI parse is tried first. If it finds nothing, the manual fallback below still runs.
    if (text.contains("://") || text.contains('/')) {
        extractCallLinkTokenFromUri(text)?.let { return it }
    }
    // The fallback keeps any Unicode letter or digit and has no length limit, unlike the URI
    // regex. It may return an empty string.
    return text
        .substringAfterLast('/')
        .substringBefore('?')
        .substringBefore('#')
        .lowercase()
        .filter { it.isLetterOrDigit() || it == '_' || it == '-' }
}

// Tries the "token" query parameter, then the segment after the last "call", then the last segment.
fun extractCallLinkTokenFromUri(uriString: String?): String? {
    if (uriString.isNullOrBlank()) return null
    val uri = Uri.parse(uriString)
    // The token query parameter wins over any path and is only lowercased, not checked against the
    // 6–64 character pattern.
    uri.getQueryParameter("token")?.takeIf { it.isNotBlank() }?.let { return it.lowercase() }
    val segments = uri.pathSegments.orEmpty().map { it.lowercase() }
    // The segment after the last "call" is used, so "/call/AbC123" yields "abc123".
    val callIndex = segments.lastIndexOf("call")
    if (callIndex >= 0 && callIndex + 1 < segments.size) {
        val next = segments[callIndex + 1]
        if (next.matches(Regex("[a-z0-9_-]{6,64}"))) return next
    }
    val last = uri.lastPathSegment
        ?.lowercase()
        ?.takeIf { it.isNotBlank() && it != "call" && it != "m" }
    if (last != null && last.matches(Regex("[a-z0-9_-]{6,64}"))) return last
    return null
}
