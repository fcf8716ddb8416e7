/*
 * Carries one required lesson id, which Gson serializes under lesson_id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiApplyLessonBody(
    @SerializedName("lesson_id") val lessonId: String,
)
