/*
 * Turns a per-lesson content-type function into the index-based form that a lazy grid calls, by
 * looking up the lesson at each index.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiLessonDto

internal class LessonGridContentType(
    private val contentType: (EducationAiLessonDto) -> Any?,
    private val items: List<EducationAiLessonDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
