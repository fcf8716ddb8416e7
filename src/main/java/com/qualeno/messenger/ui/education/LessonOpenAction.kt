/*
 * Click handler object that binds one lesson to the open callback, so invoking it passes that
 * lesson to onOpenLesson.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiLessonDto

internal class LessonOpenAction(
    val onOpenLesson: (EducationAiLessonDto) -> Unit,
    val lesson: EducationAiLessonDto,
) : () -> Unit {
    override fun invoke() {
        onOpenLesson(lesson)
    }
}
