/*
 * Turns a per-lesson span function into the index-based span callback that a lazy grid uses.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.api.EducationAiLessonDto

internal class LessonGridSpan(
    private val span: (LazyGridItemSpanScope, EducationAiLessonDto) -> GridItemSpan,
    private val items: List<EducationAiLessonDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span scope is passed through unchanged, so the function can read grid values such as the
     * maximum line span.
     */
    override fun invoke(spanScope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(spanScope, items[index])
}
