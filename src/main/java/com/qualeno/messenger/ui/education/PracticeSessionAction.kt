/*
 * Starts a practice session when invoked: it picks a seed prompt, then calls startSubjectSession
 * with the mode fixed to "practice" and with level, locale, memory opt-in and exam integrity read
 * from the held states at that moment. Busy changes go through a BusyUpdater over busyDelegate.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.EducationAiSessionDto
import kotlinx.coroutines.CoroutineScope

private class PracticeSessionAction(
    private val prompts: List<String>,
    private val educationAi: EducationAiRepository,
    private val subjectKey: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val onSessionReady: (EducationAiSessionDto) -> Unit,
    private val levelDelegate: MutableState<String>,
    private val localeDelegate: MutableState<String>,
    private val memoryOptInDelegate: MutableState<Boolean>,
    private val examIntegrityDelegate: MutableState<Boolean>,
    private val busyDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Prefer a suggested prompt that already asks for practice.
        val practicePrompt = prompts.firstOrNull {
            it.contains("practice", true) || it.contains("مشق")
        } ?: "Give me 3 practice questions"
        startSubjectSession(
            educationAi = educationAi,
            subjectKey = subjectKey,
            mode = "practice",
            level = sessionLevel(levelDelegate),
            locale = sessionLocale(localeDelegate),
            memoryOptIn = memoryOptIn(memoryOptInDelegate),
            examIntegrity = examIntegrity(examIntegrityDelegate),
            scope = scope,
            busySetter = BusyUpdater(busyDelegate),
            snackbar = snackbar,
            onSessionReady = onSessionReady,
            seedPrompt = practicePrompt,
        )
    }
}
