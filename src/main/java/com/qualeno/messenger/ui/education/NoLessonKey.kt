/*
 * A lesson function that gives null for every lesson, for callers that need no per-lesson value.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiLessonDto

internal object NoLessonKey : (EducationAiLessonDto) -> Any? {
    override fun invoke(lesson: EducationAiLessonDto): Any? = null
}
