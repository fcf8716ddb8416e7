package com.qualeno.messenger.tools

/** Result of scheduling a reminder alarm. */
enum class ReminderScheduleResult {
    /** Exact alarm scheduled. */
    Ok,
    /** Alarm scheduled but may fire late (inexact fallback or S+ without exact permission). */
    InexactFallback,
    /** Could not schedule at all (e.g. in the past or system rejected). */
    Failed,
}
