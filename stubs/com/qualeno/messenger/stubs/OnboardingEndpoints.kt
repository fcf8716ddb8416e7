/*
 * STAND-IN for the app's backend: what onboarding and the account's contact settings call beyond the
 * sign-in area, written from AuthRepository (requestChangePhone/confirmChangePhone, requestSecondaryEmail/
 * verifySecondaryEmailCode/removeSecondaryEmail), CommerceRepository.categoryTree, GeoLadderRepository.countries
 * and the screens that read them (ChangeNumberScreen, SecondaryEmailScreen, PrivacyOnboardingScreen,
 * CountryMarketChooserDialog). Codes go to StandInState's outbox; each user keeps one live code per kind,
 * which a verify with the right code spends. The market countries and the category catalogue are state that a
 * test or run fills in (OnboardingArea), as the real server's admin would.
 */
package com.qualeno.messenger.stubs

/** State of this area, kept in StandInState.areaState["onboarding"]. */
class OnboardingArea {
    /** A code sent to [address] for a change that waits for it. */
    class PendingChange(val address: String, val code: String)

    /** (kind, user id) to its live code; kind is "phone" or "secondary_email". */
    val pending = linkedMapOf<Pair<String, Long>, PendingChange>()

    /** Countries as GeoCountryDto reads them: code, name, label, sort_order, is_active_market, ... */
    val countries = mutableListOf<Map<String, Any?>>()

    /** The flat category catalogue as CategoryDto reads it: id, slug, name, parent_id (null for a root). */
    val categories = mutableListOf<Map<String, Any?>>()
}

val StandInState.onboarding: OnboardingArea
    get() = areaState.getOrPut("onboarding") { OnboardingArea() } as OnboardingArea

private const val CHANGE_CODE_TTL_SECONDS = 600
private val ADDRESS_RX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private const val SECONDARY_FIELDS_PREFIX = "secondary_email"

private fun StandInState.issueChangeCode(kind: String, user: StandInState.User, address: String) {
    onboarding.pending[kind to user.id] = OnboardingArea.PendingChange(address, sendCode(address))
}

/** Spends the live code of [kind] when it was sent to [address] and [code] matches; else 422. */
private fun StandInServer.Call.spendChangeCode(kind: String, user: StandInState.User, address: String) {
    val code = str("code")?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw StandInServer.HttpError(422, "The code field is required.")
    val live = state.onboarding.pending[kind to user.id]
    if (live == null || live.address != address || live.code != code) {
        throw StandInServer.HttpError(422, "Invalid or expired code.")
    }
    state.onboarding.pending.remove(kind to user.id)
}

