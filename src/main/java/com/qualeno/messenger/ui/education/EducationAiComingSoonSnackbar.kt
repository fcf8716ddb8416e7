/*
 * Shows a snackbar saying a subject is coming soon, suspending until that snackbar is dismissed.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal suspend fun showComingSoonSnackbar(
    snackbar: SnackbarHostState,
    subject: EducationAiSubjectDto,
) {
    // A subject with no title is shown as Tutor.
    snackbar.showSnackbar("${subject.title ?: "Tutor"} — coming soon")
}
