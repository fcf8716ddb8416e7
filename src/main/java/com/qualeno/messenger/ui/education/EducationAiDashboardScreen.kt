/*
 * Builds the Education AI dashboard: it loads the tutor status, subject catalog, recent sessions
 * and short lessons from an optional repository, then lays them out in a two-column grid of
 * clickable cards. All loaded data lives in remembered Compose state inside
 * EducationAiDashboardScreen, filled by one sequential loading effect and read by the grid builder
 * EducationAiDashboardGrid. Each card reports clicks through the callbacks passed in, so
 * navigation stays with the caller. A built-in subject list shows until the server supplies a
 * non-empty one. Shared card helpers, subject icon and tint mapping, and short GlColors/GlSpace
 * accessors complete the file.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.EducationAiLessonDto
import com.qualeno.messenger.data.api.EducationAiSessionDto
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlSpace
import kotlinx.coroutines.CoroutineScope

@Composable
fun EducationAiDashboardScreen(
    educationAi: EducationAiRepository? = null,
    onBack: () -> Unit,
    onOpenSubject: (EducationAiSubjectDto) -> Unit = {},
    onContinueSession: (EducationAiSessionDto) -> Unit = {},
    onOpenEducationRooms: () -> Unit = {},
    onOpenPhotoHomework: () -> Unit = {},
    onOpenLesson: (EducationAiLessonDto) -> Unit = {},
) {
    // The snackbar host and coroutine scope are not used here; they are handed to the grid so the
    // tool row and subject items can show messages from click handlers.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val accent = GlColors.primary

    // Loading starts true only when a repository exists. With a null repository the effect below
    // returns at once, so the spinner never shows and the grid renders the fallback subjects with
    // no status hint.
    var loading by remember { mutableStateOf(educationAi != null) }
    var statusHint by remember { mutableStateOf<String?>(null) }
    // The fallback catalog seeds the state so the grid is never empty, even when every network
    // call fails.
    var subjects by remember { mutableStateOf(fallbackSubjects()) }
    var recentSessions by remember { mutableStateOf<List<EducationAiSessionDto>>(emptyList()) }
    var lessons by remember { mutableStateOf<List<EducationAiLessonDto>>(emptyList()) }

    // Keyed on the repository instance, so the whole load restarts if a different repository is
    // passed, and it is cancelled when the screen leaves composition. The calls run one after
    // another, and each is wrapped separately so one failure does not skip the rest.
    LaunchedEffect(educationAi) {
        val repo = educationAi ?: return@LaunchedEffect
        loading = true
        runCatching { repo.status() }.onSuccess { st ->
            statusHint = when {
                // Missing server values get defaults: ready with no provider and no rate limit
                // shows "Ready · auto · 40/hr".
                st.ready == true -> "Ready · ${st.provider ?: "auto"} · ${st.rateLimitPerHour ?: 40}/hr"
                st.hasGroqKey == true -> "Groq key seen · warming"
                else -> "Stub until GROQ_API_KEY / GEMINI_API_KEY is set"
            }
            // An absent or empty subject list from the server keeps the current subjects, the
            // fallback list on a first load.
            st.subjects?.takeIf { it.isNotEmpty() }?.let { subjects = it }
        }.onFailure {
            // Status unavailable: try the plain subjects catalog instead
            runCatching { repo.subjects() }.onSuccess { r ->
                r.subjects?.takeIf { it.isNotEmpty() }?.let { subjects = it }
            }
            // The offline hint is set whether or not the subjects catalog call succeeded, because
            // it reflects the failed status call.
            statusHint = "Offline catalog · check connection"
        }
        // At most 8 recent sessions are requested. On failure the list stays empty and the session
        // section simply has zero items.
        runCatching { repo.listSessions(limit = 8) }.onSuccess { r ->
            recentSessions = r.items.orEmpty()
        }
        runCatching { repo.lessons() }.onSuccess { r ->
            lessons = r.lessons
        }
        // Cleared only after all three requests finish, so the spinner covers the whole load
        // rather than each section.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { EducationAiDashboardScreenTitle(statusHint) },
                navigationIcon = {
                    EducationAiDashboardScreenBackButton { onBack() }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = GlColors.background,
    ) { padding ->
        if (loading) {
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        } else {
            // Two fixed columns. Items given a full-line span stretch across both, and the
            // remaining cards pair up left to right. The extra bottom padding (xxl) keeps the last
            // row clear of the screen edge.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(GlSpace.md, GlSpace.sm, GlSpace.md, GlSpace.xxl),
                verticalArrangement = Arrangement.spacedBy(GlSpace.md - 2.dp),
                horizontalArrangement = Arrangement.spacedBy(GlSpace.md - 2.dp),
            ) {
                // Grid content is built in a LazyGridScope extension so this scaffold only passes
                // state and callbacks through.
                EducationAiDashboardGrid(
                    accent = accent,
                    onOpenEducationRooms = onOpenEducationRooms,
                    recentSessions = recentSessions,
                    onContinueSession = onContinueSession,
                    subjects = subjects,
                    onOpenSubject = onOpenSubject,
                    scope = scope,
                    snackbar = snackbar,
                    onOpenPhotoHomework = onOpenPhotoHomework,
                    lessons = lessons,
                    onOpenLesson = onOpenLesson,
                )
            }
        }
    }
}

/**
 * Used both as the initial subjects state and whenever the server returns none. The last argument
 * of each entry is an icon name that iconForSubject accepts, for example "calculate" maps to the
 * Calculate icon.
 */