fun StandInServer.onboardingEndpoints() {
    // Change number: a code texted to the new number, then the account moves to it.
    route("POST", "auth/change-phone/request") { call ->
        val user = call.user()
        val phone = call.str("phone")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw StandInServer.HttpError(422, "The phone field is required.")
        if (!phone.matches(Regex("^\\+[0-9]{7,15}$"))) {
            throw StandInServer.HttpError(422, "The phone field format is invalid.")
        }
        if (phone == user.phone) throw StandInServer.HttpError(422, "That is already your number.")
        if (call.state.users.any { it.id != user.id && it.phone == phone }) {
            throw StandInServer.HttpError(422, "The phone has already been taken.")
        }
        call.state.issueChangeCode("phone", user, phone)
        linkedMapOf(
            "message" to "We texted a code to $phone.",
            "phone" to phone,
            "current_phone" to user.phone,
            "channel" to "sms",
            "purpose" to "change_phone",
            "expires_in" to CHANGE_CODE_TTL_SECONDS,
        )
    }

    route("POST", "auth/change-phone/verify") { call ->
        val user = call.user()
        val phone = call.str("phone")?.trim().orEmpty()
        call.spendChangeCode("phone", user, phone)
        if (call.state.users.any { it.id != user.id && it.phone == phone }) {
            throw StandInServer.HttpError(422, "The phone has already been taken.")
        }
        val previous = user.phone
        user.phone = phone
        user.extra["phone_verified_at"] = call.state.now()
        linkedMapOf(
            "user" to user.accountJson(),
            "message" to "Your number was changed",
            "phone" to phone,
            "previous_phone" to previous,
            "action" to "changed",
        )
    }

    // Recovery (secondary) email: a code mailed to the address; the address counts once verified.
    route("POST", "auth/secondary-email/request") { call ->
        val user = call.user()
        val email = call.str("email")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
            ?: throw StandInServer.HttpError(422, "The email field is required.")
        if (!ADDRESS_RX.matches(email)) throw StandInServer.HttpError(422, "The email field must be a valid email address.")
        if (email.equals(user.email, ignoreCase = true)) {
            throw StandInServer.HttpError(422, "The recovery email must differ from your primary email.")
        }
        val current = user.extra["secondary_email"] as String?
        if (email == current) throw StandInServer.HttpError(422, "That address is already verified as your recovery email.")
        val taken = call.state.users.any {
            it.id != user.id && (it.email.equals(email, ignoreCase = true) || it.extra["secondary_email"] == email)
        }
        if (taken) throw StandInServer.HttpError(422, "This email is already linked to another account.")
        call.state.issueChangeCode("secondary_email", user, email)
        linkedMapOf(
            "message" to "We emailed a code to $email.",
            "email" to email,
            "channel" to "email",
            "purpose" to "secondary_email",
            "expires_in" to CHANGE_CODE_TTL_SECONDS,
            "action" to if (current == null) "add" else "change",
            "has_secondary_email" to (current != null),
            "current_secondary_email" to current,
            "cooldown" to 30,
        )
    }

    route("POST", "auth/secondary-email/verify") { call ->
        val user = call.user()
        val email = call.str("email")?.trim()?.lowercase().orEmpty()
        call.spendChangeCode("secondary_email", user, email)
        val action = if (user.extra["secondary_email"] == null) "added" else "changed"
        user.extra["secondary_email"] = email
        user.extra["secondary_email_verified_at"] = call.state.now()
        user.extra["secondary_email_status"] = "verified"
        user.extra["has_secondary_email"] = true
        linkedMapOf("user" to user.accountJson(), "message" to "Recovery email verified.", "action" to action)
    }

    route("DELETE", "auth/secondary-email") { call ->
        val user = call.user()
        if (user.extra["secondary_email"] == null) throw StandInServer.HttpError(422, "No recovery email is set.")
        user.extra.keys.removeAll { it.startsWith(SECONDARY_FIELDS_PREFIX) || it == "has_secondary_email" }
        user.extra["has_secondary_email"] = false
        user.extra["secondary_email_status"] = "none"
        call.state.onboarding.pending.remove("secondary_email" to user.id)
        linkedMapOf("user" to user.accountJson(), "message" to "Recovery email removed.", "action" to "removed")
    }

    // Market countries (GeoLadderRepository.countries): active markets only unless active_only is false.
    route("GET", "geo/countries") { call ->
        val activeOnly = call.query("active_only")?.let { it == "true" || it == "1" } ?: false
        val countries = call.state.onboarding.countries
            .filter { !activeOnly || it["is_active_market"] == true }
            .sortedWith(compareBy({ (it["sort_order"] as? Number)?.toInt() ?: Int.MAX_VALUE }, { it["name"] as String? }))
        mapOf("countries" to countries)
    }

    // The category catalogue: the flat list and the tree of roots with their children.
    route("GET", "categories") { call ->
        val flat = call.state.onboarding.categories
        val tree = flat.filter { it["parent_id"] == null }.map { root ->
            root + ("children" to flat.filter { it["parent_id"] != null && it["parent_id"] == root["id"] })
        }
        mapOf("categories" to flat, "tree" to tree)
    }
}
