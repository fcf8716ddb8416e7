/*
 * Names the call readiness wizard's steps, from Notifications through Done.
 */
package com.qualeno.messenger.call

enum class CallReadinessStep {
    Notifications,
    Battery,
    FullScreenIntent,
    XiaomiAutostart,
    MicCamera,
    Done
}
