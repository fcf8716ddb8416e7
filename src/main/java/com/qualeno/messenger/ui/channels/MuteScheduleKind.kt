/*
 * Mute durations to choose from: fixed spans or an indefinite mute.
 */
package com.qualeno.messenger.ui.channels

internal enum class MuteScheduleKind {
    Hours8,
    Hours24,
    Days7,
    Always,
}
