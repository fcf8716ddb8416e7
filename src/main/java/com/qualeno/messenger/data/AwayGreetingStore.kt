/*
 * Keeps away and greeting auto-reply settings in one private SharedPreferences file, along with
 * per-peer markers for replies already sent. Server values come in through applyFromServer and go
 * out through toDto, and setters trim messages and clamp hours before writing. isAwayNow combines
 * the enabled flag, the schedule flag and the work hours with the device clock. shouldAutoReply
 * adds a once-per-day check per peer, so callers must call markAutoReplied after sending for that
 * limit to hold.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import com.qualeno.messenger.data.api.AwayAutomationDto
import com.qualeno.messenger.data.api.BusinessAutomationDto
import com.qualeno.messenger.data.api.GreetingAutomationDto
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.ranges.coerceIn

/**
 * Local away / greeting automation settings.
 */
class AwayGreetingStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        "messenger_away_greeting",
        Context.MODE_PRIVATE,
    )

    var awayEnabled: Boolean
        get() = prefs.getBoolean("away_on", false)
        set(v) = prefs.edit().putBoolean("away_on", v).apply()

    var awayMessage: String
        get() = prefs.getString("away_msg", DEFAULT_AWAY) ?: DEFAULT_AWAY
        set(v) = prefs.edit().putString("away_msg", v.trim().ifBlank { DEFAULT_AWAY }).apply()

    var greetingEnabled: Boolean
        get() = prefs.getBoolean("greet_on", false)
        set(v) = prefs.edit().putBoolean("greet_on", v).apply()

    var greetingMessage: String
        get() = prefs.getString("greet_msg", DEFAULT_GREETING) ?: DEFAULT_GREETING
        set(v) = prefs.edit().putString("greet_msg", v.trim().ifBlank { DEFAULT_GREETING }).apply()

    var scheduleEnabled: Boolean
        get() = prefs.getBoolean("sched_on", false)
        set(v) = prefs.edit().putBoolean("sched_on", v).apply()

    var workStartHour: Int
        get() = prefs.getInt("work_start", 9)
        set(v) = prefs.edit().putInt("work_start", v.coerceIn(0, 23)).apply()

    var workEndHour: Int
        get() = prefs.getInt("work_end", 18)
        set(v) = prefs.edit().putInt("work_end", v.coerceIn(0, 23)).apply()

    /** Apply values received from the server; null values are left unchanged. */
    fun applyFromServer(
        awayEnabled: Boolean?,
        awayMessage: String?,
        scheduleEnabled: Boolean?,
        workStart: Int?,
        workEnd: Int?,
        greetingEnabled: Boolean?,
        greetingMessage: String?,
    ) {
        // Each assignment goes through the property setter, so server messages are trimmed and
        // server hours clamped just like local edits.
        awayEnabled?.let { this.awayEnabled = it }
        awayMessage?.let { this.awayMessage = it }
        scheduleEnabled?.let { this.scheduleEnabled = it }
        workStart?.let { this.workStartHour = it }
        workEnd?.let { this.workEndHour = it }
        greetingEnabled?.let { this.greetingEnabled = it }
        greetingMessage?.let { this.greetingMessage = it }
    }

    /** The stored away and greeting settings as the server's automation DTO. */
    fun toDto(): BusinessAutomationDto = BusinessAutomationDto(
        away = AwayAutomationDto(awayEnabled, awayMessage, scheduleEnabled, workStartHour, workEndHour),
        greeting = GreetingAutomationDto(greetingEnabled, greetingMessage),
    )

    fun isAwayNow(): Boolean {
        if (!awayEnabled) return false
        if (!scheduleEnabled) return true
        val h = LocalTime.now(ZoneId.systemDefault()).hour
        val start = workStartHour
        val end = workEndHour
        // Equal start and end hours leave no work window, so the user counts as away all day.
        if (start == end) return true
        return if (start < end) {
            // Work hours 9–18: away outside work window
            h < start || h >= end
        } else {
            // Overnight work 22–6: away during off-hours only
            h in end until start
        }
    }

    /** At most one away auto-reply per peer per calendar day. */
    fun shouldAutoReply(peerKey: String): Boolean {
        if (!isAwayNow()) return false
        // The ISO date in the device zone is compared with the stored date, so a new reply is
        // allowed once the local date changes.
        val today = LocalDate.now(ZoneId.systemDefault()).toString()
        return prefs.getString(sentKey(peerKey), null) != today
    }

    fun markAutoReplied(peerKey: String) {
        val today = LocalDate.now(ZoneId.systemDefault()).toString()
        prefs.edit().putString(sentKey(peerKey), today).apply()
    }

    fun shouldSendGreeting(peerKey: String): Boolean {
        if (!greetingEnabled) return false
        // The greeted marker has no date, unlike the away marker, so each peer gets at most one
        // greeting while the preference remains.
        return !prefs.getBoolean(greetedKey(peerKey), false)
    }

    fun markGreeted(peerKey: String) {
        prefs.edit().putBoolean(greetedKey(peerKey), true).apply()
    }

    /**
     * The peer key is appended as-is, so these markers share the file with the settings keys.
     */
    private fun sentKey(peer: String) = "away_sent_$peer"

    private fun greetedKey(peer: String) = "greeted_$peer"

    companion object {
        const val DEFAULT_AWAY = "Thanks for your message. I'm away right now and will reply soon."
        const val DEFAULT_GREETING = "Hi! Thanks for reaching out. How can I help you today?"
    }
}
