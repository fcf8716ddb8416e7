/*
 * Click handler for a subject card. Available subjects go straight to the open callback. The
 * others get a coming-soon snackbar.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubjectOpenAction(
    private val available: Boolean,
    private val onOpenSubject: (EducationAiSubjectDto) -> Unit,
    private val subject: EducationAiSubjectDto,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // Showing the snackbar suspends, so it is launched in the given scope because this click
        // handler cannot suspend.
        if (available) onOpenSubject(subject) else
            scope.launch { showComingSoonSnackbar(snackbar, subject) }
    }
}
