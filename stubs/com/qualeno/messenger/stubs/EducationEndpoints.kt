/*
 * STAND-IN for the app's backend: Education AI, written from the app's callers:
 * MessengerApi.educationAi*, data/EducationAiRepository.kt, the EducationAi* DTOs and ui/education.
 * GET education-ai/status (the subjects and the limits), subjects, lessons (`subject_key`), lessons/{id};
 * POST/GET education-ai/sessions (`subject_key`, `limit`), GET sessions/{uuid}, POST sessions/{uuid}/messages,
 * vision (part `image`, text part `message`), apply-lesson (`lesson_id`), feedback (`message_id`, `rating`);
 * PATCH and DELETE sessions/{uuid}/memory (`opt_in`, `add_topic`, `weak_topics`) and context (`notes`, `title`).
 * The real tutor is an external AI provider, which cannot be had here: the stand-in answers as the server
 * does without one, in its "stub" mode (ready false, no provider, stub = true): the tutor's answer is worked
 * out from the message, the session's subject, mode and level, its attached notes (their sentences that
 * share words with the message, or all of them as points when it asks for a summary) and its remembered weak
 * topics; a photo is received but not read (vision_unavailable). Subjects and lessons are the catalog a test
 * puts in with [addEducationSubject] / [addEducationLesson]; sessions belong to the user who started them.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import java.time.Instant

/** Tutor messages (text or photo) a user may send per hour. */
const val EDUCATION_AI_RATE_LIMIT_PER_HOUR = 40

private const val EDUCATION_AI_MAX_MESSAGE_CHARS = 4000
private const val EDUCATION_AI_MAX_NOTES_CHARS = 12_000
private val EDUCATION_AI_MODES = listOf("explain", "solve", "practice", "quiz_prep")

class EducationAi {
    class Subject(
        val key: String, val title: String, val subtitle: String?, val available: Boolean,
        val iconKey: String?, val suggestedPrompts: List<String>,
    )

    class Lesson(
        val id: String, val subjectKey: String, val title: String, val minutes: Int, val level: String?,
        val body: String, val license: String?, val sourceUrl: String?, val links: List<Pair<String, String>>,
    )

    class Message(val id: Long, val role: String, val content: String, var myRating: Int? = null)

    class Session(
        val uuid: String, val userId: Long, val subject: Subject, val mode: String, val level: String,
        val locale: String, var memoryOptIn: Boolean, val examIntegrity: Boolean, var updatedAt: String,
    ) {
        val messages = mutableListOf<Message>()
        val weakTopics = mutableListOf<String>()
        var notesTitle: String? = null
        var notes: String? = null
    }

    val subjects = mutableListOf<Subject>()
    val lessons = mutableListOf<Lesson>()
    val sessions = mutableListOf<Session>()
    val sent = linkedMapOf<Long, MutableList<Instant>>()
}

fun StandInState.educationAi(): EducationAi = areaState.getOrPut("education_ai") { EducationAi() } as EducationAi

/** A subject of the catalog, as the dashboard lists it. */
fun StandInState.addEducationSubject(
    key: String, title: String, subtitle: String? = null, available: Boolean = true,
    iconKey: String? = null, suggestedPrompts: List<String> = emptyList(),
): EducationAi.Subject = synchronized(this) {
    EducationAi.Subject(key, title, subtitle, available, iconKey, suggestedPrompts).also { educationAi().subjects += it }
}

/** A short lesson of [subjectKey]; [links] are (label, url) pairs. */
fun StandInState.addEducationLesson(
    subjectKey: String, title: String, body: String, minutes: Int = 5, level: String? = null,
    license: String? = null, sourceUrl: String? = null, links: List<Pair<String, String>> = emptyList(),
): EducationAi.Lesson = synchronized(this) {
    EducationAi.Lesson(uuid(), subjectKey, title, minutes, level, body, license, sourceUrl, links).also { educationAi().lessons += it }
}

/** The sessions [user] started, newest first. */
fun StandInState.educationSessions(user: StandInState.User): List<EducationAi.Session> =
    synchronized(this) { educationAi().sessions.filter { it.userId == user.id }.sortedByDescending { Instant.parse(it.updatedAt) } }

private fun subjectJson(s: EducationAi.Subject): Map<String, Any?> = mapOf(
    "key" to s.key, "title" to s.title, "subtitle" to s.subtitle, "available" to s.available,
    "icon_key" to s.iconKey, "suggested_prompts" to s.suggestedPrompts,
)

