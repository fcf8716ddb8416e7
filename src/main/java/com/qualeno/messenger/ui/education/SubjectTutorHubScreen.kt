/*
 * Renders a setup screen for one tutoring subject, where the user picks a mode, level, language
 * and two toggles, then starts a session through EducationAiRepository. SubjectTutorHubScreen
 * holds these choices in remembered Compose state and reads them only when a start action fires.
 * Every start action goes through startSubjectSession, which sets a shared busy flag, creates the
 * session, may send a seed prompt and reload the session, then clears busy and passes the result
 * to onSessionReady. MathTutorHubScreen wraps the hub with a fixed math subject. Small private
 * composables draw the section labels, chip rows and tappable prompt cards.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiSessionDto
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the whole hub; it needs the experimental opt-in because it uses TopAppBar, and it depends
 * on the caller only through the repository, the subject and the two navigation callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubjectTutorHubScreen(
    educationAi: EducationAiRepository,
    subject: EducationAiSubjectDto,
    onBack: () -> Unit,
    onSessionReady: (EducationAiSessionDto) -> Unit,
) {
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Missing subject fields fall back to fixed values, so a subject with a null key is treated as
    // math when the session is created.
    val subjectKey = subject.key ?: "math"
    val pillTitle = subject.title ?: "AI Tutor"
    // orEmpty turns a null list into an empty one, and ifEmpty then swaps in three defaults, so
    // suggestions is never empty and suggestions.lastOrNull() below always finds an entry.
    val suggestions = subject.suggestedPrompts.orEmpty().ifEmpty {
        listOf(
            "Explain a basic topic with an example",
            "Help me step by step",
            "Give me 3 practice questions",
        )
    }

    // These values use plain remember, so they survive recomposition but not a configuration
    // change, and their first string values must match keys in the option lists below.
    var mode by remember { mutableStateOf("explain") }
    var level by remember { mutableStateOf("general") }
    // The default is computed once per composition because remember has no key, so if the same
    // screen is later shown with another subject the language choice stays as it was.
    var locale by remember {
        mutableStateOf(if (subjectKey == "urdu") "ur" else "en")
    }
    var memoryOptIn by remember { mutableStateOf(false) }
    var examIntegrity by remember { mutableStateOf(false) }
    // The main button and both outlined buttons are disabled while busy is true, and suggested
    // prompts check it themselves. This stops a second session from being created while one
    // request is still running.
    var busy by remember { mutableStateOf(false) }

    // In each pair, the first string is the key passed to createSession and the second is the chip
    // label.
    val modes = listOf(
        "explain" to "Ask & explain",
        "solve" to "Solve with me",
        "practice" to "Practice",
        "quiz_prep" to "Quiz prep",
    )
    val levels = listOf(
        "general" to "General",
        "grade" to "Grade",
        "olevel" to "O-Level",
        "alevel" to "A-Level",
        "university" to "University",
        "competitive" to "Competitive",
    )
    val locales = listOf("en" to "English", "ur" to "Urdu", "mix" to "Mix")

    // innerPadding comes before verticalScroll so the scrolling content starts below the top bar.
    // The second padding adds page margins inside the scroll area.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(pillTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = GlColors.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = "Choose how you want to learn. Coursera-style tutoring modes — QualeNo Education AI (not Coursera).",
                color = GlColors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            SectionLabel("Mode")
            ChipRow(modes, mode) { mode = it }

            SectionLabel("Level")
            ChipRow(levels, level) { level = it }

            SectionLabel("Language")
            ChipRow(locales, locale) { locale = it }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) gives the text column all the width the Switch does not use, so the
                // Switch stays at the right edge even when the text wraps.
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text("Remember weak topics", fontWeight = FontWeight.Medium)
                    Text(
                        "Opt-in memory for quiz prep. Clear anytime in chat.",
                        color = GlColors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Switch(checked = memoryOptIn, onCheckedChange = { memoryOptIn = it })
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text("Exam integrity", fontWeight = FontWeight.Medium)
                    Text(
                        "Hints & concepts only — no full answer dumps for live tests.",
                        color = GlColors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Switch(checked = examIntegrity, onCheckedChange = { examIntegrity = it })
            }

            SectionLabel("Suggested")
            // Only the first three suggestions are shown, however many the subject provides.
            suggestions.take(3).forEach { prompt ->
                SuggestedPrompt(prompt) {
                    // A clickable Text has no enabled flag, so this early return is what blocks a
                    // tap while a request is running.
                    if (busy) return@SuggestedPrompt
                    startSubjectSession(
                        educationAi, subjectKey, mode, level, locale, memoryOptIn, examIntegrity,
                        scope, { busy = it }, snackbar, onSessionReady, prompt,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
            // Starts a session with the mode chosen by the chips and no seed prompt, so
            // onSessionReady receives the created session right away.
            Button(
                onClick = {
                    startSubjectSession(
                        educationAi, subjectKey, mode, level, locale, memoryOptIn, examIntegrity,
                        scope, { busy = it }, snackbar, onSessionReady, null,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                // While busy, the label is replaced by a small spinner drawn in onPrimary so it
                // shows against the button fill.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text("Start AI tutor session")
                }
            }
            // The mode is fixed to practice, whatever chip is selected, and the last suggestion is
            // used as the seed. With the default list this is the practice-questions prompt.
            OutlinedButton(
                onClick = {
                    startSubjectSession(
                        educationAi, subjectKey, "practice", level, locale, memoryOptIn, examIntegrity,
                        scope, { busy = it }, snackbar, onSessionReady, suggestions.lastOrNull(),
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Practice with AI tutor") }
            // Setting the state as well as passing true leaves the Exam integrity switch showing
            // on, so later starts from the other buttons also send it as true.
            OutlinedButton(
                onClick = {
                    // Quiz prep always runs with exam integrity switched on
                    examIntegrity = true
                    startSubjectSession(
                        educationAi, subjectKey, "quiz_prep", level, locale, memoryOptIn, true,
                        scope, { busy = it }, snackbar, onSessionReady, null,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Quiz prep (integrity on)") }

            Text(
                text = "AI can make mistakes — verify with your teacher. Not Coursera / Meta AI.",
                color = GlColors.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
fun MathTutorHubScreen(
    educationAi: EducationAiRepository,
    onBack: () -> Unit,
    onSessionReady: (EducationAiSessionDto) -> Unit,
) {
    // A fixed subject whose key math gives the hub an English default language and three
    // math-specific suggestions.
    val mathSubject = EducationAiSubjectDto(
        key = "math",
        title = "Math AI Tutor",
        subtitle = "Explain · solve · practice",
        available = true,
        suggestedPrompts = listOf(
            "Explain fractions with a simple example",
            "Help me solve step by step",
            "Give me 3 practice questions on basic algebra",
        ),
    )
    SubjectTutorHubScreen(
        educationAi = educationAi,
        subject = mathSubject,
        onBack = onBack,
        onSessionReady = onSessionReady,
    )
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ChipRow(
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // Options are laid out three per row. For example, the six levels fill two full rows, and the
    // four modes become one row of three and one row of one.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        options.chunked(3).forEach { rowItems ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                rowItems.forEach { (key, label) ->
                    FilterChip(
                        selected = selected == key,
                        onClick = { onSelect(key) },
                        label = { Text(label) },
                    )
                }
            }
        }
    }
}

@Composable
private fun SuggestedPrompt(text: String, onClick: () -> Unit) {
    // Modifier order matters here: clip comes before background so the white fill gets rounded
    // corners, and clickable comes before padding so the whole padded card responds to taps.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = GlColors.onSurface,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Creates a tutor session; when a seed prompt is given it is sent first and the
 * session is reloaded so the reply is included before [onSessionReady] runs.
 */
