/*
 * Picks the info menu item's text from two constructor flags. Groups and public rooms get "Group
 * info", and every other chat gets "Media & info".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text

internal class InfoLabelContent(
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        Text(if (isGroup || isPublicRoom) "Group info" else "Media & info")
    }
}
