/*
 * Maps the icon names the screens use to Material outlined icons, so every screen reads its icons
 * from one place. Each property is a getter that returns the library vector.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's outlined icon set, by the names the screens use. */
object GlIcons {
    val Refresh: ImageVector get() = Icons.Outlined.Refresh
    val Photo: ImageVector get() = Icons.Outlined.Photo
    val Video: ImageVector get() = Icons.Outlined.Videocam
    /**
     * ImageOff is the BrokenImage icon, and X is Close.
     */
    val ImageOff: ImageVector get() = Icons.Outlined.BrokenImage
    val ThumbsUp: ImageVector get() = Icons.Outlined.ThumbUp
    val X: ImageVector get() = Icons.Outlined.Close
}
