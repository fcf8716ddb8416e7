/*
 * Chooses the caller-side waiting text from the server's push-ring delivery report, and logs that
 * report's fields first. A null report leaves every field null or empty, which falls through to
 * the plain waiting text.
 */
package com.qualeno.messenger.call

import android.util.Log
import com.qualeno.messenger.data.api.CallPushRingDto

object CallPushRingHonesty {
    fun tip(push: CallPushRingDto?, noTurn: Boolean): String {
        val tokens = push?.tokenCount
        val sent = push?.sentOk
        // Trimming lets a padded reason code still match the exact comparisons below.
        val reason = push?.skippedReason?.trim().orEmpty()
        val configured = push?.pushConfigured
        val pushDebug = push?.pushDebug == true
        Log.i(
            "MessengerFCM",
            "push_ring tokens=$tokens sent_ok=$sent reason=${reason.ifBlank { "-" }} configured=$configured debug=$pushDebug",
        )
        return when {
            // configured=false outranks every delivery count and reason.
            pushConfiguredFalse(configured) ->
                "Waiting for answer — peer needs app open"
            // Debug pushes only refine the tip when nothing was delivered.
            debugMode(push) && (sent == null || sent <= 0) ->
                "Waiting for answer"
            (tokens != null && tokens <= 0) || reason == "no_device_tokens" ->
                "Waiting for answer — peer needs app open"
            // Covers a push sent to existing tokens where none was delivered; for example,
            // tokens=2 and sent=0 without debug yield the notifications-off text.
            reason == "send_failed" || (sent != null && sent <= 0 && (tokens ?: 0) > 0) ->
                "Waiting for answer — peer notifications off"
            sent != null && sent > 0 ->
                "Ringing…"
            else ->
                "Waiting for answer"
        }
    }

    private fun pushConfiguredFalse(configured: Boolean?): Boolean = configured == false

    private fun debugMode(push: CallPushRingDto?): Boolean =
        push?.pushDebug == true
}
