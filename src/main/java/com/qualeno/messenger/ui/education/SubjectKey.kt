/*
 * Keys a subject by its key. If that is null it uses the title, and if that is also null it uses
 * the hash code as text.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiSubjectDto

internal object SubjectKey : (EducationAiSubjectDto) -> Any {
    override fun invoke(subject: EducationAiSubjectDto): Any = subject.key ?: subject.title ?: subject.hashCode().toString()
}
