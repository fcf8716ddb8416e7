/*
 * A subject function that gives null for every subject, for callers that need no per-subject
 * value.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal object NoSubjectKey : (EducationAiSubjectDto) -> Any? {
    override fun invoke(subject: EducationAiSubjectDto): Any? = null
}
