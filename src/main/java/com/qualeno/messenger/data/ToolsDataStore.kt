/*
 * Stores five kinds of personal-tool records (notes, tasks, events, reminders and khata entries)
 * as JSON arrays, each under its own key in one private SharedPreferences file. Every reader
 * passes a per-record mapper to readArray, which parses the stored string and drops records that
 * the mapper rejects. Every saver first filters out invalid items and then hands the list to
 * writeArray, which replaces the whole stored array. Callers therefore read, modify and save the
 * full list; upsertReminder does this for one reminder.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class ToolsDataStore(context: Context) {

    /**
     * Using the application context means the store does not hold the caller's Activity or other
     * short-lived context.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun notes(): List<ToolNote> = readArray(KEY_NOTES) { o ->
        val id = o.optString("id", "").trim().ifBlank { return@readArray null }
        ToolNote(
            id = id,
            title = o.optString("title", "Note").ifBlank { "Note" },
            content = o.optString("content", ""),
            color = o.optString("color", "#FEF3C7").ifBlank { "#FEF3C7" },
            updatedAt = o.optString("updated_at", ""),
        )
    }

    fun saveNotes(list: List<ToolNote>) = writeArray(KEY_NOTES, list.filter { it.id.isNotBlank() }) { n ->
        JSONObject()
            .put("id", n.id)
            .put("title", n.title)
            .put("content", n.content)
            .put("color", n.color)
            .put("updated_at", n.updatedAt)
    }

    fun tasks(): List<ToolTask> = readArray(KEY_TASKS) { o ->
        val id = o.optString("id", "").trim().ifBlank { return@readArray null }
        // The title is stored trimmed, and a task whose title is blank after trimming is dropped,
        // which matches the filter in saveTasks.
        val title = o.optString("title", "").trim()
        if (title.isBlank()) return@readArray null
        ToolTask(
            id = id,
            title = title,
            done = o.optBoolean("done", false),
            dueDate = o.optString("due_date", ""),
        )
    }

    fun saveTasks(list: List<ToolTask>) = writeArray(KEY_TASKS, list.filter { it.id.isNotBlank() && it.title.isNotBlank() }) { t ->
        JSONObject()
            .put("id", t.id)
            .put("title", t.title)
            .put("done", t.done)
            .put("due_date", t.dueDate)
    }

    fun events(): List<ToolEvent> = readArray(KEY_EVENTS) { o ->
        val id = o.optString("id", "").trim().ifBlank { return@readArray null }
        // An event needs an id, a title and a date; time and note may be empty.
        val title = o.optString("title", "").trim().ifBlank { return@readArray null }
        val date = o.optString("date", "").trim().ifBlank { return@readArray null }
        ToolEvent(
            id = id,
            title = title,
            date = date,
            time = o.optString("time", ""),
            note = o.optString("note", ""),
        )
    }

    /**
     * The sort key concatenates two strings, so the order is lexicographic; an event with an empty
     * time sorts before an event on the same date that has a time.
     */
    fun saveEvents(list: List<ToolEvent>) = writeArray(
        KEY_EVENTS,
        list.filter { it.id.isNotBlank() && it.title.isNotBlank() && it.date.isNotBlank() }
            .sortedBy { it.date + it.time },
    ) { e ->
        JSONObject()
            .put("id", e.id)
            .put("title", e.title)
            .put("date", e.date)
            .put("time", e.time)
            .put("note", e.note)
    }

    fun reminders(): List<ToolReminder> = readArray(KEY_REMINDERS) { o ->
        val id = o.optString("id", "").trim().ifBlank { return@readArray null }
        val title = o.optString("title", "").trim().ifBlank { return@readArray null }
        // A missing at_ms reads as 0 and is rejected, so only reminders with a positive epoch time
        // survive.
        val at = o.optLong("at_ms", 0L)
        if (at <= 0L) return@readArray null
        ToolReminder(id, title, at, o.optBoolean("done", false), o.optBoolean("notified", false))
    }

    fun saveReminders(list: List<ToolReminder>) = writeArray(
        KEY_REMINDERS,
        list.filter { it.id.isNotBlank() && it.title.isNotBlank() && it.atEpochMs > 0L }
            .sortedBy { it.atEpochMs },
    ) { r ->
        JSONObject()
            .put("id", r.id)
            .put("title", r.title)
            .put("at_ms", r.atEpochMs)
            .put("done", r.done)
            .put("notified", r.notified)
    }

    /** Replaces the reminder with [r]'s id, or adds [r] when none has it. */
    fun upsertReminder(r: ToolReminder) = saveReminders(reminders().filter { it.id != r.id } + r)

    fun khataEntries(): List<KhataEntry> = readArray(KEY_KHATA) { o ->
        val id = o.optString("id", "").trim().ifBlank { return@readArray null }
        // NaN as the default marks a missing or non-numeric amount, and the next check rejects it
        // together with infinite and non-positive values.
        val amount = o.optDouble("amount", Double.NaN)
        if (amount.isNaN() || amount.isInfinite() || amount <= 0.0) return@readArray null
        // The amount is always positive, and the direction comes from the type: any value other
        // than "income", in any letter case, becomes "expense".
        val type = o.optString("type", "expense").lowercase()
        KhataEntry(
            id = id,
            type = if (type == "income") "income" else "expense",
            amount = amount,
            note = o.optString("note", ""),
            date = o.optString("date", ""),
            createdAtMs = o.optLong("created_at_ms", 0L),
        )
    }.sortedByDescending { it.createdAtMs }

    /**
     * Entries are saved unsorted; khataEntries re-sorts them newest first, and entries without
     * created_at_ms (read as 0) come last.
     */
    fun saveKhataEntries(list: List<KhataEntry>) = writeArray(
        KEY_KHATA,
        list.filter { it.id.isNotBlank() && it.amount > 0.0 && !it.amount.isNaN() && !it.amount.isInfinite() },
    ) { e ->
        JSONObject()
            .put("id", e.id)
            .put("type", if (e.type == "income") "income" else "expense")
            .put("amount", e.amount)
            .put("note", e.note)
            .put("date", e.date)
            .put("created_at_ms", e.createdAtMs)
    }

    // Malformed or rejected entries are skipped; unreadable stored data yields an empty list.
    private inline fun <T : Any> readArray(key: String, crossinline map: (JSONObject) -> T?): List<T> {
        // A missing key reads as an empty array.
        val raw = prefs.getString(key, "[]")
        return runCatching {
            val arr = JSONArray(raw ?: "[]")
            buildList {
                for (i in 0 until arr.length()) {
                    // Array elements that are not objects are skipped.
                    val item = arr.optJSONObject(i) ?: continue
                    // An exception in the mapper drops only that record, while a parse failure of
                    // the whole string is caught by the outer runCatching and returns an empty
                    // list.
                    runCatching { map(item) }.getOrNull()?.let(::add)
                }
            }
        }.getOrDefault(emptyList())
    }

    private inline fun <T> writeArray(key: String, list: List<T>, crossinline map: (T) -> JSONObject) {
        val arr = JSONArray()
        // If the mapper throws for an item, that item is left out of the saved array.
        list.forEach { arr.put(runCatching { map(it) }.getOrNull() ?: return@forEach) }
        // commit() writes synchronously, so a read right after a save sees the new list.
        prefs.edit().putString(key, arr.toString()).commit()
    }

    companion object {
        /**
         * These names locate the stored data, and renaming any of them leaves the existing data
         * unread.
         */
        private const val PREFS = "messenger_personal_tools"
        private const val KEY_NOTES = "notes_v1"
        private const val KEY_TASKS = "tasks_v1"
        private const val KEY_EVENTS = "events_v1"
        private const val KEY_REMINDERS = "reminders_v1"
        private const val KEY_KHATA = "khata_v1"

        /**
         * A random UUID string is never blank, so new ids pass the id checks in every saver.
         */
        fun newId(): String = UUID.randomUUID().toString()
    }
}
