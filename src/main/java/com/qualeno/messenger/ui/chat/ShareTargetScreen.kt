/*
 * Lets the user pick a conversation to forward a pending share into, then sends that share's text
 * and attachments there. The conversation list loads once. It, any error message and a busy flag
 * are Compose state read by the list and its click handler. A tap sends the text first, then each
 * attachment in order. It calls onShared only when every send succeeded, and otherwise shows the
 * error and leaves the screen open for another try.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.PendingShare
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.launch

@Composable
fun ShareTargetScreen(
    chat: ChatRepository,
    share: PendingShare,
    onBack: () -> Unit,
    onShared: (conversationId: String, title: String, type: String) -> Unit,
) {
    // Stays empty until the load in the LaunchedEffect below succeeds. A failed load leaves the
    // list blank and sets the error instead.
    var conversations by remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Set on tap and cleared after the whole send finishes, whether it succeeded or failed. It
    // disables every row and shows the spinner, so only one share runs at a time.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The Unit key runs the load once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        runCatching { chat.conversations() }
            .onSuccess { conversations = it }
            .onFailure { error = ApiError.message(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Share to") },
                navigationIcon = { IconButton(onClick = onBack) { Text("←") } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Example: text "hello" and two URIs give "hello · 2 attachment(s)". Text longer than
            // 80 characters is cut to its first 80. Blank text adds nothing, so the separator
            // appears only when both parts are present.
            val preview = buildString {
                share.text?.takeIf { it.isNotBlank() }?.let { append(it.take(80)) }
                if (share.uris.isNotEmpty()) {
                    if (isNotEmpty()) append(" · ")
                    append("${share.uris.size} attachment(s)")
                }
            }
            if (preview.isNotBlank()) {
                Text(
                    preview,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            if (busy) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // The uuid keys keep row identity stable. The list requires them to be unique.
                items(conversations, key = { it.uuid }) { c ->
                    val title = when (c.type) {
                        "group" -> c.title ?: "Group"
                        else -> c.peer?.name ?: c.peer?.phone ?: c.title ?: "Chat"
                    }
                    Text(
                        title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !busy) {
                                // This guards against a second tap arriving before recomposition
                                // applies enabled = false.
                                if (busy) return@clickable
                                busy = true
                                // Clears the error from an earlier failed attempt so only the
                                // current outcome is shown.
                                error = null
                                scope.launch {
                                    // Sends run in sequence, so a failure stops the remaining
                                    // items. Items already sent stay sent, and onShared is not
                                    // called.
                                    runCatching {
                                        share.text?.takeIf { it.isNotBlank() }?.let {
                                            chat.sendText(c.uuid, it)
                                        }
                                        for (u in share.uris) {
                                            // The MIME type comes from the content resolver, then
                                            // the share's own type, then a generic binary type. It
                                            // decides which send method below handles the URI.
                                            val mime = context.contentResolver.getType(u)
                                                ?: share.mimeType
                                                ?: "application/octet-stream"
                                            when {
                                                mime.startsWith("image/") -> {
                                                    // Images are first prepared with hd = false, falling
                                                    // back to a plain cache copy. If both return null,
                                                    // the image is skipped without raising an error.
                                                    val p = UriFileHelper.prepareImageForUpload(
                                                        context, u, hd = false,
                                                    ) ?: UriFileHelper.copyToCache(context, u)
                                                    p?.let { chat.sendImage(c.uuid, it, null) }
                                                }
                                                mime.startsWith("video/") -> {
                                                    // Videos and other files are copied to the cache as
                                                    // they are. A null copy skips that URI silently.
                                                    UriFileHelper.copyToCache(context, u)
                                                        ?.let { chat.sendVideo(c.uuid, it) }
                                                }
                                                else -> {
                                                    UriFileHelper.copyToCache(context, u)
                                                        ?.let { chat.sendDocument(c.uuid, it) }
                                                }
                                            }
                                        }
                                    }.onSuccess {
                                        // A conversation with no type is reported as "direct".
                                        onShared(c.uuid, title, c.type ?: "direct")
                                    }.onFailure {
                                        error = ApiError.message(it)
                                    }
                                    // Runs after either branch, so the rows become tappable again
                                    // after a failure.
                                    busy = false
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
