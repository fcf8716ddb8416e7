/*
 * Maps timer lengths in seconds to picker options, labels and hints, and turns an ISO-8601 expiry
 * instant into countdown text. The four preset constants build the options list. labelFor,
 * menuLabel, tipLabel and defaultNewChatHint each match on those same values, so adding a preset
 * means updating all of them. formatCountdown and isUrgent each parse the expiry and compare it
 * with the current clock on every call, with nothing cached. The remaining constants are fixed
 * user-facing copy.
 */
package com.qualeno.messenger.ui.features

import java.time.Duration
import java.time.Instant

// Disappearing-message timer presets and their UI copy.
object DisappearingTimers {
    const val OFF = 0
    const val HOURS_24 = 86_400
    const val DAYS_7 = 604_800
    const val DAYS_90 = 7_776_000

    /**
     * Pairs a timer length in seconds with its picker title and the sentence shown under it.
     */
    data class Option(
        val seconds: Int,
        val label: String,
        val description: String,
    )

    /** Per-chat picker options (Off through 90 days). */
    val options: List<Option> = listOf(
        Option(OFF, "Off", "Messages stay until you delete them."),
        Option(
            HOURS_24,
            "24 hours",
            "New messages disappear 24 hours after they\u2019re sent.",
        ),
        Option(
            DAYS_7,
            "7 days",
            "New messages disappear 7 days after they\u2019re sent.",
        ),
        Option(
            DAYS_90,
            "90 days",
            "New messages disappear 90 days after they\u2019re sent.",
        ),
    )

    /**
     * Looks up the preset's label. A non-preset value such as 3600 falls back to "On", and zero or
     * a negative value falls back to "Off".
     */
    fun labelFor(seconds: Int): String =
        options.firstOrNull { it.seconds == seconds }?.label
            ?: if (seconds > 0) "On" else "Off"

    /**
     * Unlike labelFor, any non-preset value, positive or negative, gets the generic title with no
     * on/off state.
     */
    fun menuLabel(seconds: Int): String =
        when (seconds) {
            OFF -> "Disappearing messages: Off"
            HOURS_24 -> "Disappearing: 24 hours"
            DAYS_7 -> "Disappearing: 7 days"
            DAYS_90 -> "Disappearing: 90 days"
            else -> "Disappearing messages"
        }

    /**
     * OFF has no case here, so 0 also yields "on", the same as any non-preset value.
     */
    fun tipLabel(seconds: Int): String =
        when (seconds) {
            HOURS_24 -> "24 hours"
            DAYS_7 -> "7 days"
            DAYS_90 -> "90 days"
            else -> "on"
        }

    /** Countdown text until an ISO-8601 expires_at; null if it doesn't parse. */
    fun formatCountdown(expiresAtIso: String): String? {
        // Any parse failure yields null instead of throwing to the caller.
        val expiry = runCatching { Instant.parse(expiresAtIso) }.getOrNull() ?: return null
        // Duration.seconds drops the fractional part, so anything under one whole second left
        // counts as expired below.
        val seconds = Duration.between(Instant.now(), expiry).seconds
        if (seconds <= 0) return "expired"
        // For example, 90,061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
        val days = seconds / 86_400
        val hours = (seconds % 86_400) / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        // Only the largest nonzero unit and the next one down are shown. For example, 90,061 s
        // reads "1d 1h left", 3,700 s reads "1h 1m left", 600 s reads "10m left" and 59 s reads
        // "59s left".
        return when {
            days > 0 -> "${days}d ${hours}h left"
            hours > 0 -> "${hours}h ${minutes}m left"
            minutes > 0 -> "${minutes}m left"
            else -> "${secs}s left"
        }
    }

    // True when less than an hour (but more than zero seconds) remains.
    fun isUrgent(expiresAtIso: String): Boolean {
        val expiry = runCatching { Instant.parse(expiresAtIso) }.getOrNull() ?: return false
        val seconds = Duration.between(Instant.now(), expiry).seconds
        // Agrees with formatCountdown: below one whole second it reads expired and is not urgent,
        // and from 3,600 s up it is not urgent. Unparseable input is also not urgent.
        return seconds in 1..3599
    }

    const val META_PRIVACY_HONESTY =
        "Disappearing messages are QualeNo chat privacy — not Meta / WhatsApp cloud " +
            "disappear sync."

    const val META_ENFORCE_HONESTY =
        "Disappearing messages are QualeNo chat privacy only — this does not claim " +
            "Meta / WhatsApp cloud disappear enforce Done."

    const val NEW_ONLY_PRIVACY_HONESTY =
        "Changing a timer never rewrites already-sent messages — only new messages get expires_at."

    const val TIMER_APPLIED_HONESTY =
        "A disappearing timer is applied only after the server confirms — clients must not invent " +
            "an applied timer on a failed save."

    // Copy for the default disappearing timer of new chats.
    const val DEFAULTS_PREF_PICKER_BODY =
        "This default applies when you start a new chat. Existing chats keep their own timer — " +
            "change those in chat info."

    const val PER_CHAT_PICKER_BODY =
        "Choose how long new messages stay in this chat. Changing the timer doesn\u2019t erase old messages."

    const val SYNC_SUCCESS_HONESTY =
        "Default timer success is only after the server confirms — clients must not claim the timer " +
            "applied on a failed request."

    const val DEFAULT_BUSY_HINT = "Updating default disappearing timer\u2026"

    const val DEFAULT_RETRY_HINT =
        "Save failed — tap Retry after your connection returns, or Dismiss to keep the last " +
            "synced default timer. The new timer is not applied until save succeeds."

    const val DEFAULT_ERROR_HINT =
        "Could not save default disappearing timer. Check connection and Retry or Dismiss " +
            "— local preview may differ until sync succeeds."

    const val DEFAULT_DISMISS_HINT =
        "Dismiss clears this error tip — your last synced default disappearing timer stays " +
            "until a save succeeds."

    // Settings subtitle for the default timer of new chats.
    fun defaultSettingsSubtitle(seconds: Int): String {
        val label = labelFor(seconds)
        // Negative values count as off here. A positive non-preset value shows the label "On".
        return if (seconds <= OFF) {
            "Off · applies to new chats only (change any chat in chat info)"
        } else {
            "New chats · $label · change any chat in chat info"
        }
    }

    // Hint for new chats; null when the default is off or not a preset.
    fun defaultNewChatHint(seconds: Int): String? =
        when (seconds) {
            // Off means no hint, and so does any non-preset value.
            OFF -> null
            HOURS_24 -> "Default: new chats disappear after 24 hours (Settings → Chats)"
            DAYS_7 -> "Default: new chats disappear after 7 days (Settings → Chats)"
            DAYS_90 -> "Default: new chats disappear after 90 days (Settings → Chats)"
            else -> null
        }
}
