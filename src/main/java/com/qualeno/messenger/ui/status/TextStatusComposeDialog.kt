/*
 * Shows a full-screen dialog where the user types a text status on a solid colour, cycles among
 * three font styles, picks a background from a bottom row of swatches, and posts through
 * StatusRepository.postText. A handful of remembered states (text, colour index, font style, busy,
 * error, soft) drive every part of the UI and are read again on each recomposition. Posting sets
 * busy, launches a coroutine on the remembered scope, and on a confirmed result calls onPosted
 * then onDismiss; otherwise the draft stays and soft and error messages appear with Retry or
 * Dismiss. While busy, closing, editing, restyling and colour picks are disabled and a spinner
 * shows. A top-level postText performs the same posting steps on MutableState holders passed in by
 * its caller.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Character limit for a text status body. */
const val STATUS_BODY_MAX = 700

/**
 * Fullscreen text-status compose dialog: the body is typed on a solid background colour
 * picked from [StatusWaPalette.TextBgHexes], with a selectable font style.
 */
@Composable
fun TextStatusComposeDialog(
    statuses: StatusRepository,
    onDismiss: () -> Unit,
    onPosted: () -> Unit,
) {
    // Raw, untrimmed body. onValueChange keeps it at no more than STATUS_BODY_MAX characters, and
    // trimmed is recomputed from it on each recomposition.
    var text by remember { mutableStateOf("") }
    var colorIndex by remember { mutableIntStateOf(0) }
    // Font style id, cycled 0→1→2→0 by the Aa button. It selects size, weight and family from
    // StatusWaPalette and is also sent with the post.
    var fontStyleId by remember { mutableIntStateOf(0) }
    // True from the start of a post until its coroutine finishes. It disables dismissal, editing,
    // styling, colour picks and Post.
    var busy by remember { mutableStateOf(false) }
    // Main message shown under the counter. It is cleared by any accepted edit or by Dismiss.
    var error by remember { mutableStateOf<String?>(null) }
    // Shorter amber note saying the draft was kept. It is set together with error on failures and
    // cleared at the same times as error.
    var soft by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val trimmed = text.trim()
    // Post needs non-whitespace text and no post in flight. For example, "   " gives an empty
    // trimmed value, so Post stays disabled.
    val canPost = !busy && trimmed.isNotEmpty()
    // coerceIn keeps the index in range. With four colours, an index of 5 would read entry 3. An
    // empty palette would make the range 0..-1, and coerceIn throws on that.
    val bgHex = StatusWaPalette.TextBgHexes[colorIndex.coerceIn(0, StatusWaPalette.TextBgHexes.lastIndex)]
    val bg = StatusWaPalette.colorFromHex(bgHex)
    // Foreground colour derived from the background. Icons, text, cursor, spinner and the selected
    // swatch border all use it.
    val onBg = StatusWaPalette.textOnBg(bg)
    // Passes the untrimmed length, so leading and trailing spaces also count towards the size
    // choice.
    val bodySp = StatusWaPalette.fontSize(fontStyleId, text.length)

    // Clears the warning and error messages.
    fun dismissHonesty() {
        error = null
        soft = null
    }

    // Validates, marks busy, then posts in the background. Both Post and Retry call it, and the
    // empty check still sets an error if it is reached with blank text.
    fun postText() {
        if (trimmed.isEmpty()) {
            soft = null
            error = "Type something before posting."
            return
        }
        // Set before launching, so the next recomposition disables Post, Retry and the inputs, and
        // a second tap cannot start another post.
        busy = true
        error = null
        soft = null
        scope.launch {
            // Waits 80 ms before calling the repository. During this wait busy is already true and
            // the spinner is shown.
            delay(80)
            // runCatching turns an exception into a failed Result, so execution continues to the
            // busy reset instead of leaving the coroutine early.
            val csResult = runCatching { statuses.postText(trimmed, bgHex, fontStyleId) }
            val cs = csResult.getOrNull()
            if (cs != null) {
                // A returned status without a usable uuid counts as unconfirmed. The dialog stays
                // open with the text kept and both messages set.
                if (cs.uuid.isNullOrBlank()) {
                    soft = "Couldn't confirm publish · draft kept"
                    error = "Couldn't confirm status was published."
                } else {
                    // onPosted runs before onDismiss, and both run inside the coroutine on the
                    // dialog's scope.
                    onPosted()
                    onDismiss()
                }
            }
            // Runs only for a failed Result. If the call succeeds but yields null, neither branch
            // runs, and the dialog just clears busy with no message.
            csResult.exceptionOrNull()?.let { e ->
                soft = "Couldn't post · draft kept"
                val m = ApiError.message(e)
                error = m.ifBlank { "Couldn't post status." }
            }
            // Reset after every outcome. On a confirmed post, onDismiss has already been called by
            // this point.
            busy = false
        }
    }

    // usePlatformDefaultWidth = false lets the Box fill the screen width. Back or outside-tap
    // dismissal is ignored while busy.
    Dialog(
        onDismissRequest = { if (!busy) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(Modifier.fillMaxSize().background(bg)) {
            // Close at top-start, font style and post at top-end.
            IconButton(
                onClick = {
                    if (!busy) {
                        onDismiss()
                    }
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp),
                enabled = !busy,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = onBg,
                )
            }

            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = {
                        if (!busy) {
                            // Wraps with modulo 3. For example, 2 + 1 gives 0.
                            fontStyleId = (fontStyleId + 1) % 3
                        }
                    },
                    enabled = !busy,
                ) {
                    Text(
                        text = "Aa",
                        color = onBg,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
                // Enabled only when canPost is true. Tapping it while enabled always passes the
                // empty check in postText.
                TextButton(
                    onClick = { postText() },
                    enabled = canPost,
                    content = {
                        Text(
                            "Post",
                            color = onBg,
                            fontWeight = FontWeight.Medium,
                        )
                    },
                )
            }

            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BasicTextField(
                    value = text,
                    onValueChange = {
                        if (it.length <= STATUS_BODY_MAX) {
                            text = it
                            // Any accepted edit clears both messages, which also hides the Retry
                            // and Dismiss row.
                            error = null
                            soft = null
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    textStyle = TextStyle(
                        color = onBg,
                        fontSize = bodySp,
                        fontWeight = StatusWaPalette.fontWeight(fontStyleId),
                        fontFamily = StatusWaPalette.fontFamily(fontStyleId),
                        textAlign = TextAlign.Center,
                    ),
                    cursorBrush = SolidColor(onBg),
                    decorationBox = { inner: @Composable () -> Unit ->
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The placeholder depends on the raw text, so typing only spaces hides
                            // it even though Post stays disabled.
                            if (text.isEmpty()) {
                                Text(
                                    text = "What’s on your mind?",
                                    color = onBg.copy(alpha = 0.45f),
                                    fontSize = bodySp,
                                    fontFamily = StatusWaPalette.fontFamily(fontStyleId),
                                    fontWeight = StatusWaPalette.fontWeight(fontStyleId),
                                    textAlign = TextAlign.Center,
                                )
                            }
                            // Drawn after the placeholder, so the editable text and cursor sit on
                            // top of it.
                            inner()
                        }
                    },
                )
                // Counts raw characters, including whitespace. The colour switches to
                // errorContainer once the length reaches 700.
                Text(
                    "${text.length}/${STATUS_BODY_MAX}",
                    color = if (text.length >= STATUS_BODY_MAX) {
                        MaterialTheme.colorScheme.errorContainer
                    } else {
                        onBg.copy(alpha = 0.7f)
                    },
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 16.dp),
                )
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(top = 16.dp),
                        color = onBg,
                        strokeWidth = 2.dp,
                    )
                    Text(
                        "Posting text status…",
                        color = onBg.copy(alpha = 0.8f),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
                // Messages and their buttons are hidden while busy, and reappear once the
                // coroutine resets busy.
                if (!busy) {
                    soft?.let { s ->
                        Text(
                            s,
                            color = Color(0xFFFFE082),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                    error?.let { e ->
                        Text(
                            e,
                            color = MaterialTheme.colorScheme.errorContainer,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                    // With a message and postable text, both Retry and Dismiss appear. The else
                    // branch covers the blank-text error. A soft note with blank text shows no
                    // buttons, although postText never produces that state.
                    if ((error != null || soft != null) && trimmed.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(
                                onClick = { postText() },
                                enabled = !busy && trimmed.isNotEmpty(),
                        content = {
                                    Text(
                                        "Retry",
                                        fontWeight = FontWeight.Medium,
                                    )
                                },
                        )
                        TextButton(
                                onClick = { dismissHonesty() },
                                enabled = !busy,
                        content = {
                                    Text(
                                        "Dismiss",
                                        fontWeight = FontWeight.Medium,
                                    )
                                },
                            )
                        }
                    } else if (error != null && trimmed.isEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(
                                onClick = { dismissHonesty() },
                                enabled = !busy,
                                content = {
                                    Text(
                                        "Dismiss",
                                        fontWeight = FontWeight.Medium,
                                    )
                                },
                            )
                        }
                    }
                }
            }

            LazyRow(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One swatch per palette entry. The selected index gets a 2 dp border in onBg, and
                // the others get a faint 0.5 dp white border.
                itemsIndexed(StatusWaPalette.TextBgHexes) { i, hex ->
                    val c = StatusWaPalette.colorFromHex(hex)
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(c)
                            .then(
                                if (i == colorIndex) {
                                    Modifier.border(2.dp, onBg, CircleShape)
                                } else {
                                    Modifier.border(0.5.dp, Color(0x40ffffff), CircleShape)
                                },
                            )
                            .clickable(enabled = !busy) {
                                colorIndex = i
                            },
                    )
                }
            }
        }
    }
}

