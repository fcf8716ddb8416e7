/*
 * Lays out three equal-width quick-tool chips in one grid row. The math subject is looked up from
 * the list on each composition and handed, with the scope and snackbar host, to the math actions.
 * The photo homework chip calls its callback directly.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyGridItemScope.QuickToolRow(
    subjects: List<EducationAiSubjectDto>,
    onOpenPhotoHomework: () -> Unit,
    onOpenSubject: (EducationAiSubjectDto) -> Unit,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    // First math subject that is not explicitly marked unavailable.
    val math = subjects.firstOrNull { it.key == "math" && it.available != false }
    // Example: a math entry with available = null passes the filter above. An entry with available
    // = false is skipped, and if no other math entry exists, math is null and the math chips show
    // the snackbar.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Explain and Practice both get a MathPracticeAction built from the same math value.
        // weight(1f) on every chip splits the width left after the two 8 dp gaps into thirds.
        QuickToolChip(
            "Explain",
            Modifier.weight(1f),
            MathPracticeAction(math, onOpenSubject, scope, snackbar),
        )
        QuickToolChip(
            "Practice",
            Modifier.weight(1f),
            MathPracticeAction(math, onOpenSubject, scope, snackbar),
        )
        QuickToolChip("Photo HW", Modifier.weight(1f), onOpenPhotoHomework)
    }
}
