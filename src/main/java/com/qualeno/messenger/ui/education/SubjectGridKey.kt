/*
 * Turns a per-subject key function into the index-based key lookup that a lazy grid uses.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal class SubjectGridKey(
    private val key: (EducationAiSubjectDto) -> Any,
    private val items: List<EducationAiSubjectDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
