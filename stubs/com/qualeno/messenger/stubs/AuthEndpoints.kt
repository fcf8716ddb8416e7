/*
 * STAND-IN for the app's backend: the sign-in and registration endpoints (health and the auth/... paths) that
 * data/AuthRepository.kt calls, written from that repository, the request bodies and answer DTOs in
 * data/api and the sign-in screens in ui/auth. Codes that the real server would mail or text go to
 * StandInState's outbox (sendCode); each address keeps one live code per kind, which a verify spends.
 * Sign-in with a provider (Google, passkey assertion) is refused: the stand-in cannot check it.
 */
package com.qualeno.messenger.stubs

/** Live codes of the auth area, kept in StandInState.areaState["auth"]. */
internal class AuthArea {
    class LiveCode(val code: String, val purpose: String?, val sentAtMs: Long)

    /** (kind, address) to its newest unspent code; kind is "otp" (sign-in, registration) or "reset". */
    val codes = linkedMapOf<Pair<String, String>, LiveCode>()

    /** Sign-ins and new-device reports, newest last (event, channel, purpose, email, device_label, created_at). */
    val securityEvents = mutableListOf<MutableMap<String, Any?>>()
}

internal val StandInState.auth: AuthArea
    get() = areaState.getOrPut("auth") { AuthArea() } as AuthArea

private const val CODE_TTL_SECONDS = 600
private val EMAIL_RX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

private fun StandInState.userByEmail(email: String): StandInState.User? =
    users.firstOrNull { it.email.equals(email, ignoreCase = true) }

private fun StandInState.userByPhone(phone: String): StandInState.User? = users.firstOrNull { it.phone == phone }

private fun StandInServer.Call.email(required: Boolean = true): String? {
    val email = str("email")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
    if (email == null) {
        if (required) throw StandInServer.HttpError(422, "The email field is required.")
        return null
    }
    if (!EMAIL_RX.matches(email)) throw StandInServer.HttpError(422, "The email field must be a valid email address.")
    return email
}

private fun StandInServer.Call.phone(): String? = str("phone")?.trim()?.takeIf { it.isNotEmpty() }

/** Laravel's rules for a new password: required, at least 8 characters, confirmed. */
private fun StandInServer.Call.newPassword(): String {
    val password = str("password")
    if (password.isNullOrEmpty()) throw StandInServer.HttpError(422, "The password field is required.")
    if (password.length < 8) throw StandInServer.HttpError(422, "The password field must be at least 8 characters.")
    if (str("password_confirmation") != password) {
        throw StandInServer.HttpError(422, "The password field confirmation does not match.")
    }
    return password
}

/** Sends a fresh code to [address] (replacing any live one of that kind) and returns its expiry in seconds. */
private fun StandInState.issueCode(kind: String, address: String, purpose: String?): Int {
    val code = sendCode(address)
    auth.codes[kind to address] = AuthArea.LiveCode(code, purpose, System.currentTimeMillis())
    return CODE_TTL_SECONDS
}

/** Spends the live code of [kind] for [address] when [code] matches it and has not expired. */
private fun StandInState.spendCode(kind: String, address: String, code: String?): Boolean {
    val live = auth.codes[kind to address] ?: return false
    if (System.currentTimeMillis() - live.sentAtMs > CODE_TTL_SECONDS * 1000L) {
        auth.codes.remove(kind to address)
        return false
    }
    if (code == null || code.trim() != live.code) return false
    auth.codes.remove(kind to address)
    return true
}

private fun StandInState.recordSignIn(user: StandInState.User, channel: String, purpose: String?) {
    auth.securityEvents += linkedMapOf(
        "id" to nextId(), "user_id" to user.id, "event" to "login", "channel" to channel,
        "purpose" to purpose, "email" to user.email, "created_at" to now(),
    )
}

/** The answer of every sign-in (VerifyOtpResponse). */
private fun StandInState.signedIn(user: StandInState.User, isNew: Boolean, message: String): Map<String, Any?> =
    linkedMapOf(
        "message" to message,
        "token" to issueToken(user),
        "is_new" to isNew,
        "has_password" to (user.password != null),
        "user" to user.accountJson(),
    )

