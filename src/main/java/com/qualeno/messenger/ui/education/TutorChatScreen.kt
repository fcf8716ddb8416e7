/*
 * Shows and edits one tutor session by keeping a local copy in remembered state holders: memory,
 * notes context, the two notes fields and the bubble list. Every server reply that carries a
 * session goes through applySession, which overwrites all of these at once, so the screen mirrors
 * the last session the server returned. The action helpers take the holders as arguments instead
 * of closing over them. One busy flag disables the photo, send and notes buttons while a request
 * runs. The first load draws the passed-in session at once and then replaces it with a fresh
 * fetch.
 */
package com.qualeno.messenger.ui.education

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiContextDto
import com.qualeno.messenger.data.api.EducationAiMemoryDto
import com.qualeno.messenger.data.api.EducationAiMessageDto
import com.qualeno.messenger.data.api.EducationAiSessionDto
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The tutor chat of one session (EducationAiRoute.TutorChat): the memory (on or off, weak topics,
 * clear), the attached notes (context), the messages with their ratings, and the composer with a
 * photo of homework. Every change takes the session the server answers with.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TutorChatScreen(
    educationAi: EducationAiRepository,
    session: EducationAiSessionDto,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // An absent uuid becomes an empty string. It keys the load effect and is sent with every
    // request below.
    val sessionUuid = session.uuid.orEmpty()
    // Used for the top bar and the tutor's bubbles. The subject title comes first, then the
    // session title, then the fixed fallback.
    val displayTitle = session.subjectTitle ?: session.title ?: "AI Tutor"
    // Null until a session is applied. The cards treat a null memory as off and a null context as
    // having no notes.
    val memory = remember { mutableStateOf<EducationAiMemoryDto?>(null) }
    val aiContext = remember { mutableStateOf<EducationAiContextDto?>(null) }
    val notesDraft = remember { mutableStateOf("") }
    val notesTitle = remember { mutableStateOf("") }
    // A snapshot list, so clears and appends recompose the LazyColumn and change bubbles.size for
    // the scroll effect.
    val bubbles = remember { mutableStateListOf<ChatBubble>() }
    val prompt = remember { mutableStateOf("") }
    val topicDraft = remember { mutableStateOf("") }
    val notesExpanded = remember { mutableStateOf(false) }
    // True while the session loads and while a message, photo or notes request runs.
    val busy = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Draws the passed-in session immediately, then refetches it. busy is cleared only after the
    // fetch ends. On failure that happens only after the snackbar finishes, since showSnackbar
    // suspends.
    LaunchedEffect(sessionUuid) {
        applySession(memory, aiContext, notesDraft, notesTitle, bubbles, session)
        runCatching { educationAi.getSession(sessionUuid) }
            .onSuccess { applySession(memory, aiContext, notesDraft, notesTitle, bubbles, it.session) }
            .onFailure { snackbar.showSnackbar(ApiError.message(it)) }
        busy.value = false
    }
    // Runs on every change of the message count. The memory and notes cards sit at indexes 0 and 1
    // ahead of the bubble content, so with 3 bubbles this jumps to index 4.
    LaunchedEffect(bubbles.size) {
        if (bubbles.isNotEmpty()) listState.scrollToItem(bubbles.size + 1)
    }

    // GetContent returns null when the picker is cancelled. Then nothing is sent and busy is left
    // as it was.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy.value = true
        scope.launch {
            runCatching {
                // The bytes are read inside runCatching, so a read error is reported like a
                // network error. The MIME type is an empty string when the resolver has none. The
                // caption is the untrimmed prompt, which is cleared only on success.
                educationAi.sendVision(
                    sessionUuid,
                    readPhotoBytes(context, uri),
                    context.contentResolver.getType(uri).orEmpty(),
                    caption = prompt.value,
                )
            }.onSuccess { r ->
                prompt.value = ""
                applySession(memory, aiContext, notesDraft, notesTitle, bubbles, r.session)
                busy.value = false
            }.onFailure {
                busy.value = false
                snackbar.showSnackbar(ApiError.message(it))
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(displayTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = GlColors.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Stable keys keep the two cards distinct from the bubble items that follow them.
                item(key = "memory") {
                    // A null memory counts as off. Each button is enabled only in the state it
                    // switches away from, so a tap always requests a change.
                    val on = memory.value?.optIn == true
                    val weakTopics = memory.value?.weakTopics.orEmpty()
                    // Built anew on each composition of this item from the current holders. It is
                    // invoked with the wanted opt-in value.
                    val setMemory = UpdateMemoryAction(
                        scope, educationAi, sessionUuid, memory, aiContext, notesDraft, notesTitle, bubbles, snackbar,
                    )
                    TutorCard {
                        Text("Remember weak topics", fontWeight = FontWeight.Medium)
                        OutlinedButton(onClick = { setMemory(false) }, enabled = on, modifier = Modifier.fillMaxWidth()) {
                            Text(text = "Study flow (memory off)")
                        }
                        OutlinedButton(onClick = { setMemory(true) }, enabled = !on, modifier = Modifier.fillMaxWidth()) {
                            Text(text = "Quiz prep (memory on)")
                        }
                        if (on) {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The mode is read from the session passed in, not from later
                                // replies, so it stays fixed while this screen is shown. In quiz
                                // prep mode, at most 8 weak topics become chips.
                                if (session.mode == "quiz_prep") {
                                    weakTopics.take(8).forEach { topic ->
                                        AssistChip(onClick = TopicPromptAction(topic, prompt), label = { TopicText(topic).invoke() })
                                    }
                                } else {
                                    WeakTopicChips(weakTopics, prompt)
                                }
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = topicDraft.value,
                                    onValueChange = topicDraftChange(topicDraft),
                                    label = { Text("Weak topic") },
                                    singleLine = true,
                                    modifier = Modifier.weight(1f),
                                )
                                TextButton(
                                    onClick = sendTopicAction(
                                        scope, topicDraft, educationAi, sessionUuid, memory, aiContext,
                                        notesDraft, notesTitle, bubbles, snackbar,
                                    ),
                                ) { Text("Add") }
                            }
                            TextButton(
                                onClick = clearMemoryAction(
                                    scope, educationAi, sessionUuid, snackbar, memory, aiContext,
                                    notesDraft, notesTitle, bubbles,
                                ),
                            ) { Text(text = "Clear all memory") }
                        }
                    }
                }
                item(key = "notes") {
                    // The title shows the context's title only when the context reports notes.
                    // Otherwise, or when that title is null, it reads "Notes".
                    val hasNotes = aiContext.value?.hasNotes == true
                    TutorCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = aiContext.value?.title?.takeIf { hasNotes } ?: "Notes",
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.weight(1f),
                            )
                            TextButton(onClick = NotesExpandedToggle(notesExpanded)) { PasteButtonText(notesExpanded) }
                        }
                        if (readNotesExpanded(notesExpanded)) {
                            OutlinedTextField(
                                value = notesTitle.value,
                                onValueChange = NotesTitleChangeHandler(notesTitle),
                                label = { Text("Title") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            OutlinedTextField(
                                value = notesDraft.value,
                                onValueChange = NotesDraftChangeHandler(notesDraft),
                                label = { Text("Notes") },
                                minLines = 3,
                                maxLines = 6,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedButton(
                                    onClick = AttachNotesAction(
                                        scope, notesDraft, busy, educationAi, sessionUuid, notesTitle, snackbar,
                                        memory, aiContext, bubbles, prompt,
                                    ),
                                    enabled = !busy.value,
                                ) { OutlinedButtonLabel(hasNotes) }
                                if (hasNotes) {
                                    TextButton(
                                        onClick = ClearContextAction(
                                            scope, busy, educationAi, sessionUuid, snackbar, memory, aiContext,
                                            notesDraft, notesTitle, bubbles,
                                        ),
                                        enabled = !busy.value,
                                    ) { Text("Clear notes") }
                                }
                            }
                        }
                    }
                }
                // Adds the bubble items to this LazyColumn scope, after the two cards.
                ChatBubbleListContent(
                    bubbles, displayTitle, sessionUuid, scope, educationAi, memory, aiContext, notesDraft, notesTitle, snackbar,
                ).invoke(this)
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Opens the picker filtered to images. It is disabled while busy, like the send
                // button.
                IconButton(onClick = { pickPhoto.launch("image/*") }, enabled = !busy.value) {
                    Icon(Icons.Filled.AddPhotoAlternate, contentDescription = "Photo homework")
                }
                OutlinedTextField(
                    value = prompt.value,
                    onValueChange = { prompt.value = it },
                    label = { Text("Message") },
                    modifier = Modifier.weight(1f),
                )
                IconButton(
                    onClick = {
                        sendTutorMessage(
                            scope, prompt, busy, educationAi, sessionUuid, snackbar,
                            memory, aiContext, notesDraft, notesTitle, bubbles,
                        )
                    },
                    enabled = !busy.value,
                ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send") }
            }
        }
    }
}

