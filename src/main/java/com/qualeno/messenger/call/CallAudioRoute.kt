/*
 * Lists the four outputs a call's audio can be routed to.
 */
package com.qualeno.messenger.call

enum class CallAudioRoute {
    EARPIECE,
    WIRED,
    SPEAKER,
    BLUETOOTH
}
