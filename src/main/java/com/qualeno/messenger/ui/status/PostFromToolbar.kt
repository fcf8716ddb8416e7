package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Toolbar version of the post handler, with the same postText call as the button. The trimmed text
 * and background hex are captured at construction, while the mutable states are passed on as live
 * holders.
 */
private class PostFromToolbar(
    private val trimmed: String,
    private val scope: CoroutineScope,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val statuses: StatusRepository,
    private val bgHex: String,
    private val fontStyle: MutableIntState,
    private val onPosted: () -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        postText(trimmed, scope, softWarn, error, busy, statuses, bgHex, fontStyle, onPosted, onDismiss)
    }
}
