/*
 * Starts a tutor session in the user's chosen mode when invoked, reading mode, level, locale,
 * memory opt-in and exam integrity from the held states at call time and passing them to
 * startSubjectSession. Unlike the practice action, it sends no seed prompt, and it hands busy
 * changes to setBusy through an inline lambda over busyDelegate rather than a BusyUpdater.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.EducationAiSessionDto
import kotlinx.coroutines.CoroutineScope

private class StartSessionAction(
    private val educationAi: EducationAiRepository,
    private val subjectKey: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val onSessionReady: (EducationAiSessionDto) -> Unit,
    private val modeDelegate: MutableState<String>,
    private val levelDelegate: MutableState<String>,
    private val localeDelegate: MutableState<String>,
    private val memoryOptInDelegate: MutableState<Boolean>,
    private val examIntegrityDelegate: MutableState<Boolean>,
    private val busyDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startSubjectSession(
            educationAi = educationAi,
            subjectKey = subjectKey,
            mode = sessionMode(modeDelegate),
            level = sessionLevel(levelDelegate),
            locale = sessionLocale(localeDelegate),
            memoryOptIn = memoryOptIn(memoryOptInDelegate),
            examIntegrity = examIntegrity(examIntegrityDelegate),
            scope = scope,
            busySetter = {
                setBusy(busyDelegate, it)
            },
            snackbar = snackbar,
            onSessionReady = onSessionReady,
            seedPrompt = null,
        )
    }
}

/**
 * Returns the current mode value, so a mode changed after this action was built still applies on
 * the next invocation.
 */
private fun sessionMode(s: MutableState<String>): String = s.value
