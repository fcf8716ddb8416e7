/*
 * Turns a per-subject content-type function into the index-based form that a lazy grid calls, by
 * looking up the subject at each index.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal class SubjectGridContentType(
    private val contentType: (EducationAiSubjectDto) -> Any?,
    private val items: List<EducationAiSubjectDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
