/*
 * Shows a timestamp as relative time, or unchanged when relativeStatusTime returns null.
 */
package com.qualeno.messenger.ui.status

internal object StoryViewerRelativeTime : (String) -> String {
    override fun invoke(timestamp: String): String {
        return relativeStatusTime(timestamp) ?: timestamp
    }
}
