/*
 * Identical in fields and behaviour to PostMusicStatusAction. Invoking it forwards all held state,
 * the repository, scope and both callbacks to postMusicStatus, so both entry points run the same
 * posting code.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class PostMusicStatusFromMenuAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val importing: MutableState<Boolean>,
    private val linkUrl: MutableState<String>,
    private val error: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val audioFile: MutableState<File?>,
    private val busyLabel: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val statuses: StatusRepository,
    private val coverFile: MutableState<File?>,
    private val title: MutableState<String>,
    private val audioLabel: MutableState<String?>,
    private val artist: MutableState<String>,
    private val caption: MutableState<String>,
    private val onPosted: () -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional. error, lastFailKind, busyLabel, softWarn and audioLabel are
        // all MutableState<String?>, so a reorder here compiles but would cross the states.
        postMusicStatus(
            scope,
            busy,
            importing,
            linkUrl,
            error,
            lastFailKind,
            audioFile,
            busyLabel,
            softWarn,
            statuses,
            coverFile,
            title,
            audioLabel,
            artist,
            caption,
            onPosted,
            onDismiss,
        )
    }
}