fun StandInServer.authEndpoints() {
    route("GET", "health") { call ->
        mapOf("ok" to true, "service" to "messenger", "version" to "stand-in", "time" to call.state.now())
    }

    // Email registration: the account waits unconfirmed until verify-otp spends the mailed code.
    route("POST", "auth/register") { call ->
        val state = call.state
        val email = call.email()!!
        val password = call.newPassword()
        val phone = call.phone()
        val name = call.str("name")?.trim()?.takeIf { it.isNotEmpty() }
        val existing = state.userByEmail(email)
        if (existing != null && existing.extra["email_verified_at"] != null) {
            throw StandInServer.HttpError(422, "The email has already been taken.")
        }
        if (phone != null && state.users.any { it !== existing && it.phone == phone && it.verified }) {
            throw StandInServer.HttpError(422, "The phone has already been taken.")
        }
        val user = existing ?: StandInState.User(state.nextId(), email, null, null, null).also { state.users += it }
        user.password = password
        if (phone != null) user.phone = phone
        if (name != null) user.name = name
        val expiresIn = state.issueCode("otp", email, "register")
        linkedMapOf(
            "message" to "We sent a verification code to $email.",
            "email" to email,
            "phone" to user.phone,
            "channel" to "email",
            "purpose" to "register",
            "expires_in" to expiresIn,
            "email_verified" to false,
        )
    }

    // Phone registration: the account waits unconfirmed until verify-otp spends the texted code.
    route("POST", "auth/register-phone") { call ->
        val state = call.state
        val phone = call.phone() ?: throw StandInServer.HttpError(422, "The phone field is required.")
        val name = call.str("name")?.trim()?.takeIf { it.isNotEmpty() }
        val existing = state.userByPhone(phone)
        if (existing != null && existing.extra["phone_verified_at"] != null) {
            throw StandInServer.HttpError(422, "The phone has already been taken.")
        }
        val user = existing ?: StandInState.User(state.nextId(), null, phone, null, null).also { state.users += it }
        if (name != null) user.name = name
        val expiresIn = state.issueCode("otp", phone, "register")
        linkedMapOf(
            "message" to "We sent a verification code to $phone.",
            "phone" to phone,
            "email" to user.email,
            "channel" to "sms",
            "purpose" to "register",
            "expires_in" to expiresIn,
        )
    }

    // A one-time code by mail (email) or SMS (phone); an address without an account gets one on verify.
    route("POST", "auth/request-otp") { call ->
        val state = call.state
        val email = call.email(required = false)
        val phone = call.phone()
        val address = email ?: phone ?: throw StandInServer.HttpError(422, "The email field is required.")
        val purpose = call.str("purpose") ?: "login"
        val expiresIn = state.issueCode("otp", address, purpose)
        linkedMapOf(
            "message" to "We sent a code to $address.",
            "email" to email,
            "phone" to if (email == null) phone else null,
            "channel" to if (email != null) "email" else "sms",
            "purpose" to purpose,
            "expires_in" to expiresIn,
        )
    }

    route("POST", "auth/verify-otp") { call ->
        val state = call.state
        val email = call.email(required = false)
        val phone = call.phone()
        val address = email ?: phone ?: throw StandInServer.HttpError(422, "The email field is required.")
        val code = call.str("code")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw StandInServer.HttpError(422, "The code field is required.")
        if (!state.spendCode("otp", address, code)) throw StandInServer.HttpError(422, "Invalid or expired code.")
        var isNew = false
        val user = (if (email != null) state.userByEmail(email) else state.userByPhone(phone!!))
            ?: StandInState.User(state.nextId(), email, if (email == null) phone else null, null, null)
                .also { state.users += it; isNew = true }
        val stamp = if (email != null) "email_verified_at" else "phone_verified_at"
        if (user.extra[stamp] == null) {
            if (!user.verified) isNew = true
            user.extra[stamp] = state.now()
        }
        user.verified = true
        state.recordSignIn(user, if (email != null) "email" else "sms", call.str("purpose"))
        state.signedIn(user, isNew, "Signed in.")
    }

    route("POST", "auth/login") { call ->
        val state = call.state
        val email = call.str("email")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw StandInServer.HttpError(422, "The email field is required.")
        val password = call.str("password")
        if (password.isNullOrEmpty()) throw StandInServer.HttpError(422, "The password field is required.")
        val user = state.userByEmail(email)
        if (user?.password == null || user.password != password) {
            throw StandInServer.HttpError(422, "These credentials do not match our records.")
        }
        if (user.extra["email_verified_at"] == null) {
            throw StandInServer.HttpError(403, "Confirm your email first: enter the code we sent to $email.")
        }
        state.recordSignIn(user, "password", "login")
        state.signedIn(user, false, "Signed in.")
    }

    route("POST", "auth/forgot-password") { call ->
        val state = call.state
        val email = call.email()!!
        state.userByEmail(email) ?: throw StandInServer.HttpError(422, "We can't find a user with that email address.")
        val expiresIn = state.issueCode("reset", email, "reset")
        linkedMapOf(
            "message" to "We have emailed your password reset code.",
            "email" to email,
            "channel" to "email",
            "purpose" to "reset",
            "expires_in" to expiresIn,
        )
    }

    route("POST", "auth/reset-password") { call ->
        val state = call.state
        val email = call.email()!!
        val code = call.str("code")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw StandInServer.HttpError(422, "The code field is required.")
        val password = call.newPassword()
        val user = state.userByEmail(email)
        if (user == null || !state.spendCode("reset", email, code)) {
            throw StandInServer.HttpError(422, "This password reset code is invalid or has expired.")
        }
        user.password = password
        // The mailed code proves the address.
        if (user.extra["email_verified_at"] == null) user.extra["email_verified_at"] = state.now()
        user.verified = true
        mapOf("message" to "Your password has been reset.")
    }

    route("POST", "auth/set-password") { call ->
        val user = call.user()
        user.password = call.newPassword()
        mapOf("user" to user.accountJson(), "message" to "Password saved.")
    }

    route("POST", "auth/logout") { call ->
        call.user()
        call.state.tokens.remove(call.token()!!)
        mapOf("message" to "Signed out.")
    }

    // Login alert: recorded for the user's security history; other live sessions are counted.
    route("POST", "auth/security-new-device") { call ->
        val state = call.state
        val user = call.user()
        val current = call.token()
        val exclude = call.str("exclude_token")
        val others = state.tokens.count { (t, id) -> id == user.id && t != current && t != exclude }
        state.auth.securityEvents += linkedMapOf(
            "id" to state.nextId(), "user_id" to user.id, "event" to "new_device", "channel" to "push",
            "email" to user.email, "device_label" to call.str("device_label"), "created_at" to state.now(),
        )
        mapOf("message" to "Login alert sent to $others other session(s).")
    }

    // Sign-in with a provider: refused, the stand-in cannot check a Google token or a passkey.
    route("POST", "auth/google") { throw StandInServer.HttpError(403, "Google sign-in is not available on this server.") }
    route("POST", "auth/passkey/assert/options") {
        throw StandInServer.HttpError(403, "Passkey sign-in is not available on this server.")
    }
    route("POST", "auth/passkey/assert") { throw StandInServer.HttpError(403, "Passkey sign-in is not available on this server.") }
}
