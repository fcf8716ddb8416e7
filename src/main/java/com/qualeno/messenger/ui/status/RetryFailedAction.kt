/*
 * Replays the step named by the recorded failure kind. It reopens the audio picker, reopens the
 * image-only cover picker, or reruns postMusicStatus with the full composer state. RetryLabel maps
 * the same kind strings to button text, so the two when blocks need to match.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Repeats the step recorded in lastFailKind; an unknown or missing kind just dismisses the message. */
internal class RetryFailedAction(
    private val pickAudio: ManagedActivityResultLauncher<String, Uri?>,
    private val pickCover: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val lastFailKind: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val importing: MutableState<Boolean>,
    private val linkUrl: MutableState<String>,
    private val audioFile: MutableState<File?>,
    private val busyLabel: MutableState<String?>,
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
        // The kind is read once, so the branch stays fixed even if later calls change
        // lastFailKind. The post branch does not call dismissHonesty itself; it hands the message
        // states to postMusicStatus.
        when (readLastFailKind(lastFailKind)) {
            "audio" -> {
                // dismissHonesty runs before the launch, so the message states are handled before
                // any picker result returns.
                dismissHonesty(error, softWarn, lastFailKind)
                pickAudio.launch("audio/*")
            }
            "cover" -> {
                dismissHonesty(error, softWarn, lastFailKind)
                // This is the same image-only request as PickCoverAction, so a retry opens the
                // identical picker.
                pickCover.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            "post" ->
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
            else -> dismissHonesty(error, softWarn, lastFailKind)
        }
    }
}

/**
 * The same reader also exists in RetryLabel; each copy is private to its own file.
 */
private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value