/**
 * Card frame for the memory and notes sections. It is clipped to rounded corners before the
 * 92%-opaque white fill, and the inner padding is applied after the fill.
 */
@Composable
private fun TutorCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** One message of the chat: the user's on the right, the tutor's on the left with its rating. */
@Composable
internal fun TutorBubble(
    item: ChatBubble,
    displayTitle: String,
    onThumbUp: () -> Unit,
    onThumbDown: () -> Unit,
) {
    // Any role other than "user" is drawn as the tutor's. toBubble maps a missing role to
    // "assistant".
    val mine = item.role == "user"
    // The user's bubble is aligned to the end and the tutor's to the start. Each bubble takes 85%
    // of the row width.
    Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .clip(RoundedCornerShape(14.dp))
                .background(if (mine) GlColors.SentBubble else Color.White)
                .padding(10.dp),
        ) {
            if (!mine) {
                Text(displayTitle, style = MaterialTheme.typography.labelSmall, color = GlColors.onSurfaceVariant)
            }
            Text(item.content, color = GlColors.onSurface, style = MaterialTheme.typography.bodyMedium)
            // Rating buttons appear only on tutor bubbles with a server id, the same condition
            // rateBubble checks before sending.
            if (!mine && item.messageId != null) {
                Row {
                    IconButton(onClick = onThumbUp) {
                        // Thumb up is highlighted only for a rating of 1 and thumb down only for
                        // -1. A null or any other value leaves both neutral.
                        Icon(
                            Icons.Filled.ThumbUp,
                            contentDescription = "Helpful",
                            tint = if (item.myRating == 1) GlColors.primary else GlColors.onSurfaceVariant,
                        )
                    }
                    IconButton(onClick = onThumbDown) {
                        Icon(
                            Icons.Filled.ThumbDown,
                            contentDescription = "Not helpful",
                            tint = if (item.myRating == -1) GlColors.primary else GlColors.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/** Takes the session the server answered with: its memory, notes and messages. */
internal fun applySession(
    memory: MutableState<EducationAiMemoryDto?>,
    aiContext: MutableState<EducationAiContextDto?>,
    notesDraft: MutableState<String>,
    notesTitle: MutableState<String>,
    bubbles: SnapshotStateList<ChatBubble>,
    session: EducationAiSessionDto?,
) {
    // A reply without a session changes nothing, so callers pass r.session without checking it.
    if (session == null) return
    memory.value = session.memory
    aiContext.value = session.context
    // Both notes fields are overwritten on every applied reply, so text typed there but not yet
    // attached is replaced by the server's notes.
    notesDraft.value = session.context?.notes.orEmpty()
    notesTitle.value = session.context?.title.orEmpty()
    // The whole list is replaced in server order. The index gives each message without an id a
    // distinct key.
    val next = session.messages.mapIndexed { index, m -> m.toBubble(index) }
    bubbles.clear()
    bubbles.addAll(next)
}

/**
 * A server id becomes both the key and the rating target. Without one, the key comes from the
 * index: the third message gets "local-2", and its null messageId means it cannot be rated.
 * Content falls back to the message field, then to an empty string.
 */
private fun EducationAiMessageDto.toBubble(index: Int): ChatBubble = ChatBubble(
    id = id?.toString() ?: "local-$index",
    messageId = id,
    role = role ?: "assistant",
    content = content ?: message.orEmpty(),
    myRating = myRating,
)

/** Rates the tutor's message at [index] (1 or -1); a bubble without a message id is not rated. */
internal fun rateBubble(
    bubbles: SnapshotStateList<ChatBubble>,
    sessionUuid: String,
    scope: CoroutineScope,
    educationAi: EducationAiRepository,
    memory: MutableState<EducationAiMemoryDto?>,
    aiContext: MutableState<EducationAiContextDto?>,
    notesDraft: MutableState<String>,
    notesTitle: MutableState<String>,
    snackbar: SnackbarHostState,
    index: Int,
    rating: Int,
) {
    // An index outside the list, or a bubble without a message id, returns before any request. No
    // busy flag is set, so a rating can run alongside other requests.
    val messageId = bubbles.getOrNull(index)?.messageId ?: return
    // On success the whole session is reapplied, so the new rating shows through the icon tint in
    // TutorBubble.
    scope.launch {
        runCatching { educationAi.feedback(sessionUuid, messageId, rating) }
            .onSuccess { applySession(memory, aiContext, notesDraft, notesTitle, bubbles, it.session) }
            .onFailure { snackbar.showSnackbar(ApiError.message(it)) }
    }
}

/** Sends the trimmed prompt; a blank prompt sends nothing. The prompt empties once the server has it. */
private fun sendTutorMessage(
    scope: CoroutineScope,
    prompt: MutableState<String>,
    busy: MutableState<Boolean>,
    educationAi: EducationAiRepository,
    sessionUuid: String,
    snackbar: SnackbarHostState,
    memory: MutableState<EducationAiMemoryDto?>,
    aiContext: MutableState<EducationAiContextDto?>,
    notesDraft: MutableState<String>,
    notesTitle: MutableState<String>,
    bubbles: SnapshotStateList<ChatBubble>,
) {
    // Trimmed before the check, so a prompt of only spaces sends nothing and leaves busy false.
    val text = prompt.value.trim()
    if (text.isEmpty()) return
    busy.value = true
    scope.launch {
        // Only the trimmed text is sent. On failure the prompt is kept, so the same text can be
        // sent again.
        runCatching { educationAi.sendMessage(sessionUuid, text) }
            .onSuccess { r ->
                prompt.value = ""
                applySession(memory, aiContext, notesDraft, notesTitle, bubbles, r.session)
                // When the reply has no session, applySession leaves the list unchanged and the
                // returned messages are appended instead. bubbles.size grows after each append, so
                // with 4 bubbles two id-less messages get the keys "local-4" and "local-5".
                if (r.session == null) {
                    listOfNotNull(r.userMessage, r.assistantMessage).forEach { bubbles += it.toBubble(bubbles.size) }
                }
                busy.value = false
            }
            .onFailure {
                // Cleared before the snackbar, because showSnackbar suspends until the message
                // goes away.
                busy.value = false
                snackbar.showSnackbar(ApiError.message(it))
            }
    }
}
