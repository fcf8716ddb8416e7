/*
 * Runs the education AI overlay as a small in-memory router. One route value picks the screen to
 * draw, and three more remembered values hold the subject, session and lesson that screen needs.
 * Screens never open each other directly. They call lambdas here that store the payload first and
 * then set the route. The lesson screen loads the full lesson, and "Apply lesson" creates a
 * session and applies the lesson to it before handing the result to the tutor chat.
 */
package com.qualeno.messenger.ui.education

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiLessonDto
import com.qualeno.messenger.data.api.EducationAiSessionDto
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.util.LinkOpener
import kotlinx.coroutines.launch

/**
 * HomeOverlay.EducationAi: the dashboard and the pages it opens ([EducationAiRoute]): a subject's
 * tutor hub (the math hub for math and for the photo homework chip), the tutor chat of a started or
 * continued session, and a lesson. Back returns to the dashboard, and from there leaves the overlay.
 */
@Composable
fun EducationAiOverlay(
    educationAi: EducationAiRepository,
    onBack: () -> Unit,
    onOpenEducationRooms: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the overlay starts on the dashboard
    // whenever it re-enters composition, for example after a configuration change.
    var route by remember { mutableStateOf(EducationAiRoute.Dashboard) }
    var subject by remember { mutableStateOf<EducationAiSubjectDto?>(null) }
    var session by remember { mutableStateOf<EducationAiSessionDto?>(null) }
    var lesson by remember { mutableStateOf<EducationAiLessonDto?>(null) }
    // Going back only resets the route. Subject, session and lesson keep their last values until
    // the next open overwrites them.
    val toDashboard = { route = EducationAiRoute.Dashboard }
    // The session is stored before the route changes, so the TutorChat branch below finds it
    // non-null.
    val openSession = { s: EducationAiSessionDto ->
        session = s
        route = EducationAiRoute.TutorChat
    }
    // Enabled only away from the dashboard. On the dashboard, back falls through to other
    // handlers, and leaving goes through onBack.
    BackHandler(enabled = route != EducationAiRoute.Dashboard, onBack = toDashboard)

    // Copied into locals because delegated state properties cannot be smart-cast. The null checks
    // in the branches then pass them as non-null.
    val chatSession = session
    val openLesson = lesson
    val hubSubject = subject
    // Branches are checked in order, and a route whose payload is missing falls to the dashboard.
    // For example, TutorChat with a null session shows the dashboard.
    when {
        route == EducationAiRoute.TutorChat && chatSession != null ->
            TutorChatScreen(educationAi = educationAi, session = chatSession, onBack = toDashboard)
        route == EducationAiRoute.LessonDetail && openLesson != null ->
            LessonDetailScreen(educationAi = educationAi, lesson = openLesson, onBack = toDashboard, onSessionReady = openSession)
        // A null subject comes from the photo homework chip and shares the math hub with the
        // subject keyed "math". Any other subject reaches the next branch.
        route == EducationAiRoute.SubjectHub && (hubSubject == null || hubSubject.key == "math") ->
            MathTutorHubScreen(educationAi = educationAi, onBack = toDashboard, onSessionReady = openSession)
        route == EducationAiRoute.SubjectHub && hubSubject != null ->
            SubjectTutorHubScreen(educationAi = educationAi, subject = hubSubject, onBack = toDashboard, onSessionReady = openSession)
        else -> EducationAiDashboardScreen(
            educationAi = educationAi,
            onBack = onBack,
            onOpenSubject = {
                subject = it
                route = EducationAiRoute.SubjectHub
            },
            onContinueSession = openSession,
            onOpenEducationRooms = onOpenEducationRooms,
            onOpenPhotoHomework = {
                subject = null
                route = EducationAiRoute.SubjectHub
            },
            onOpenLesson = {
                lesson = it
                route = EducationAiRoute.LessonDetail
            },
        )
    }
}

/**
 * A short lesson (EducationAiRoute.LessonDetail): loaded in full, its links open outside, and
 * "Apply lesson" starts a tutor session on the lesson's subject with the lesson applied to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LessonDetailScreen(
    educationAi: EducationAiRepository,
    lesson: EducationAiLessonDto,
    onBack: () -> Unit,
    onSessionReady: (EducationAiSessionDto) -> Unit,
) {
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var full by remember { mutableStateOf(lesson) }
    var busy by remember { mutableStateOf(false) }
    // Keyed on the lesson id, so it reloads only when a different lesson is shown. Without an id,
    // the passed-in lesson is shown as is.
    LaunchedEffect(lesson.id) {
        val id = lesson.id ?: return@LaunchedEffect
        // A failure, or a reply without a lesson, leaves full as the lesson the dashboard passed
        // in.
        runCatching { educationAi.lesson(id) }.onSuccess { r -> r.lesson?.let { full = it } }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(full.title ?: "Lesson") },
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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // listOfNotNull drops only a null level. Subject "physics", 12 minutes and no level
            // give "physics · 12 min", and a missing subject and duration give "lesson · 0 min".
            Text(
                text = listOfNotNull(full.subjectKey ?: "lesson", "${full.minutes ?: 0} min", full.level).joinToString(" · "),
                color = GlColors.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            full.body?.let { Text(it, color = GlColors.onSurface, style = MaterialTheme.typography.bodyMedium) }
            full.outboundLinks.forEach { link ->
                val url = link.url ?: return@forEach
                TextButton(onClick = { LinkOpener.open(context, url) }) { Text(link.label ?: url) }
            }
            full.license?.let {
                Text(it, color = GlColors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            Button(
                onClick = click@{
                    val lessonId = full.id ?: return@click
                    busy = true
                    scope.launch {
                        runCatching {
                            // Two requests run in sequence. First a session is created on the
                            // lesson's subject (math when none) in explain mode. Then the lesson
                            // is applied to that session's uuid. A throw from either one lands in
                            // onFailure.
                            val created = educationAi.createSession(full.subjectKey ?: "math", "explain")
                            educationAi.applyLesson(created.session?.uuid.orEmpty(), lessonId)
                        }.onSuccess { r ->
                            busy = false
                            // If the apply reply carries no session, the button re-enables and the
                            // screen stays.
                            r.session?.let(onSessionReady)
                        }.onFailure {
                            // Cleared before the snackbar, because showSnackbar suspends until the
                            // message is dismissed or times out.
                            busy = false
                            snackbar.showSnackbar(ApiError.message(it))
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Apply lesson") }
        }
    }
}
