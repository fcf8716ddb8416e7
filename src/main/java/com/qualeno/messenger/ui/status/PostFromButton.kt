/*
 * Binds every argument postText needs into a no-argument handler for the post button. The trimmed
 * text and the background hex are fixed when the handler is built, so it must be rebuilt when the
 * draft or the color changes.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import kotlinx.coroutines.CoroutineScope

private class PostFromButton(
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
