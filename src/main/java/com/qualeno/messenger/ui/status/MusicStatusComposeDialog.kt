/*
 * Collects a song status (an optional audio file, an optional cover image, a title, an artist, a
 * caption and a music link) in a Compose dialog and posts it through StatusRepository.postMusic.
 * Each picked file is first copied into the cache on the composition's coroutine scope, and the
 * importing flag locks the form while that runs. Posting sets busy, waits briefly, then calls the
 * repository. On success it calls onPosted and then onDismiss; on failure it keeps the draft and
 * shows an error with a retry. The nullable strings error, softWarn and lastFailKind carry the
 * feedback that the bottom of the form renders and that its buttons act on. A separate top-level
 * postMusicStatus repeats the posting steps over MutableState holders supplied by its caller.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MusicLinkNormalizer
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.ApiError
import java.io.File
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All form state is held in remember, so it lasts across recompositions but is lost once the
 * dialog leaves composition. After a successful post, onPosted runs before onDismiss, and the
 * Cancel button calls onDismiss alone.
 */
@Composable
fun MusicStatusComposeDialog(
    statuses: StatusRepository,
    onDismiss: () -> Unit,
    onPosted: () -> Unit,
) {
    // Captured once so the launched coroutines can hand it to UriFileHelper for the cache copies
    // and display-name lookups.
    val context = LocalContext.current
    // This scope belongs to the composition, so an import or post still in flight is cancelled if
    // the dialog leaves composition.
    val scope = rememberCoroutineScope()
    var audioFile by remember { mutableStateOf<File?>(null) }
    var coverFile by remember { mutableStateOf<File?>(null) }
    var title by remember { mutableStateOf("") }
    var artist by remember { mutableStateOf("") }
    var caption by remember { mutableStateOf("") }
    var linkUrl by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Rendered only while error is null (see the warn value below), so a failed post, which sets
    // both, shows the error row and not the warning row.
    var softWarn by remember { mutableStateOf<String?>(null) }
    // Holds "cover" after a failed cover import and "post" after a failed post; validation errors
    // reset it to null. It picks the label and the action of the first button in the error row.
    var lastFailKind by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var importing by remember { mutableStateOf(false) }
    var busyLabel by remember { mutableStateOf<String?>(null) }
    var audioLabel by remember { mutableStateOf<String?>(null) }
    var coverUri by remember { mutableStateOf<Uri?>(null) }
    // Recomputed on every recomposition; it disables every input and button and blocks dismissal
    // while a copy or a post is running.
    val formLocked = busy || importing

    // GetContent receives its MIME filter at launch time. A null uri means the user backed out,
    // and then no state changes.
    val pickAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        importing = true
        busyLabel = "Importing audio…"
        error = null
        softWarn = null
        lastFailKind = null
        scope.launch {
            // A null copy leaves both audioFile and audioLabel null, so the button goes back to
            // "Choose audio file" without any error message. When the display name can't be read,
            // the placeholder "Audio selected" is stored instead; the title fallback in
            // postMusicStatus filters that placeholder out.
            audioFile = UriFileHelper.copyToCache(context, uri, "audio-status-src")
            audioLabel = if (audioFile == null) null else UriFileHelper.queryDisplayName(context, uri) ?: "Audio selected"
            importing = false
            busyLabel = null
        }
    }
    val pickCover = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Set before the copy so the preview can appear at once; it is reset to null below if the
        // copy fails.
        coverUri = uri
        importing = true
        busyLabel = "Importing cover…"
        error = null
        softWarn = null
        lastFailKind = null
        scope.launch {
            coverFile = UriFileHelper.copyToCache(context, uri, "cover-status-src")
            // A failed copy sets error with lastFailKind "cover", so the error row offers "Try
            // again", which clears the feedback and reopens the image picker.
            if (coverFile == null) {
                coverUri = null
                error = "Couldn't import cover."
                lastFailKind = "cover"
            }
            importing = false
            busyLabel = null
        }
    }

    // Clears the error, the soft warning and the kind of the last failure.
    fun dismissHonesty() {
        error = null
        softWarn = null
        lastFailKind = null
    }
    // Tests the raw text, not the normalized link, and canPost relies on this test.
    fun linkOk(): Boolean = MusicLinkNormalizer.isHttpUrl(linkUrl)
    fun canPost(): Boolean = audioFile != null || linkOk()
    fun linkHost(): String? = runCatching {
        MusicLinkNormalizer.normalize(linkUrl)?.let { normalized -> URI(normalized).host?.removePrefix("www.")?.takeIf { it.isNotBlank() } }
    }.getOrNull()

    // The early return keeps a second tap from starting a second post while one is running or
    // while a file is still being copied.
    fun postMusicStatus() {
        if (busy || importing) return
        val normalizedLink = MusicLinkNormalizer.normalize(linkUrl)
        // Only a non-blank link is validated. A blank link passes through, and normalizedLink then
        // reaches postMusic as whatever normalize returned for it.
        if (linkUrl.isNotBlank() && (normalizedLink == null || !MusicLinkNormalizer.isHttpUrl(normalizedLink))) {
            error = "Music link must be a YouTube/URL (or paste video id)."
            lastFailKind = null
            return
        }
        // Runs after the link check, so an invalid link reports the link message instead of the
        // generic one.
        if (!canPost()) {
            error = "Add an audio file or a valid music link."
            lastFailKind = null
            return
        }
        // These are set before the launch, so the buttons are disabled in the same frame as the
        // tap.
        busy = true
        busyLabel = "Posting music status…"
        error = null
        softWarn = null
        lastFailKind = null
        scope.launch {
            // Suspends 80 ms before the repository call, so the progress row is on screen for at
            // least that long.
            delay(80)
            // runCatching turns any throwable from postMusic into a failed Result. The title falls
            // back from the trimmed title to the audio label minus its extension (but never to the
            // "Audio selected" placeholder) and then to the link host. For example, "track.mp3"
            // gives "track", and the placeholder falls through to a host such as "example.com".
            val r = runCatching {
                statuses.postMusic(
                    audioFile,
                    coverFile,
                    title.trim().ifBlank { audioLabel?.takeIf { it != "Audio selected" }?.substringBeforeLast('.') ?: linkHost() },
                    artist.trim().ifBlank { null },
                    normalizedLink,
                    caption.trim().ifBlank { null },
                )
            }
            // The dialog closes here, yet the busy reset below still runs afterwards.
            if (r.isSuccess) {
                onPosted()
                onDismiss()
            }
            // None of the fields are cleared on failure, and lastFailKind "post" makes the error
            // row's first button read "Retry" and post again.
            r.onFailure { e ->
                softWarn = "Couldn't post · draft kept"
                error = ApiError.message(e).ifBlank { "Couldn't post music status." }
                lastFailKind = "post"
            }
            // Runs after both success and failure, so the form unlocks either way.
            busy = false
            busyLabel = null
        }
    }

    // Back presses and taps outside the dialog do nothing while formLocked is true.
    AlertDialog(
        onDismissRequest = { if (!formLocked) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !formLocked && canPost(),
                onClick = { postMusicStatus() },
            ) {
                // busy takes precedence over importing when choosing the label.
                Text(if (busy) "Posting…" else if (importing) "Importing…" else "Post")
            }
        },
        dismissButton = {
            TextButton(enabled = !formLocked, onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Share a song") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState())
                    .alpha(if (formLocked) 0.72f else 1f),
            ) {
                Text(
                    "Share a song or audio clip. Need an audio file or a music link (or both).",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Both flags are checked because busyLabel is set together with busy or importing
                // and cleared when they end; the !! below depends on this check.
                if (formLocked && busyLabel != null) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(top = 10.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Text(busyLabel!!, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Title") }, placeholder = { Text("Song name") }, enabled = !formLocked, singleLine = true)
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(value = artist, onValueChange = { artist = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Artist") }, enabled = !formLocked, singleLine = true)
                Spacer(modifier = Modifier.height(8.dp))
                // Any edit to the link clears all three feedback fields, removing a stale error
                // once the user starts correcting it.
                OutlinedTextField(
                    value = linkUrl,
                    onValueChange = {
                        linkUrl = it
                        error = null
                        softWarn = null
                        lastFailKind = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Music link") },
                    placeholder = { Text("Link or video id") },
                    supportingText = {
                        val host = linkHost()
                        Text(if (host != null) "Link: $host" else "Optional")
                    },
                    enabled = !formLocked,
                    isError = linkUrl.isNotBlank() && !linkOk(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(value = caption, onValueChange = { caption = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Caption") }, maxLines = 2, enabled = !formLocked)
                Spacer(modifier = Modifier.height(12.dp))
                Button(onClick = { pickAudio.launch("audio/*") }, modifier = Modifier.fillMaxWidth(), enabled = !formLocked) {
                    Text(audioLabel?.let { "Audio: $it" } ?: "Choose audio file")
                }
                // Removing the audio clears only the form state; title and link stay, so a valid
                // link alone can still allow posting.
                if (audioLabel != null) {
                    TextButton(
                        onClick = {
                            audioFile = null
                            audioLabel = null
                        },
                        enabled = !formLocked,
                    ) { Text("Remove audio") }
                }
                Spacer(modifier = Modifier.height(4.dp))
                OutlinedButton(onClick = { pickCover.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, modifier = Modifier.fillMaxWidth(), enabled = !formLocked) {
                    Text(if (coverUri == null) "Choose cover" else "Change cover")
                }
                // The preview loads the original content uri through Coil, while coverFile holds
                // the cache copy that is posted.
                coverUri?.let { uri ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        AsyncImage(model = uri, contentDescription = "Cover preview", modifier = Modifier.size(80.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                        // Clearing both together keeps the preview and the posted cover in step.
                        TextButton(onClick = { coverUri = null; coverFile = null }, enabled = !formLocked) { Text("Remove cover") }
                    }
                }
                // Hidden while locked, because an import in flight may be about to set audioFile.
                if (!canPost() && !formLocked) {
                    Text(
                        "Nothing to post yet. Add an audio file or a valid music link.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
                // The soft warning gives way to a hard error whenever both are set.
                val warn = if (error == null) softWarn else null
                if (warn != null) {
                    Text(warn, color = MaterialTheme.colorScheme.tertiary, modifier = Modifier.padding(top = 8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { postMusicStatus() }, enabled = !formLocked && canPost()) { Text("Retry") }
                        TextButton(onClick = { dismissHonesty() }, enabled = !formLocked) { Text("Dismiss") }
                    }
                }
                if (error != null) {
                    Text(error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // "audio" and "cover" clear the feedback and reopen the matching picker.
                        // Every other value, including "post", calls postMusicStatus, which clears
                        // the feedback itself before posting.
                        if (lastFailKind != null) {
                            TextButton(
                                onClick = {
                                    when (lastFailKind) {
                                        "audio" -> {
                                            dismissHonesty()
                                            pickAudio.launch("audio/*")
                                        }
                                        "cover" -> {
                                            dismissHonesty()
                                            pickCover.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                        }
                                        else -> postMusicStatus()
                                    }
                                },
                                enabled = !formLocked,
                            ) { Text(if (lastFailKind == "post") "Retry" else "Try again") }
                        }
                        TextButton(onClick = { dismissHonesty() }, enabled = !formLocked) { Text("Dismiss") }
                    }
                }
            }
        },
    )
}

/** The music dialog's postMusicStatus: checks the link and that there is audio or a link, then posts. */
internal fun postMusicStatus(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    importing: MutableState<Boolean>,
    linkUrl: MutableState<String>,
    error: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    audioFile: MutableState<File?>,
    busyLabel: MutableState<String?>,
    softWarn: MutableState<String?>,
    statuses: StatusRepository,
    coverFile: MutableState<File?>,
    title: MutableState<String>,
    audioLabel: MutableState<String?>,
    artist: MutableState<String>,
    caption: MutableState<String>,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Mirrors the dialog's guard: nothing happens while a post or an import is marked in progress.
    if (busy.value || importing.value) return
    val normalizedLink = MusicLinkNormalizer.normalize(linkUrl.value)
    // A blank link skips this validation, as in the dialog.
    if (linkUrl.value.isNotBlank() && (normalizedLink == null || !MusicLinkNormalizer.isHttpUrl(normalizedLink))) {
        error.value = "Music link must be a YouTube/URL (or paste video id)."
        lastFailKind.value = null
        return
    }
    // Tests the raw link text, like canPost in the dialog, after the normalized link has been
    // validated above.
    if (audioFile.value == null && !MusicLinkNormalizer.isHttpUrl(linkUrl.value)) {
        error.value = "Add an audio file or a valid music link."
        lastFailKind.value = null
        return
    }
    // The host is computed once from normalizedLink before the launch, so later edits to linkUrl
    // don't change the title fallback of this post.
    val linkHost = runCatching {
        normalizedLink?.let { normalized -> URI(normalized).host?.removePrefix("www.")?.takeIf { it.isNotBlank() } }
    }.getOrNull()
    busy.value = true
    busyLabel.value = "Posting music status…"
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    // Runs in the caller's scope, so its lifetime follows whoever supplied that scope.
    scope.launch {
        delay(80)
        // The title falls back to any audioLabel minus its last extension, and then to the host. A
        // label with no dot, such as "Audio selected", is used whole, because substringBeforeLast
        // returns the whole string when the dot is missing.
        val r = runCatching {
            statuses.postMusic(
                audioFile.value,
                coverFile.value,
                title.value.trim().ifBlank { audioLabel.value?.substringBeforeLast('.') ?: linkHost },
                artist.value.trim().ifBlank { null },
                normalizedLink,
                caption.value.trim().ifBlank { null },
            )
        }
        // As in the dialog, onPosted runs before onDismiss, and the reset below still follows.
        if (r.isSuccess) {
            onPosted()
            onDismiss()
        }
        // Failure keeps every field, sets both the warning and the error, and marks the kind
        // "post" for a retry.
        r.onFailure { e ->
            softWarn.value = "Couldn't post · draft kept"
            error.value = ApiError.message(e).ifBlank { "Couldn't post music status." }
            lastFailKind.value = "post"
        }
        // Reached on both outcomes, unlocking the caller's form.
        busy.value = false
        busyLabel.value = null
    }
}