private fun fallbackSubjects(): List<EducationAiSubjectDto> = listOf(
    EducationAiSubjectDto("math", "Math AI Tutor", "Explain · solve · practice", true, "calculate"),
    EducationAiSubjectDto("science", "Science AI Tutor", "Physics · chem · bio", true, "science"),
    EducationAiSubjectDto("english", "English AI Tutor", "Grammar · writing", true, "translate"),
    EducationAiSubjectDto("urdu", "Urdu AI Tutor", "قواعد · انشاء", true, "menu_book"),
    EducationAiSubjectDto("cs", "Coding / CS AI Tutor", "Logic · Python", true, "code"),
    EducationAiSubjectDto("islamiyat", "Islamiyat AI Tutor", "Study aid", true, "menu_book"),
)

/**
 * A two-line card for resuming a session. The title is kept to one line and the subtitle to two,
 * both ellipsized, so cards in a grid row stay a similar height.
 */
@Composable
internal fun ContinueSessionCard(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // Clip comes before background so the fill follows the rounded corners. Clickable comes before
    // padding so the padded area is tappable too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            color = GlColors.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontSize = 11.sp,
            lineHeight = 13.sp,
        )
    }
}

/**
 * A centered subject tile whose look depends on availability. Available tiles get a tinted border,
 * a 0.16-alpha icon backdrop and a full-strength icon. Unavailable ones get no border, a 0.08
 * backdrop and a 0.55-alpha icon. The tile stays clickable in both cases.
 */
