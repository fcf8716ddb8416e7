package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Entries of the "more" compose menu: video, voice and music posts. */
private class MoreMenuContent(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val videoPreferCamera: MutableState<Boolean>,
    private val videoComposeOpen: MutableState<Boolean>,
    private val voiceComposeOpen: MutableState<Boolean>,
    private val musicComposeOpen: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Each remember has no keys, so its click handler is built once and keeps the MutableState
        // holders given at that point. Later values are read fresh, but a replaced holder would go
        // unseen.
        DropdownMenuItem(
            text = videoMenuText,
            onClick = remember { StatusMenuVideoClick(moreComposeMenu, busy, videoPreferCamera, videoComposeOpen) },
            leadingIcon = videoMenuIcon,
        )
        DropdownMenuItem(
            text = voiceMenuText,
            onClick = remember { StatusMenuVoiceClick(moreComposeMenu, busy, voiceComposeOpen) },
            leadingIcon = voiceMenuIcon,
        )
        DropdownMenuItem(
            text = musicMenuText,
            onClick = remember { StatusMenuMusicClick(moreComposeMenu, busy, musicComposeOpen) },
            leadingIcon = musicMenuIcon,
        )
    }
}
