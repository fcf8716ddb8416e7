/*
 * STAND-IN for the app's backend: the activity hub and the lead-verify tool (tools),
 * written from MessengerApi.activityHub* / ui/tools/ActivityHubScreen.kt, ActivityHubRestoreTrashAction.kt
 * and MessengerApi.leadVerify* / ui/tools/LeadVerifyScreen.kt.
 *
 * Activity hub: GET activity-hub/status (no hub plan can be bought here: has_access false, the limits the
 * stand-in keeps), GET activity-hub/plans (the hub's plans in the stand-in's state), GET
 * activity-hub/timeline (the caller's entries not in the trash, newest first, `limit`), GET
 * activity-hub/trash (the caller's trashed entries with their purge date, [TRASH_DAYS] after trashing),
 * POST activity-hub/trash/{id}/restore (the entry leaves the trash and is back on the timeline; 404 when
 * it is not in the caller's trash). Tests seed entries with [addActivityHubEntry] and trash them with
 * [trashActivityHubEntry].
 *
 * Lead verify: GET lead-verify/plans (the plans tests add with [addLeadVerifyPlan]), GET lead-verify/status
 * (badges from the account: phone, the shop's KYC, the paid seal of an active membership), POST
 * lead-verify/checkout (a billing flow: provider `stripe` answers a Stripe Checkout URL the app cannot
 * complete; provider `sandbox` answers a demo checkout to confirm with its token; an open checkout of the
 * same plan and provider is answered again), POST lead-verify/checkout/confirm (402 until the checkout is
 * paid, which only a test's own call, [markLeadVerifyPaid], does; then the membership is active),
 * POST lead-verify/cancel (ends the membership; 422 without one).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Duration
import java.time.Instant

private const val TRASH_DAYS = 30
private const val HISTORY_DAYS = 90
private const val MEMBERSHIP_DAYS = 30L

class ActivityHub {
    /** A timeline entry of [userId]; in the trash while [trashedAt] is set. */
    class Entry(val id: Long, val userId: Long, val title: String, val type: String, val at: String) {
        var trashedAt: String? = null
    }

    val entries = mutableListOf<Entry>()
    /** The hub's plans, as ActivityHubPlanDto reads them. */
    val plans = mutableListOf<Map<String, Any?>>()
}

class LeadVerify {
    class Plan(val slug: String, val name: String, val tier: String, val priceUsd: Double, val description: String) {
        fun dto() = mapOf("slug" to slug, "name" to name, "tier" to tier, "price_usd" to priceUsd, "description" to description)
    }

    class Checkout(val paymentId: Long, val userId: Long, val planSlug: String, val provider: String, val confirmToken: String) {
        var paid = false
        var confirmed = false
    }

    class Membership(val planSlug: String, val periodEnd: String)

    val plans = mutableListOf<Plan>()
    val checkouts = mutableListOf<Checkout>()
    val memberships = linkedMapOf<Long, Membership>()
}

fun StandInState.activityHub(): ActivityHub = areaState.getOrPut("activity_hub") { ActivityHub() } as ActivityHub

fun StandInState.leadVerify(): LeadVerify = areaState.getOrPut("lead_verify") { LeadVerify() } as LeadVerify

/** An entry on [user]'s activity timeline. */
fun StandInState.addActivityHubEntry(user: User, title: String, type: String): ActivityHub.Entry = synchronized(this) {
    ActivityHub.Entry(nextId(), user.id, title, type, now()).also { activityHub().entries += it }
}

/** [entry] moved to its owner's trash. */
fun StandInState.trashActivityHubEntry(entry: ActivityHub.Entry) = synchronized(this) { entry.trashedAt = now() }

/** A lead-verify plan on offer. */
fun StandInState.addLeadVerifyPlan(slug: String, name: String, tier: String, priceUsd: Double, description: String): LeadVerify.Plan =
    synchronized(this) { LeadVerify.Plan(slug, name, tier, priceUsd, description).also { leadVerify().plans += it } }

/** The test's own payment of [user]'s open checkout of [planSlug] (the newest one not yet confirmed). */
fun StandInState.markLeadVerifyPaid(user: User, planSlug: String): LeadVerify.Checkout = synchronized(this) {
    leadVerify().checkouts.last { it.userId == user.id && it.planSlug == planSlug && !it.confirmed }.also { it.paid = true }
}

private fun StandInState.leadVerifyStatus(me: User): Map<String, Any?> {
    val area = leadVerify()
    val membership = area.memberships[me.id]
    val plan = membership?.let { m -> area.plans.firstOrNull { it.slug == m.planSlug } }
    val kyc = commerce().businessOf(me.id)?.fields?.get("kyc_status")
    return mapOf(
        "badges" to mapOf(
            "phone_verified" to mapOf("active" to !me.phone.isNullOrBlank()),
            "id_verified" to mapOf("active" to false),
            "business_verified" to mapOf("active" to (kyc == "verified")),
            "paid_seal" to mapOf("active" to (membership != null), "tier" to plan?.tier),
        ),
        "has_membership" to (membership != null),
        "subscription" to membership?.let { m ->
            mapOf("tier" to plan?.tier, "plan_name" to plan?.name, "current_period_end" to m.periodEnd)
        },
        "plan" to plan?.dto(),
    )
}

