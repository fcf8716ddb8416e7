/*
 * STAND-IN for the app's backend: the referral code a username invite link carries
 * (`…/u/<username>?ref=<code>`), applied by the signed-in user who opened it (POST referrals/apply),
 * written from CommerceRepository.applyReferral and UsernameInviteLink. Answers follow ApplyReferralResponse.
 * The code is the referrer's `extra["referral_code"]` (MeEndpoints makes it on first ask); the referral is
 * recorded beside the others (SellerToolsEndpoints' referrals, which GET referrals/mine lists). One's own
 * code, an unknown code or a second code is refused (422).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

fun StandInServer.deepLinkEndpoints() {
    route("POST", "referrals/apply") { call ->
        val me = call.user()
        val state = call.state
        val code = call.str("referral_code")?.trim().orEmpty()
        if (code.isEmpty()) throw HttpError(422, "The referral code field is required.")
        val referrer = state.users.firstOrNull { (it.extra["referral_code"] as? String).equals(code, ignoreCase = true) }
            ?: throw HttpError(422, "That referral code is not valid.")
        if (referrer.id == me.id) throw HttpError(422, "You cannot use your own referral code.")
        if (state.sellerTools().referrals.any { it.referredId == me.id }) throw HttpError(422, "You already used a referral code.")
        val r = state.addReferral(referrer, me)
        mapOf("message" to "Referral applied.", "referral" to referralJson(r, me))
    }
}
