/*
 * Declares the AI assistant route and a helper that navigates to it, then the screen that runs the
 * assistant chat. The screen loads the assistant status once and derives availability from it.
 * While unavailable, it shows a message and keeps input disabled. send() posts the trimmed draft,
 * and only a non-blank reply adds the question and the answer to the turns list; any other outcome
 * sets error and keeps the draft. Turns live only in remembered state and are not sent back to the
 * server.
 */
package com.qualeno.messenger.ui.chat

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.AiAssistantRepository
import com.qualeno.messenger.data.api.AiAssistantStatusResponse
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.launch

/** The AI assistant of a chat; args uuid (the conversation, may be empty) and title. */
const val ROUTE_AI_ASSISTANT = "ai-assistant?uuid={uuid}&title={title}"

/** Opens the AI assistant for the chat [conversationUuid] (null: without a chat). */
fun NavHostController.openAiAssistant(conversationUuid: String?, title: String) {
    // Both values are URI-encoded, so an & or = in the title cannot break the query. A null uuid
    // becomes an empty string.
    navigate("ai-assistant?uuid=${Uri.encode(conversationUuid.orEmpty())}&title=${Uri.encode(title)}")
}

/** One line of the assistant chat: the user's question or the assistant's answer. */
private data class AiTurn(val mine: Boolean, val text: String, val note: String? = null)

/**
 * The AI assistant chat (ChatScreenDeps.ai). It asks [AiAssistantRepository.status] first: while
 * the assistant is disabled or not ready, the server's message is shown and nothing can be sent.
 * Each question goes to [AiAssistantRepository.chat] with the open chat's uuid, so the answer can
 * draw on that conversation. A reply without text shows the server's message instead; errors
 * (rate limit, no access, network) show under the list and keep the typed question.
 * [onInsert], when given, offers "Use in chat" under each answer.
 */
@Composable
fun AiAssistantScreen(
    ai: AiAssistantRepository,
    conversationUuid: String?,
    title: String,
    onBack: () -> Unit,
    onInsert: ((String) -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    var status by remember { mutableStateOf<AiAssistantStatusResponse?>(null) }
    var statusError by remember { mutableStateOf<String?>(null) }
    var draft by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    /**
     * A snapshot list, so appending a turn recomposes the LazyColumn.
     */
    val turns = remember { mutableStateListOf<AiTurn>() }

    /**
     * Keyed on Unit, so the status is fetched once per entry into composition. A failure leaves
     * status null and sets statusError instead.
     */
    LaunchedEffect(Unit) {
        runCatching { ai.status() }
            .onSuccess { status = it }
            .onFailure { statusError = ApiError.message(it) }
    }

    val st = status
    /**
     * Only an explicit false disables the assistant; null fields count as available. For example,
     * enabled = null and ready = true gives available = true.
     */
    val available = st != null && st.enabled != false && st.ready != false
    /**
     * Order matters: a status error wins, a pending status shows nothing (the spinner covers it),
     * and otherwise the server message is used, or the fallback text when it is blank.
     */
    val unavailableText = when {
        statusError != null -> statusError
        st == null -> null
        !available -> st.message?.takeIf { it.isNotBlank() } ?: "The AI assistant is not available right now."
        else -> null
    }

    fun send() {
        val text = draft.trim()
        // This repeats the button's enabled rule, so a stray call while busy, unavailable or empty
        // does nothing.
        if (text.isEmpty() || busy || !available) return
        // Set before the launch, so a second tap in the same frame already sees busy and returns.
        busy = true
        error = null
        scope.launch {
            // A blank conversation uuid is sent as null, meaning no chat context.
            runCatching { ai.chat(text, conversationUuid?.takeIf { it.isNotBlank() }) }
                .onSuccess { res ->
                    val reply = res.reply?.takeIf { it.isNotBlank() }
                    // With no usable reply, the question is not added to the history and the draft
                    // stays for another try.
                    if (reply == null) {
                        error = res.message?.takeIf { it.isNotBlank() } ?: "The assistant gave no answer."
                    } else {
                        // The question and the answer are appended together, so the history never
                        // shows a question without its answer.
                        turns += AiTurn(mine = true, text = text)
                        turns += AiTurn(
                            mine = false,
                            text = reply,
                            note = res.rateLimit?.remaining?.let { "$it left this hour" },
                        )
                        // The draft is cleared only after a real answer.
                        draft = ""
                    }
                }
                .onFailure { error = ApiError.message(it) }
            // Reached after either outcome, re-enabling the button.
            busy = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("AI assistant")
                        // The chat title line appears only when non-blank.
                        if (title.isNotBlank()) {
                            Text(title, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Text("←") } },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 12.dp),
        ) {
            // The spinner shows while the status request is pending and stops on either success or
            // failure.
            if (st == null && statusError == null) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(16.dp))
            }
            unavailableText?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 8.dp))
            }
            // An explicit stub flag adds a note that answers come from a simple helper.
            if (st?.stub == true) {
                Text(
                    "Answers come from a simple local helper, not a full AI model.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // weight(1f) makes the list fill the leftover height, so the input row stays at the
            // bottom.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The hint shows only before the first turn and while the assistant is available;
                // its wording depends on whether a chat uuid was given.
                if (turns.isEmpty() && available) {
                    item {
                        Text(
                            if (conversationUuid.isNullOrBlank()) "Ask the assistant anything." else "Ask about this chat, e.g. “Summarize” or “What did we say about …?”",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 12.dp),
                        )
                    }
                }
                // The user's turns are aligned to the end and the assistant's to the start.
                items(turns) { t ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = if (t.mine) Arrangement.End else Arrangement.Start,
                    ) {
                        // Bubbles are capped at 300dp wide and tinted by sender.
                        Column(
                            Modifier
                                .widthIn(max = 300.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(
                                    if (t.mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                                )
                                .padding(10.dp),
                        ) {
                            Text(t.text)
                            t.note?.let {
                                Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // Offered only under assistant answers, and only when the caller
                            // passed onInsert; it hands over the answer text unchanged.
                            if (!t.mine && onInsert != null) {
                                TextButton(onClick = { onInsert(t.text) }) { Text("Use in chat") }
                            }
                        }
                    }
                }
            }
            // Send errors appear between the list and the input, separate from the status message
            // above.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 4.dp))
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The field is disabled only while the assistant is unavailable; typing stays
                // possible during a request.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    placeholder = { Text("Ask the assistant") },
                    enabled = available,
                    modifier = Modifier.weight(1f),
                )
                // Shows "…" while a request runs.
                Button(onClick = { send() }, enabled = available && !busy && draft.isNotBlank()) {
                    Text(if (busy) "…" else "Ask")
                }
            }
        }
    }
}