fun StandInServer.activityHubLeadVerifyEndpoints() {
    route("GET", "activity-hub/status") { call ->
        call.user()
        mapOf(
            "has_access" to false,
            "plan" to null,
            "limits" to mapOf("history_days" to HISTORY_DAYS, "trash_days" to TRASH_DAYS),
        )
    }

    route("GET", "activity-hub/plans") { call ->
        call.user()
        mapOf("plans" to call.state.activityHub().plans)
    }

    route("GET", "activity-hub/timeline") { call ->
        val me = call.user()
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100
        val mine = call.state.activityHub().entries.filter { it.userId == me.id && it.trashedAt == null }
        mapOf("items" to mine.sortedByDescending { it.id }.take(limit).map {
            mapOf("id" to it.id.toString(), "title" to it.title, "type" to it.type, "at" to it.at)
        })
    }

    route("GET", "activity-hub/trash") { call ->
        val me = call.user()
        val trashed = call.state.activityHub().entries.filter { it.userId == me.id && it.trashedAt != null }
        mapOf("items" to trashed.sortedWith(compareByDescending<ActivityHub.Entry> { it.trashedAt }.thenByDescending { it.id }).map {
            val purgeAt = Instant.parse(it.trashedAt).plus(Duration.ofDays(TRASH_DAYS.toLong())).toString()
            mapOf("id" to it.id, "title" to it.title, "item_type" to it.type, "purge_at" to purgeAt)
        })
    }

    route("POST", "activity-hub/trash/{id}/restore") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull()
        val entry = call.state.activityHub().entries.firstOrNull { it.id == id && it.userId == me.id && it.trashedAt != null }
            ?: throw HttpError(404, "Trash item not found.")
        entry.trashedAt = null
        mapOf("message" to "Restored ${entry.title}")
    }

    route("GET", "lead-verify/plans") { call ->
        call.user()
        mapOf("plans" to call.state.leadVerify().plans.map { it.dto() })
    }

    route("GET", "lead-verify/status") { call -> call.state.leadVerifyStatus(call.user()) }

    route("POST", "lead-verify/checkout") { call ->
        val me = call.user()
        val state = call.state
        val area = state.leadVerify()
        val plan = area.plans.firstOrNull { it.slug == call.str("plan_slug") } ?: throw HttpError(422, "Unknown plan.")
        val provider = call.str("provider") ?: "stripe"
        if (provider != "stripe" && provider != "sandbox") throw HttpError(422, "Unknown provider.")
        val checkout = area.checkouts.lastOrNull {
            it.userId == me.id && it.planSlug == plan.slug && it.provider == provider && !it.confirmed
        } ?: LeadVerify.Checkout(state.nextId(), me.id, plan.slug, provider, state.uuid()).also { area.checkouts += it }
        if (provider == "stripe") {
            mapOf(
                "message" to "Complete Stripe Checkout for ${plan.name}",
                "checkout_url" to "https://checkout.stripe.com/c/pay/cs_test_" + checkout.confirmToken.replace("-", ""),
                "requires_confirmation" to false,
                "payment" to mapOf("id" to checkout.paymentId),
            )
        } else {
            mapOf(
                "message" to "Sandbox checkout for ${plan.name}",
                "requires_confirmation" to true,
                "demo_mode" to true,
                "confirm_token" to checkout.confirmToken,
                "payment" to mapOf("id" to checkout.paymentId),
            )
        }
    }

    route("POST", "lead-verify/checkout/confirm") { call ->
        val me = call.user()
        val state = call.state
        val area = state.leadVerify()
        val id = call.body.get("payment_id")?.takeUnless { it.isJsonNull }?.asLong
        val checkout = area.checkouts.firstOrNull { it.paymentId == id && it.userId == me.id } ?: throw HttpError(404, "Checkout not found.")
        if (call.str("confirm_token") != checkout.confirmToken) throw HttpError(422, "Confirm token does not match.")
        if (!checkout.paid) throw HttpError(402, "Payment not completed.")
        checkout.confirmed = true
        area.memberships[me.id] = LeadVerify.Membership(checkout.planSlug, Instant.now().plus(Duration.ofDays(MEMBERSHIP_DAYS)).toString())
        state.leadVerifyStatus(me) + ("message" to "LeadVerify active")
    }

    route("POST", "lead-verify/cancel") { call ->
        val me = call.user()
        val state = call.state
        state.leadVerify().memberships.remove(me.id) ?: throw HttpError(422, "No membership to cancel.")
        state.leadVerifyStatus(me) + ("message" to "Membership canceled")
    }
}