private fun lessonJson(l: EducationAi.Lesson, full: Boolean): Map<String, Any?> = mapOf(
    "id" to l.id, "subject_key" to l.subjectKey, "title" to l.title, "minutes" to l.minutes, "level" to l.level,
    "license" to l.license, "source_url" to l.sourceUrl, "body" to if (full) l.body else null,
    "outbound_links" to l.links.map { (label, url) -> mapOf("label" to label, "url" to url) },
)

private fun messageJson(m: EducationAi.Message): Map<String, Any?> =
    mapOf("id" to m.id, "role" to m.role, "content" to m.content, "my_rating" to m.myRating)

private fun sessionJson(s: EducationAi.Session, withMessages: Boolean = true): Map<String, Any?> = mapOf(
    "uuid" to s.uuid,
    "title" to s.subject.title,
    "subject" to s.subject.key,
    "status" to "active",
    "subject_title" to s.subject.title,
    "subject_key" to s.subject.key,
    "messages" to if (withMessages) s.messages.map(::messageJson) else emptyList(),
    "context" to mapOf(
        "title" to s.notesTitle, "notes" to s.notes, "has_notes" to !s.notes.isNullOrEmpty(),
        "char_count" to (s.notes?.length ?: 0),
    ),
    "memory" to mapOf("opt_in" to s.memoryOptIn, "weak_topics" to if (s.memoryOptIn) s.weakTopics.toList() else emptyList()),
    "exam_integrity" to s.examIntegrity,
    "mode" to s.mode,
    "level" to s.level,
    "preview" to s.messages.lastOrNull()?.content?.take(80),
)

private fun StandInServer.Call.session(): EducationAi.Session {
    val me = user()
    return state.educationAi().sessions.firstOrNull { it.uuid == groups[0] && it.userId == me.id }
        ?: throw HttpError(404, "Session not found.")
}

/** Counts one tutor message of the caller against the hourly limit (429 once it is used up); the remaining count. */
private fun StandInServer.Call.spendTutorMessage(): Int {
    val me = user()
    val sent = state.educationAi().sent.getOrPut(me.id) { mutableListOf() }
    val cutoff = Instant.now().minusSeconds(3600)
    sent.removeAll { it.isBefore(cutoff) }
    if (sent.size >= EDUCATION_AI_RATE_LIMIT_PER_HOUR) {
        throw HttpError(429, "You have reached the tutor limit of $EDUCATION_AI_RATE_LIMIT_PER_HOUR messages per hour.")
    }
    sent += Instant.now()
    return EDUCATION_AI_RATE_LIMIT_PER_HOUR - sent.size
}

/**
 * The tutor's answer without an AI provider: what was asked, in the session's subject, mode and level,
 * the sentences of the attached notes that share words with the question, the remembered weak topics
 * (memory on) and the integrity rule.
 */
private fun tutorAnswer(s: EducationAi.Session, question: String): String {
    val modeLabel = s.mode.replace('_', ' ')
    val lines = mutableListOf("${s.subject.title} · $modeLabel · ${s.level}: you asked \"$question\".")
    val notes = s.notes
    if (!notes.isNullOrBlank()) {
        val words = Regex("[\\p{L}\\p{N}]{4,}").findAll(question.lowercase()).map { it.value }.toSet()
        val sentences = notes.split(Regex("(?<=[.!?])\\s+|\\n+")).map { it.trim() }.filter { it.isNotEmpty() }
        val related = sentences.filter { sentence -> words.any { it in sentence.lowercase() } }
        lines += if ("summar" in question.lowercase()) {
            "Points from your notes \"${s.notesTitle ?: "Notes"}\":\n" + sentences.take(8).joinToString("\n") { "• $it" }
        } else if (related.isEmpty()) {
            "Your notes \"${s.notesTitle ?: "Notes"}\" (${notes.length} characters) do not mention it."
        } else {
            "From your notes \"${s.notesTitle ?: "Notes"}\": " + related.take(3).joinToString(" ")
        }
    }
    if (s.memoryOptIn && s.weakTopics.isNotEmpty()) lines += "Weak topics remembered: ${s.weakTopics.joinToString(", ")}."
    if (s.examIntegrity) lines += "Exam integrity is on: hints and concepts only."
    lines += "(No AI provider is configured; this answer is worked out from your message, notes and memory.)"
    return lines.joinToString("\n")
}

