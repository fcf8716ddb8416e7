/*
 * Records a requested audio route against the applied one; matched means they are equal.
 */
package com.qualeno.messenger.call

data class CallAudioRouteResult(
    val requested: CallAudioRoute,
    val applied: CallAudioRoute,
    val message: String? = null
) {
    val matched: Boolean get() = requested == applied
}
