/*
 * Key function that derives a lazy item key from a lesson's id, so id 42 gives "lesson-42".
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiLessonDto

internal object LessonKey : (EducationAiLessonDto) -> String {
    override fun invoke(lesson: EducationAiLessonDto): String = "lesson-${lesson.id}"
}
