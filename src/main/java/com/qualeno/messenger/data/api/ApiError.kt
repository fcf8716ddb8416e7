/*
 * Turns failures from Retrofit calls into short messages for the user. message checks the whole
 * cause chain for TLS or certificate trouble first. For an HttpException it then tries the JSON
 * error body through parse, and falls back to fixed text per status code. Other throwables use the
 * first status that httpCode finds in their cause chain, or else their own message passed through
 * humanizeLaravelMessage. One Gson instance is the only shared state.
 */
package com.qualeno.messenger.data.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.HttpException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

object ApiError {
    private val gson = Gson()

    /**
     * Walks the cause chain outward and returns the status of the first HttpException it meets; a
     * null input or a chain without one gives null.
     */
    fun httpCode(throwable: Throwable?): Int? {
        var t = throwable
        while (t != null) {
            if (t is HttpException) return t.code()
            t = t.cause
        }
        return null
    }

    /**
     * True for 401 or 403 anywhere in the cause chain; no status at all counts as false.
     */
    fun isUnauthorized(throwable: Throwable?): Boolean {
        val code = httpCode(throwable) ?: return false
        return code == 401 || code == 403
    }

    /**
     * The TLS check runs before any HTTP handling, so a certificate failure anywhere in the chain
     * wins over both status code and body.
     */
    fun message(throwable: Throwable): String {
        // TLS hostname / certificate noise gets one plain message
        if (isTlsHostnameNoise(throwable)) {
            return "Secure connection failed — turn off VPN or Private DNS, check Wi‑Fi, then Retry."
        }
        when (throwable) {
            is HttpException -> {
                val raw = throwable.response()?.errorBody()?.string()
                // A body that parses to usable text wins over the status, e.g.
                // {"errors":{"call":["Busy"]}} returns "Busy" for any code.
                if (!raw.isNullOrBlank()) {
                    parse(raw)?.let { return it }
                }
                // 503 is matched before the 500..599 range, so 503 gets its own text and 502 gets
                // the generic server text.
                return when (throwable.code()) {
                    401 -> "Session expired — sign in again."
                    403 -> "Access denied."
                    404 -> "Service unavailable on server. Pull to refresh or Retry — not Dual GO."
                    413 -> "Cloud storage full — free space or buy more Skyloft cloud. Not Google Drive."
                    422 -> "Please check your input."
                    429 -> "Server busy — wait a second and try again."
                    503 -> "Couldn't complete right now. Retry or Dismiss."
                    in 500..599 -> "Server error. Try again."
                    else -> "Request failed (${throwable.code()})."
                }
            }
            else -> {
                val httpCode = httpCode(throwable)
                if (httpCode != null) {
                    // Only a direct HttpException cause is passed back through message, which then
                    // always returns text; a deeper one falls to the table below, else to this
                    // throwable's own message.
                    val fromBody = throwable.cause?.let { cause ->
                        if (cause is HttpException) message(cause) else null
                    }
                    if (fromBody != null) return fromBody
                    return when (httpCode) {
                        401 -> "Session expired — sign in again."
                        403 -> "Access denied."
                        else -> throwable.message ?: "Request failed ($httpCode)."
                    }
                }
                // With no status anywhere, the raw message is mapped to friendlier text; a null
                // message gives the generic fallback.
                val raw = throwable.message
                if (raw != null) return humanizeLaravelMessage(raw)
                return "Something went wrong."
            }
        }
    }

    /**
     * Malformed JSON or a field of an unexpected type throws inside runCatching, so the whole
     * result becomes null.
     */
    private fun parse(body: String): String? {
        return runCatching {
            val root = gson.fromJson(body, JsonObject::class.java) ?: return@runCatching null
            val errors = root.getAsJsonObject("errors")
            // These keys are checked first, in this order, e.g. "call" beats "callee_id" when both
            // are present.
            val preferredKeys = listOf(
                "call",
                "callee_id",
                "conversation_uuid",
                "room_mode",
                "message",
            )
            for (key in preferredKeys) {
                errors?.get(key)?.asJsonArray?.firstOrNull()?.asString?.takeIf { it.isNotBlank() }?.let {
                    return@runCatching it
                }
            }
            // If no preferred key matched, the first remaining entry is used; if its first string
            // is blank, lookup moves to soft_fail_hint and then the top-level message, not to
            // later entries.
            errors
                ?.entrySet()
                ?.firstOrNull { it.key != "code" && it.key != "delete_for_everyone_seconds" }
                ?.value
                ?.asJsonArray
                ?.firstOrNull()
                ?.asString
                ?.takeIf { it.isNotBlank() }
                ?: root.get("soft_fail_hint")?.asString?.takeIf { it.isNotBlank() }
                ?: root.get("message")?.asString?.takeIf { it.isNotBlank() }?.let(::humanizeLaravelMessage)
        }.getOrNull()
    }

    /**
     * The first rule that matches wins, and unmatched text comes back trimmed, e.g. " Route [x]
     * not found " gives the service-unavailable text.
     */
    fun humanizeLaravelMessage(raw: String): String {
        val trimmed = raw.trim()
        return when {
            trimmed.equals("Server Error", ignoreCase = true) ->
                "Server error. Pull to refresh or try again."
            trimmed.contains("coroutine scope left the composition", ignoreCase = true) ->
                "Still sending… Retry in a moment."
            trimmed.equals("The given data was invalid.", ignoreCase = true) ->
                "Please check your input."
            (trimmed.contains("could not be found", ignoreCase = true) ||
                (trimmed.contains("route", ignoreCase = true) && trimmed.contains("not found", ignoreCase = true))) ->
                "Service unavailable on server. Retry or Dismiss — not Dual GO."
            (trimmed.contains("method is not supported", ignoreCase = true) ||
                trimmed.contains("method not allowed", ignoreCase = true)) ->
                "Send hiccup — tap Retry (voice kept)."
            (trimmed.contains("not verified", ignoreCase = true) ||
                trimmed.contains("sslpeerunverified", ignoreCase = true) ||
                trimmed.contains("javax.net.ssl", ignoreCase = true) ||
                (trimmed.contains("hostname", ignoreCase = true) && trimmed.contains("cert", ignoreCase = true)) ||
                (trimmed.contains("certificate", ignoreCase = true) && trimmed.contains("registrar-servers", ignoreCase = true))) ->
                "Secure connection failed — turn off VPN or Private DNS, check Wi‑Fi, then Retry."
            else -> trimmed
        }
    }

    /**
     * Matches either SSL exception type, or a lowercased message containing one of the listed
     * fragments, at any depth of the cause chain; a null message never matches.
     */
    fun isTlsHostnameNoise(throwable: Throwable?): Boolean {
        if (throwable == null) return false
        if (throwable is SSLPeerUnverifiedException || throwable is SSLHandshakeException) return true
        var cur: Throwable? = throwable
        while (cur != null) {
            if (cur is SSLPeerUnverifiedException || cur is SSLHandshakeException) return true
            val msg = cur.message?.lowercase().orEmpty()
            if (msg.contains("not verified") ||
                (msg.contains("hostname") && msg.contains("verif")) ||
                msg.contains("certificat") ||
                msg.contains("sslhandshake") ||
                msg.contains("trust anchor") ||
                msg.contains("registrar-servers")
            ) {
                return true
            }
            cur = cur.cause
        }
        return false
    }
}