/** The text dialog's postText: refuses blank text, else posts it; the draft stays on failure. */
internal fun postText(
    trimmed: String,
    scope: CoroutineScope,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    statuses: StatusRepository,
    bgHex: String,
    fontStyle: MutableIntState,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Same blank-text guard as the dialog's local postText, but it writes through the MutableState
    // holders.
    if (trimmed.isEmpty()) {
        softWarn.value = null
        error.value = "Type something before posting."
        return
    }
    // Cleared before launching, so a message from an earlier attempt does not linger beside the
    // spinner.
    busy.value = true
    error.value = null
    softWarn.value = null
    scope.launch {
        delay(80)
        // trimmed and bgHex are fixed when the function is called, but the font style is read from
        // its holder after the delay.
        val csResult = runCatching { statuses.postText(trimmed, bgHex, fontStyle.intValue) }
        val cs = csResult.getOrNull()
        if (cs != null) {
            // Same rule as in the dialog: a null or blank uuid means the draft is kept and the
            // callbacks are not called.
            if (cs.uuid.isNullOrBlank()) {
                softWarn.value = "Couldn't confirm publish · draft kept"
                error.value = "Couldn't confirm status was published."
            } else {
                onPosted()
                onDismiss()
            }
        }
        csResult.exceptionOrNull()?.let { e ->
            softWarn.value = "Couldn't post · draft kept"
            // Falls back to the generic text when ApiError.message gives a blank string.
            error.value = ApiError.message(e).ifBlank { "Couldn't post status." }
        }
        // Cleared after every outcome, so the caller's busy-dependent controls become enabled
        // again.
        busy.value = false
    }
}