@Composable
internal fun EducationSubjectCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    tint: Color,
    available: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .then(
                if (available) {
                    Modifier.border(1.dp, tint.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                } else {
                    Modifier
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tint.copy(alpha = if (available) 0.16f else 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(24.dp),
                tint = if (available) tint else tint.copy(alpha = 0.55f),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            color = GlColors.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.onSurfaceVariant,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontSize = 11.sp,
            lineHeight = 13.sp,
        )
    }
}

/**
 * The caller's modifier is applied first, so any size or weight it sets sits outside the clip,
 * background and click area added here.
 */
@Composable
internal fun QuickToolChip(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = GlColors.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Null lesson fields fall back to placeholders: a lesson with no title, subject key or minutes
 * shows "Lesson" over "lesson · 0 min".
 */
@Composable
internal fun ShortLessonCard(
    lesson: EducationAiLessonDto,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = lesson.title ?: "Lesson",
            style = MaterialTheme.typography.labelLarge,
            color = GlColors.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = "${lesson.subjectKey ?: "lesson"} · ${lesson.minutes ?: 0} min",
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Accepts both subject keys and icon names, so a subject resolves the same icon whichever field is
 * passed. For example "urdu" and "menu_book" both give MenuBook. Null or unknown keys give the
 * School icon.
 */
internal fun iconForSubject(key: String?): ImageVector =
    when (key) {
        "math", "calculate" -> Icons.Filled.Calculate
        "science" -> Icons.Filled.Science
        "english", "translate" -> Icons.Filled.Translate
        "cs", "code" -> Icons.Filled.Code
        "urdu", "islamiyat", "menu_book" -> Icons.AutoMirrored.Filled.MenuBook
        else -> Icons.Filled.School
    }

/**
 * Matches subject keys only, not icon names. "islamiyat", "calculate" or null all fall to the
 * default slate color.
 */
internal fun tintForSubject(key: String?): Color =
    when (key) {
        "math" -> GlColors.primary
        "science" -> Color(0xFF3D8B6E)
        "english" -> Color(0xFF4A6FA5)
        "urdu" -> GlColors.secondaryWarm
        "cs" -> GlColors.progress
        else -> Color(0xFF5A6B7D)
    }

@Composable
private fun EducationAiDashboardScreenTitle(statusHint: String?) {
    Column {
        Text("Education AI", fontWeight = FontWeight.SemiBold)
        // The hint line is left out while no status is known, for example during loading or with
        // no repository, so the title is a single line then.
        if (statusHint != null) {
            Text(
                text = statusHint,
                style = MaterialTheme.typography.labelSmall,
                color = GlColors.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun EducationAiDashboardScreenBackButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * The dashboard's grid: the header and the quick tools across the whole line, the education rooms
 * chip, the recent sessions to continue, then the subjects and the short lessons two by two.
 */
private fun LazyGridScope.EducationAiDashboardGrid(
    accent: Color,
    onOpenEducationRooms: () -> Unit,
    recentSessions: List<EducationAiSessionDto>,
    onContinueSession: (EducationAiSessionDto) -> Unit,
    subjects: List<EducationAiSubjectDto>,
    onOpenSubject: (EducationAiSubjectDto) -> Unit,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onOpenPhotoHomework: () -> Unit,
    lessons: List<EducationAiLessonDto>,
    onOpenLesson: (EducationAiLessonDto) -> Unit,
) {
    // The order of these calls is the order in the grid: header, tool row, rooms chip, recent
    // sessions, subjects, then lessons.
    item(span = HeaderFullLineSpan) { HeaderCard(accent) }
    item(span = ToolRowFullLineSpan) {
        QuickToolRow(subjects, onOpenPhotoHomework, onOpenSubject, scope, snackbar)
    }
    item(span = ToolRowFullLineSpan) { QuickToolChip("Education rooms", onClick = onOpenEducationRooms) }
    // Sessions are added without a key or content type, so they are tracked by position within the
    // grid.
    items(count = recentSessions.size) { index ->
        val session = recentSessions[index]
        ContinueSessionCard(
            title = session.title ?: session.subjectTitle ?: session.subjectKey ?: "Session",
            subtitle = session.preview ?: listOfNotNull(session.mode, session.level).joinToString(" · "),
            onClick = { onContinueSession(session) },
        )
    }
    // Subjects and lessons pass keys and content types built from their lists. SubjectGridItem
    // yields the content for an index, which is invoked with this item scope.
    items(
        count = subjects.size,
        key = SubjectGridKey(SubjectKey, subjects),
        contentType = SubjectGridContentType(NoSubjectKey, subjects),
    ) { index -> SubjectGridItem(subjects, onOpenSubject, scope, snackbar).invoke(this, index) }
    items(
        count = lessons.size,
        key = LessonGridKey(LessonKey, lessons),
        contentType = LessonGridContentType(NoLessonKey, lessons),
    ) { index -> LessonGridItem(lessons, onOpenLesson).invoke(this, index) }
}

/**
 * Lower-case accessors that return the matching GlColors values, so call sites read
 * GlColors.primary and the like.
 */
internal val GlColors.primary: Color get() = Primary

internal val GlColors.background: Color get() = Background

internal val GlColors.onSurface: Color get() = OnSurface

internal val GlColors.onSurfaceVariant: Color get() = OnSurfaceVariant

internal val GlColors.secondaryWarm: Color get() = SecondaryWarm

internal val GlColors.progress: Color get() = Progress

/**
 * The same pattern for spacing. md minus 2.dp sets the grid gaps above, and sm, md and xxl set its
 * content padding.
 */
internal val GlSpace.sm: Dp get() = Sm

internal val GlSpace.md: Dp get() = Md

internal val GlSpace.xxl: Dp get() = Xxl
