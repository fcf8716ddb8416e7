/*
 * STAND-IN for the app's backend: the account PIN (POST auth/account-pin, DELETE auth/account-pin,
 * POST auth/verify-account-pin) and passkeys (POST auth/passkey), written from ChatRepository and
 * ui/features (AccountPinDialog, RequireAccountPinDialog, PasskeyRegisterDialog). The PIN and the
 * passkeys are kept in the user's `extra`; GET me (AccountEndpoints) hands `has_account_pin` and
 * `passkeys` to the Account settings screen.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

fun StandInServer.accountSecurityEndpoints() {
    route("POST", "auth/account-pin") { call ->
        val me = call.user()
        val pin = call.str("pin").orEmpty()
        if (!pin.matches(Regex("\\d{6}"))) throw HttpError(422, "The PIN must be 6 digits.")
        me.extra["account_pin"] = pin
        me.extra["has_account_pin"] = true
        mapOf("message" to "Account PIN set.")
    }

    route("DELETE", "auth/account-pin") { call ->
        val me = call.user()
        if (me.accountPin() == null) throw HttpError(422, "No account PIN is set.")
        if (call.str("pin") != me.accountPin()) throw HttpError(422, "The PIN is incorrect.")
        me.extra.remove("account_pin")
        me.extra["has_account_pin"] = false
        mapOf("message" to "Account PIN removed.")
    }

    route("POST", "auth/verify-account-pin") { call ->
        val me = call.user()
        val valid = me.accountPin() != null && call.str("pin") == me.accountPin()
        mapOf("valid" to valid, "message" to if (valid) "PIN verified." else "The PIN is incorrect.")
    }

    route("POST", "auth/passkey") { call ->
        val me = call.user()
        val label = call.str("label")
        me.passkeys() += linkedMapOf<String, Any?>(
            "id" to call.state.uuid(),
            "label" to label,
            "credential_id" to call.str("credential_id"),
            "created_at" to call.state.now(),
        )
        mapOf("message" to "Passkey registered.")
    }
}

/** The user's account PIN, null when none is set. */
fun StandInState.User.accountPin(): String? = extra["account_pin"] as String?

/** The user's registered passkeys, as GET me lists them. */
@Suppress("UNCHECKED_CAST")
fun StandInState.User.passkeys(): MutableList<Map<String, Any?>> =
    extra.getOrPut("passkeys") { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
