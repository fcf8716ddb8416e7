/*
 * Wraps the education assistant endpoints of MessengerApi as suspend calls, each forwarding to its
 * matching api method and returning the response unchanged. Arguments are packed into request
 * bodies, with some tidied on the way: messages and lesson ids are trimmed, a blank subject filter
 * becomes null, and the homework image becomes a multipart part. The repository keeps no state of
 * its own. Session-scoped calls take the session uuid string exactly as given.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.EducationAiApplyLessonBody
import com.qualeno.messenger.data.api.EducationAiApplyLessonResponse
import com.qualeno.messenger.data.api.EducationAiContextBody
import com.qualeno.messenger.data.api.EducationAiCreateSessionBody
import com.qualeno.messenger.data.api.EducationAiFeedbackBody
import com.qualeno.messenger.data.api.EducationAiFeedbackResponse
import com.qualeno.messenger.data.api.EducationAiLessonResponse
import com.qualeno.messenger.data.api.EducationAiLessonsResponse
import com.qualeno.messenger.data.api.EducationAiMemoryBody
import com.qualeno.messenger.data.api.EducationAiMessageBody
import com.qualeno.messenger.data.api.EducationAiMessageResponse
import com.qualeno.messenger.data.api.EducationAiSessionResponse
import com.qualeno.messenger.data.api.EducationAiSessionsListResponse
import com.qualeno.messenger.data.api.EducationAiStatusResponse
import com.qualeno.messenger.data.api.EducationAiSubjectsResponse
import com.qualeno.messenger.data.api.MessengerApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class EducationAiRepository(
    private val api: MessengerApi,
) {
    suspend fun status(): EducationAiStatusResponse = api.educationAiStatus()

    suspend fun subjects(): EducationAiSubjectsResponse = api.educationAiSubjects()

    /**
     * Sessions default to level "general", locale "en" and memory off unless the caller opts in;
     * without an exam integrity flag the server decides it.
     */
    suspend fun createSession(
        subjectKey: String,
        mode: String,
        level: String = "general",
        locale: String = "en",
        memoryOptIn: Boolean = false,
        examIntegrity: Boolean? = null,
    ): EducationAiSessionResponse = api.educationAiCreateSession(
        EducationAiCreateSessionBody(
            subjectKey = subjectKey,
            mode = mode,
            level = level,
            locale = locale,
            memoryOptIn = memoryOptIn,
            examIntegrity = examIntegrity,
        ),
    )

    suspend fun getSession(uuid: String): EducationAiSessionResponse =
        api.educationAiGetSession(uuid)

    /**
     * A null subjectKey is passed on as null. Without a limit argument, 12 sessions are requested.
     */
    suspend fun listSessions(
        subjectKey: String? = null,
        limit: Int = 12,
    ): EducationAiSessionsListResponse =
        api.educationAiListSessions(subjectKey = subjectKey, limit = limit)

    /**
     * The message is trimmed before sending, so "  hi " goes out as "hi". A message of only spaces
     * goes out as an empty string and is not rejected here.
     */
    suspend fun sendMessage(
        sessionUuid: String,
        message: String,
    ): EducationAiMessageResponse = api.educationAiSendMessage(
        sessionUuid,
        EducationAiMessageBody(message = message.trim()),
    )

    /**
     * rating and note go into the body unchecked, so any range limits come from the server.
     */
    suspend fun feedback(
        sessionUuid: String,
        messageId: Long,
        rating: Int,
        note: String? = null,
    ): EducationAiFeedbackResponse = api.educationAiFeedback(
        sessionUuid,
        EducationAiFeedbackBody(messageId = messageId, rating = rating, note = note),
    )

    /**
     * Each argument left out is sent as null in the body, so one call can carry only optIn, only
     * addTopic or only weakTopics.
     */
    suspend fun updateMemory(
        sessionUuid: String,
        optIn: Boolean? = null,
        addTopic: String? = null,
        weakTopics: List<String>? = null,
    ): EducationAiSessionResponse = api.educationAiUpdateMemory(
        sessionUuid,
        EducationAiMemoryBody(optIn = optIn, addTopic = addTopic, weakTopics = weakTopics),
    )

    suspend fun clearMemory(sessionUuid: String): EducationAiSessionResponse =
        api.educationAiClearMemory(sessionUuid)

    /**
     * notes and title go out untrimmed. ack is true unless the caller passes false.
     */
    suspend fun updateContext(
        sessionUuid: String,
        notes: String,
        title: String? = null,
        ack: Boolean = true,
    ): EducationAiSessionResponse = api.educationAiUpdateContext(
        sessionUuid,
        EducationAiContextBody(notes = notes, title = title, ack = ack),
    )

    suspend fun clearContext(sessionUuid: String): EducationAiSessionResponse =
        api.educationAiClearContext(sessionUuid)

    suspend fun sendVision(
        sessionUuid: String,
        imageBytes: ByteArray,
        mimeType: String,
        fileName: String = "homework.jpg",
        caption: String? = null,
    ): EducationAiMessageResponse {
        // A blank mimeType falls back to image/jpeg. So does one that toMediaTypeOrNull cannot
        // parse, such as "jpeg" with no slash, which would otherwise leave the image body without
        // a content type.
        val mediaType = (mimeType.ifBlank { "image/jpeg" }).toMediaTypeOrNull()
            ?: "image/jpeg".toMediaTypeOrNull()
        val body = imageBytes.toRequestBody(mediaType)
        // The bytes go in a form field named "image", with fileName as the part's file name.
        val part = MultipartBody.Part.createFormData("image", fileName, body)
        // A caption that is null or trims to empty becomes null, and the api call then gets no
        // caption body. Otherwise the trimmed text is sent as text/plain.
        val captionBody = caption?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody(
            "text/plain".toMediaTypeOrNull(),
        )
        return api.educationAiVision(sessionUuid, part, captionBody)
    }

    /**
     * A subjectKey that trims to blank, such as "  ", is sent as null, the same as passing none.
     */
    suspend fun lessons(subjectKey: String? = null): EducationAiLessonsResponse =
        api.educationAiLessons(subjectKey = subjectKey?.trim()?.ifBlank { null })

    /**
     * The id is trimmed, so " abc " requests abc.
     */
    suspend fun lesson(id: String): EducationAiLessonResponse =
        api.educationAiLesson(id.trim())

    /**
     * Only lessonId is trimmed. sessionUuid is passed on as given.
     */
    suspend fun applyLesson(
        sessionUuid: String,
        lessonId: String,
    ): EducationAiApplyLessonResponse = api.educationAiApplyLesson(
        sessionUuid,
        EducationAiApplyLessonBody(lessonId = lessonId.trim()),
    )
}
