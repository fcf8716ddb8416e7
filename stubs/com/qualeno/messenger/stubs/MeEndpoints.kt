/*
 * STAND-IN for the app's backend: the Me / account tab's own calls beside GET/PATCH me
 * (AccountEndpoints, which also saves edit profile / edit about and the profile visibility): deactivate
 * (POST auth/account/deactivate) and delete the account (DELETE auth/account), the referral code the
 * invite shares (GET referrals/code) and the seller's business (GET business/me), written from
 * AuthRepository.deactivateAccount/deleteAccount and CommerceRepository.referralCode/myBusiness.
 * Answers follow MessageResponse, ReferralCodeResponse and BusinessWrap. A deactivated user keeps the
 * account (`extra["deactivated"]`); a deleted one leaves StandInState.users; both lose every token.
 * A user's business lives in `extra["business"]` (none unless a test puts one there); the referral
 * code in `extra["referral_code"]`, made on first ask.
 */
package com.qualeno.messenger.stubs

fun StandInServer.meEndpoints() {
    route("POST", "auth/account/deactivate") { call ->
        val user = call.user()
        user.extra["deactivated"] = true
        call.state.tokens.entries.removeIf { it.value == user.id }
        mapOf("message" to "Account deactivated. Sign in again to reactivate.")
    }

    route("DELETE", "auth/account") { call ->
        val user = call.user()
        call.state.users.remove(user)
        call.state.tokens.entries.removeIf { it.value == user.id }
        mapOf("message" to "Account deleted.")
    }

    route("GET", "referrals/code") { call ->
        val user = call.user()
        val code = user.extra.getOrPut("referral_code") { "R" + user.id.toString().padStart(6, '0') } as String
        mapOf(
            "referral_code" to code,
            "share_text" to "Join me on the app with my code $code",
            "username" to user.username,
            "username_display" to user.username?.let { "@$it" },
            "needs_username" to (user.username == null),
        )
    }

    route("GET", "business/me") { call -> mapOf("business" to (call.user().extra["business"] ?: call.state.myShopJson(call.user()))) }
}
