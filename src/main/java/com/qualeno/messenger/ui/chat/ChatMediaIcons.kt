/*
 * Gives the media gallery's list-tab rows their Material filled icons; each property is a getter,
 * so the icon is read from Icons.Filled on every access instead of being stored in the object.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Mic
import androidx.compose.ui.graphics.vector.ImageVector

/** Row icons of the chat media gallery's list tabs (audio, documents, links). */
internal object MessengerIcons {
    val Mic: ImageVector get() = Icons.Filled.Mic
    val AudioFile: ImageVector get() = Icons.Filled.AudioFile
    val Document: ImageVector get() = Icons.Filled.Description
    val Link: ImageVector get() = Icons.Filled.Link
}