internal fun startSubjectSession(
    educationAi: EducationAiRepository,
    subjectKey: String,
    mode: String,
    level: String,
    locale: String,
    memoryOptIn: Boolean,
    examIntegrity: Boolean,
    scope: CoroutineScope,
    busySetter: (Boolean) -> Unit,
    snackbar: SnackbarHostState,
    onSessionReady: (EducationAiSessionDto) -> Unit,
    seedPrompt: String?,
) {
    // The flag is set before launch, not inside the coroutine, so the buttons are disabled in the
    // same frame as the tap.
    busySetter(true)
    scope.launch {
        runCatching {
            educationAi.createSession(subjectKey, mode, level, locale, memoryOptIn, examIntegrity)
        }.onSuccess { resp ->
            val session = resp.session
            val uuid = session?.uuid
            // A response with no session or with a blank uuid counts as failure. showSnackbar
            // suspends until the snackbar is dismissed, so busy stays true until then on this
            // path.
            if (uuid.isNullOrBlank() || session == null) {
                snackbar.showSnackbar("Could not start session")
                busySetter(false)
                return@launch
            }
            var ready: EducationAiSessionDto = session
            // Without a seed prompt the created session is used as it is, and return@onSuccess
            // skips the send-and-reload steps.
            if (seedPrompt.isNullOrBlank()) {
                busySetter(false)
                onSessionReady(ready)
                return@onSuccess
            }
            // The seed is sent first and the session is then fetched again so that it includes the
            // reply. If the fetch fails or returns no session, ready stays as the created session.
            // Cancellation is rethrown so the coroutine can stop.
            runCatching {
                educationAi.sendMessage(uuid, seedPrompt)
            }.onSuccess {
                runCatching { educationAi.getSession(uuid) }.onSuccess { r ->
                    ready = r.session ?: session
                }.onFailure { e -> if (e is CancellationException) throw e }
            }.onFailure { e ->
                snackbar.showSnackbar(ApiError.message(e))
            }
            // The callback runs even when sending the seed failed, after that error's snackbar is
            // dismissed, so the user still reaches the created session.
            busySetter(false)
            onSessionReady(ready)
        }.onFailure { e ->
            busySetter(false)
            // Unlike the blank-uuid path, busy is cleared here before the snackbar suspends, so
            // the buttons are enabled again while the error is shown.
            snackbar.showSnackbar(ApiError.message(e))
        }
    }
}

/**
 * Each helper below reads or writes the value of the state holder it is given, and nothing more.
 */
internal fun sessionLevel(s: MutableState<String>): String = s.value

internal fun sessionLocale(s: MutableState<String>): String = s.value

internal fun memoryOptIn(s: MutableState<Boolean>): Boolean = s.value

internal fun examIntegrity(s: MutableState<Boolean>): Boolean = s.value

/**
 * Writes v into the holder, so Compose recomposes any code that reads that state.
 */
internal fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun readNotesExpanded(s: MutableState<Boolean>): Boolean = s.value