fun StandInServer.educationEndpoints() {
    route("GET", "education-ai/status") { call ->
        call.user()
        mapOf(
            "enabled" to true,
            "ready" to false,
            "provider" to null,
            "rate_limit_per_hour" to EDUCATION_AI_RATE_LIMIT_PER_HOUR,
            "vision_ready" to false,
            "has_groq_key" to false,
            "subjects" to call.state.educationAi().subjects.map(::subjectJson),
            "message" to "No AI provider is configured; the tutor answers from the session's own message, notes and memory.",
        )
    }

    route("GET", "education-ai/subjects") { call ->
        call.user()
        mapOf("subjects" to call.state.educationAi().subjects.map(::subjectJson))
    }

    route("GET", "education-ai/lessons") { call ->
        call.user()
        val key = call.query("subject_key")?.takeIf { it.isNotBlank() }
        mapOf("lessons" to call.state.educationAi().lessons.filter { key == null || it.subjectKey == key }.map { lessonJson(it, false) })
    }

    route("GET", "education-ai/lessons/{id}") { call ->
        call.user()
        val lesson = call.state.educationAi().lessons.firstOrNull { it.id == call.groups[0] } ?: throw HttpError(404, "Lesson not found.")
        mapOf("lesson" to lessonJson(lesson, true))
    }

    route("POST", "education-ai/sessions") { call ->
        val me = call.user()
        val area = call.state.educationAi()
        val key = call.str("subject_key")?.trim().orEmpty()
        if (key.isEmpty()) throw HttpError(422, "The subject key field is required.")
        val subject = area.subjects.firstOrNull { it.key == key } ?: throw HttpError(422, "Unknown subject: $key.")
        if (!subject.available) throw HttpError(422, "${subject.title} is not available yet.")
        val mode = call.str("mode")?.takeIf { it.isNotBlank() } ?: "explain"
        if (mode !in EDUCATION_AI_MODES) throw HttpError(422, "The selected mode is invalid.")
        val integrity = call.body.get("exam_integrity")?.takeUnless { it.isJsonNull }?.asBoolean ?: (mode == "quiz_prep")
        val session = EducationAi.Session(
            call.state.uuid(), me.id, subject, mode, call.str("level")?.takeIf { it.isNotBlank() } ?: "general",
            call.str("locale")?.takeIf { it.isNotBlank() } ?: "en",
            call.body.get("memory_opt_in")?.takeUnless { it.isJsonNull }?.asBoolean ?: false, integrity, call.state.now(),
        )
        area.sessions += session
        mapOf("session" to sessionJson(session))
    }

    route("GET", "education-ai/sessions") { call ->
        val me = call.user()
        val key = call.query("subject_key")?.takeIf { it.isNotBlank() }
        val limit = (call.query("limit")?.toIntOrNull() ?: 12).coerceIn(1, 50)
        val list = call.state.educationSessions(me).filter { key == null || it.subject.key == key }.take(limit)
            .map { sessionJson(it, withMessages = false) }
        mapOf("sessions" to list, "items" to list)
    }

    route("GET", "education-ai/sessions/{uuid}") { call -> mapOf("session" to sessionJson(call.session())) }

    route("POST", "education-ai/sessions/{uuid}/messages") { call ->
        val s = call.session()
        val text = call.str("message")?.trim().orEmpty()
        if (text.isEmpty()) throw HttpError(422, "The message field is required.")
        if (text.length > EDUCATION_AI_MAX_MESSAGE_CHARS) {
            throw HttpError(422, "The message may not be greater than $EDUCATION_AI_MAX_MESSAGE_CHARS characters.")
        }
        val remaining = call.spendTutorMessage()
        val asked = EducationAi.Message(call.state.nextId(), "user", text).also { s.messages += it }
        val answer = EducationAi.Message(call.state.nextId(), "assistant", tutorAnswer(s, text)).also { s.messages += it }
        s.updatedAt = call.state.now()
        mapOf(
            "user_message" to messageJson(asked),
            "assistant_message" to messageJson(answer),
            "reply" to answer.content,
            "session" to sessionJson(s),
            "stub" to true,
            "rate_limit" to mapOf("remaining" to remaining, "limit" to EDUCATION_AI_RATE_LIMIT_PER_HOUR),
        )
    }

    route("POST", "education-ai/sessions/{uuid}/vision") { call ->
        val s = call.session()
        val image = call.files.firstOrNull { it.name == "image" } ?: throw HttpError(422, "The image field is required.")
        if (image.bytes.size == 0) throw HttpError(422, "The image failed to upload.")
        val caption = call.str("message")?.trim()?.takeIf { it.isNotEmpty() }
        val remaining = call.spendTutorMessage()
        val asked = EducationAi.Message(call.state.nextId(), "user", listOfNotNull("[Photo ${image.fileName}]", caption).joinToString(" "))
            .also { s.messages += it }
        val reply = "Photo received (${image.bytes.size} bytes, ${image.contentType ?: "image"}), but no vision provider is configured, " +
            "so it cannot be read. Type the question from it" + (caption?.let { " (you wrote \"$it\")" } ?: "") + "."
        val answer = EducationAi.Message(call.state.nextId(), "assistant", reply).also { s.messages += it }
        s.updatedAt = call.state.now()
        mapOf(
            "user_message" to messageJson(asked), "assistant_message" to messageJson(answer), "reply" to reply,
            "session" to sessionJson(s), "stub" to true, "vision_unavailable" to true,
            "rate_limit" to mapOf("remaining" to remaining, "limit" to EDUCATION_AI_RATE_LIMIT_PER_HOUR),
        )
    }

    route("POST", "education-ai/sessions/{uuid}/apply-lesson") { call ->
        val s = call.session()
        val id = call.str("lesson_id")?.trim().orEmpty()
        val lesson = call.state.educationAi().lessons.firstOrNull { it.id == id } ?: throw HttpError(404, "Lesson not found.")
        s.notesTitle = lesson.title
        s.notes = lesson.body
        s.updatedAt = call.state.now()
        mapOf("lesson" to lessonJson(lesson, true), "session" to sessionJson(s), "message" to "Lesson attached as notes.")
    }

    route("POST", "education-ai/sessions/{uuid}/feedback") { call ->
        val s = call.session()
        val id = call.body.get("message_id")?.takeUnless { it.isJsonNull }?.asLong
        val message = s.messages.firstOrNull { it.id == id && it.role == "assistant" }
            ?: throw HttpError(404, "Tutor message not found.")
        val rating = call.body.get("rating")?.takeUnless { it.isJsonNull }?.asInt
        if (rating != 1 && rating != -1) throw HttpError(422, "The rating must be 1 or -1.")
        message.myRating = rating
        mapOf("session" to sessionJson(s))
    }

    route("PATCH", "education-ai/sessions/{uuid}/memory") { call ->
        val s = call.session()
        call.body.get("opt_in")?.takeUnless { it.isJsonNull }?.asBoolean?.let { s.memoryOptIn = it }
        val topic = call.str("add_topic")?.trim()?.takeIf { it.isNotEmpty() }
        val topics = call.body.getAsJsonArray("weak_topics")?.map { it.asString.trim() }?.filter { it.isNotEmpty() }
        if ((topic != null || topics != null) && !s.memoryOptIn) throw HttpError(422, "Memory is off for this session.")
        if (topics != null) {
            s.weakTopics.clear()
            s.weakTopics += topics.distinct()
        }
        if (topic != null && s.weakTopics.none { it.equals(topic, ignoreCase = true) }) s.weakTopics += topic
        mapOf("session" to sessionJson(s))
    }

    route("DELETE", "education-ai/sessions/{uuid}/memory") { call ->
        val s = call.session()
        s.weakTopics.clear()
        mapOf("session" to sessionJson(s), "message" to "Memory cleared.")
    }

    route("PATCH", "education-ai/sessions/{uuid}/context") { call ->
        val s = call.session()
        val notes = call.str("notes")?.trim().orEmpty()
        if (notes.isEmpty()) throw HttpError(422, "The notes field is required.")
        if (notes.length > EDUCATION_AI_MAX_NOTES_CHARS) {
            throw HttpError(422, "The notes may not be greater than $EDUCATION_AI_MAX_NOTES_CHARS characters.")
        }
        s.notes = notes
        s.notesTitle = call.str("title")?.trim()?.takeIf { it.isNotEmpty() }?.take(120)
        mapOf("session" to sessionJson(s))
    }

    route("DELETE", "education-ai/sessions/{uuid}/context") { call ->
        val s = call.session()
        s.notes = null
        s.notesTitle = null
        mapOf("session" to sessionJson(s))
    }
}
