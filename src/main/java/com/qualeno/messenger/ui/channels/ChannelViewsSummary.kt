/*
 * Renders a card that summarizes view counts for a list of channel posts, and formats a single
 * post's count. The aggregates (total, posts with and without views, top post) are computed once
 * per recomposition from the list. They feed one of three bodies: a loading row, an empty-list
 * message, or the stats lines. Below the body come an optional busy row, then either the soft
 * warning or the error, each followed by optional Retry and OK buttons. The single-post label
 * clamps null and negative counts the same way the total does.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ChannelPostDto

/**
 * Views summary for channel posts (total views across posts).
 *
 * [softWarn] is shown only when [error] is null.
 * [recordingBusy] dims the stats and disables the action buttons.
 */
@Composable
fun ChannelViewsSummary(
    posts: List<ChannelPostDto>,
    followers: Int,
    recordingBusy: Boolean = false,
    error: String? = null,
    softWarn: String? = null,
    busyLabel: String = "Refreshing views…",
    onRetryViews: (() -> Unit)? = null,
    onDismissHonesty: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Null counts count as 0 and negatives are clamped, so a bad value cannot lower the total:
    // counts [5, null, -2] give 5.
    val totalViews = posts.sumOf { (it.viewsCount ?: 0).coerceAtLeast(0) }
    // This and the next count split the list completely, so they always add up to posts.size; null
    // and negative counts fall into the "without views" side.
    val postsWithViews = posts.count { (it.viewsCount ?: 0) > 0 }
    val postsWithoutViews = posts.count { (it.viewsCount ?: 0) <= 0 }
    // Null when the list is empty; on a tie the first post with the highest count is kept.
    val topPost = posts.maxByOrNull { it.viewsCount ?: 0 }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .padding(12.dp),
    ) {
        Text("Views · analytics", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(4.dp))
        // Only dims when there is content to dim; with an empty list the loading row below is
        // shown at full opacity instead.
        Column(Modifier.alpha(if (recordingBusy && posts.isNotEmpty()) 0.55f else 1f)) {
            // The branches are exclusive: busy with no posts shows a spinner, idle with no posts
            // shows the empty hint, and any non-empty list shows stats whether busy or not.
            if (recordingBusy && posts.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                    Text(
                        "Loading view counts…",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else if (posts.isEmpty()) {
                Text(
                    "No posts yet — view counts appear after you publish an update.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Pluralizes each number separately and omits followers when zero or negative,
                // e.g. 1 view, 3 posts, 0 followers gives "1 total view across 3 posts".
                val header = buildString {
                    append(totalViews)
                    append(if (totalViews == 1) " total view" else " total views")
                    append(" across ")
                    append(posts.size)
                    append(if (posts.size == 1) " post" else " posts")
                    if (followers > 0) {
                        append(" · ")
                        append(followers)
                        append(if (followers == 1) " follower" else " followers")
                    }
                }
                Text(header, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // True when every post has a null, zero or negative count, since the total only
                // sums positive values.
                if (totalViews == 0) {
                    Text(
                        "No views yet. Counts rise when followers open an update (unique per person).",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                } else {
                    // For counts [10, 0, 3] this builds "2 with views · 1 still at 0 · top post 10
                    // views".
                    val magnitude = buildString {
                        append(postsWithViews)
                        append(" with views")
                        if (postsWithoutViews > 0) {
                            append(" · ")
                            append(postsWithoutViews)
                            append(" still at 0")
                        }
                        // Reads the raw count of the top post, so the positive check guards
                        // against null or non-positive values.
                        val topViews = topPost?.viewsCount
                        if (topViews != null && topViews > 0) {
                            append(" · top post ")
                            append(topViews)
                            append(if (topViews == 1) " view" else " views")
                        }
                    }
                    Text(
                        magnitude,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
        // Shown under the same condition as the dimming above, so dimmed stats always come with
        // this spinner and label.
        if (recordingBusy && posts.isNotEmpty()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.padding(top = 6.dp),
            ) {
                CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 2.dp)
                Text(
                    busyLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // The warning appears only while there is no error, so at most one of the two message
        // blocks is visible at a time.
        softWarn?.takeIf { error == null }?.let { warn ->
            Text(
                warn,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.tertiary,
                modifier = Modifier.padding(top = 6.dp),
            )
            // Either callback may be null, so this row can hold two, one or no buttons; both are
            // disabled while busy.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                onRetryViews?.let {
                    TextButton(onClick = it, enabled = !recordingBusy) { Text("Retry") }
                }
                onDismissHonesty?.let {
                    TextButton(onClick = it, enabled = !recordingBusy) { Text("OK") }
                }
            }
        }
        // Takes priority over the soft warning and offers the same Retry and OK callbacks.
        error?.let { err ->
            Text(
                err,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 6.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                onRetryViews?.let {
                    TextButton(onClick = it, enabled = !recordingBusy) { Text("Retry") }
                }
                onDismissHonesty?.let {
                    TextButton(onClick = it, enabled = !recordingBusy) { Text("OK") }
                }
            }
        }
    }
}

/** Label for a single post's view count. */
fun channelViewsLabel(views: Int?): String {
    // Null and negative counts both map to 0, so -3 gives "No views yet", 1 gives "1 view" and 2
    // gives "2 views".
    val v = (views ?: 0).coerceAtLeast(0)
    return when {
        v == 0 -> "No views yet"
        v == 1 -> "1 view"
        else -> "$v views"
    }
}
