/*
 * Turns a per-subject span function into the index-based span callback that a lazy grid uses,
 * passing the span scope through unchanged.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal class SubjectGridSpan(
    private val span: (LazyGridItemSpanScope, EducationAiSubjectDto) -> GridItemSpan,
    private val items: List<EducationAiSubjectDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(spanScope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(spanScope, items[index])
}
