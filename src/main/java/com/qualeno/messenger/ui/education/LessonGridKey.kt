/*
 * Turns a per-lesson key function into the index-based key lookup that a lazy grid uses.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.api.EducationAiLessonDto

internal class LessonGridKey(
    private val key: (EducationAiLessonDto) -> Any,
    private val items: List<EducationAiLessonDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
