/*
 * Draws one lesson cell of a lazy grid. It finds the lesson by its index and shows it as a short
 * card whose click opens that lesson.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.EducationAiLessonDto

internal class LessonGridItem(
    private val items: List<EducationAiLessonDto>,
    private val onOpenLesson: (EducationAiLessonDto) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must fall inside items, or the lookup throws.
        val lesson = items[index]
        ShortLessonCard(
            lesson = lesson,
            onClick = LessonOpenAction(onOpenLesson, lesson),
        )
    }
}
