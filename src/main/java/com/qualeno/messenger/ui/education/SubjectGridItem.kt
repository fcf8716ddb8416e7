/*
 * Draws one subject cell of a lazy grid. It finds the subject by its index, fills in any missing
 * display fields, and shows a subject card. Availability sets both the fallback subtitle and the
 * click behaviour: available subjects open through the callback, and the others show a coming-soon
 * snackbar that is launched in the given coroutine scope.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import kotlinx.coroutines.CoroutineScope

internal class SubjectGridItem(
    private val items: List<EducationAiSubjectDto>,
    private val onOpenSubject: (EducationAiSubjectDto) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
    ) {
        val subject = items[index]
        // A subject counts as available unless the server explicitly says otherwise
        val available = subject.available != false
        // The title falls back to the key. If both are null, the title is blank.
        val title = subject.title ?: subject.key ?: ""
        // A subtitle from the server is used as is. Without one, the subtitle shows whether the
        // subject is available.
        val subtitle = subject.subtitle ?: if (available) "Open" else "Soon"
        // The icon uses iconKey and falls back to the key. The tint always uses the key.
        val iconKey = subject.iconKey ?: subject.key
        EducationSubjectCard(
            title = title,
            subtitle = subtitle,
            icon = iconForSubject(iconKey),
            tint = tintForSubject(subject.key),
            available = available,
            onClick = SubjectOpenAction(
                available = available,
                onOpenSubject = onOpenSubject,
                subject = subject,
                scope = coroutineScope,
                snackbar = snackbarHostState,
            ),
        )
    }
}
