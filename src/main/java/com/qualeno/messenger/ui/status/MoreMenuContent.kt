/*
 * Renders three dropdown entries for the more-compose menu. Each entry is wired to an action
 * object that receives the shared menu-open and busy states, plus the open flag of its own
 * composer. The class only holds MutableState references owned by its caller, and reads and writes
 * happen inside the actions when an entry is clicked.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Entries of the "more" compose menu: video, voice and music posts. */
internal class MoreMenuContent(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val videoPreferCamera: MutableState<Boolean>,
    private val videoComposeOpen: MutableState<Boolean>,
    private val voiceComposeOpen: MutableState<Boolean>,
    private val musicComposeOpen: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // remember has no keys, so each action is built on first composition and keeps the state
        // holders captured then, even if this class is later rebuilt with different ones. Only the
        // video action also receives videoPreferCamera.
        DropdownMenuItem(
            text = { Text("Video") },
            onClick = remember { OpenVideoComposeAction(moreComposeMenu, busy, videoPreferCamera, videoComposeOpen) },
            leadingIcon = { Icon(Icons.Default.Videocam, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("Voice") },
            onClick = remember { OpenVoiceComposeAction(moreComposeMenu, busy, voiceComposeOpen) },
            leadingIcon = { Icon(Icons.Default.Mic, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("Music") },
            onClick = remember { OpenMusicComposeAction(moreComposeMenu, busy, musicComposeOpen) },
            leadingIcon = { Icon(Icons.Default.MusicNote, contentDescription = null) },
        )
    }
}
