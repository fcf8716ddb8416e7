/*
 * STAND-IN for the app's backend: the performance bonus (data/api/PerformanceBonusApi.kt, all under
 * performance-bonus/): the overview, the master agreement and its e-signature, units bought from the
 * wallet balance (402 when short), the allocations a sales cycle gives each active unit, the bonus
 * withdraw requests and unit refunds with their quote. Stripe is not rebuilt here: checkout/intent
 * answers an intent without a client secret (the app cannot complete it) and checkout/confirm refuses
 * it as unpaid. Allocations appear only through a test's own call to allocatePerformanceBonus.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Instant
import java.time.temporal.ChronoUnit

const val PB_AGREEMENT_VERSION = "2025.1"
const val PB_MIN_CONTRIBUTION_USD = 150.0
const val PB_PERIOD_DAYS = 365L
const val PB_EARLY_EXIT_PENALTY_PERCENT = 50.0
const val PB_ALLOCATION_PERCENT = 10.0
/** The wallet is kept in USD (BroadcastEndpoints' WALLET_CURRENCY), so a USD amount debits as much. */
const val PB_USD_TO_WALLET_RATE = 1.0

class PbSignature(val uuid: String, val version: String, val legalName: String, val signedAt: String)

class PbUnit(
    val uuid: String,
    val userId: Long,
    val contributionUsd: Double,
    val payMethod: String,
    var status: String,
    val periodStartsAt: Instant,
    val periodEndsAt: Instant,
) {
    fun periodCompleted(now: Instant = Instant.now()): Boolean = !now.isBefore(periodEndsAt)
}

class PbAllocation(
    val uuid: String,
    val userId: Long,
    val unitUuid: String,
    val contributionUsd: Double,
    val allocationUsd: Double,
    val cycleUuid: String,
    val cycleLabel: String,
    /** available, requested (in a withdraw request) or paid. */
    var payoutStatus: String,
)

class PbWithdrawal(val uuid: String, val userId: Long, val amountUsd: Double, var status: String, val allocationUuids: List<String>, val createdAt: String)

class PbRefund(
    val uuid: String,
    val userId: Long,
    val unitUuid: String,
    val kind: String,
    var status: String,
    val contributionUsd: Double,
    val penaltyUsd: Double,
    val refundUsd: Double,
    val createdAt: String,
)

class PbIntent(val id: String, val userId: Long, val contributionUsd: Double, var status: String)

class PerformanceBonusArea {
    val signatures = linkedMapOf<Long, PbSignature>()
    val units = mutableListOf<PbUnit>()
    val allocations = mutableListOf<PbAllocation>()
    val withdrawals = mutableListOf<PbWithdrawal>()
    val refunds = mutableListOf<PbRefund>()
    val intents = mutableListOf<PbIntent>()
    var projectClosed = false
}

fun StandInState.performanceBonus(): PerformanceBonusArea =
    synchronized(this) { areaState.getOrPut("performance-bonus") { PerformanceBonusArea() } as PerformanceBonusArea }

/**
 * A test's own run of a sales cycle: each active unit gets [PB_ALLOCATION_PERCENT] of its contribution
 * as an available allocation. Answers the allocations made.
 */
fun StandInState.allocatePerformanceBonus(label: String): List<PbAllocation> = synchronized(this) {
    val pb = performanceBonus()
    val cycle = uuid()
    pb.units.filter { it.status == "active" }.map { u ->
        PbAllocation(uuid(), u.userId, u.uuid, u.contributionUsd, u.contributionUsd * PB_ALLOCATION_PERCENT / 100.0, cycle, label, "available")
            .also { pb.allocations += it }
    }
}

private fun PerformanceBonusArea.unitsOf(user: User) = units.filter { it.userId == user.id }

private fun unitJson(u: PbUnit): Map<String, Any?> = mapOf(
    "uuid" to u.uuid,
    "contribution_usd" to u.contributionUsd,
    "currency" to "USD",
    "status" to u.status,
    "period_starts_at" to u.periodStartsAt.toString(),
    "period_ends_at" to u.periodEndsAt.toString(),
    "confirmed_at" to u.periodStartsAt.toString(),
)

private fun signatureJson(s: PbSignature?): Map<String, Any?>? = s?.let {
    mapOf("uuid" to it.uuid, "agreement_version" to it.version, "typed_legal_name" to it.legalName, "signed_at" to it.signedAt)
}

private fun PerformanceBonusArea.signed(user: User): Boolean = signatures[user.id]?.version == PB_AGREEMENT_VERSION

private fun PerformanceBonusArea.balanceJson(user: User): Map<String, Any?> {
    val mine = allocations.filter { it.userId == user.id }
    return mapOf(
        "available_usd" to mine.filter { it.payoutStatus == "available" }.sumOf { it.allocationUsd },
        "pending_request_usd" to withdrawals.filter { it.userId == user.id && it.status == "pending" }.sumOf { it.amountUsd },
        "paid_usd" to withdrawals.filter { it.userId == user.id && it.status == "paid" }.sumOf { it.amountUsd },
        "allocations" to mine.map {
            mapOf("uuid" to it.uuid, "allocation_usd" to it.allocationUsd, "cycle_label" to it.cycleLabel, "payout_status" to it.payoutStatus)
        },
    )
}

private fun settingsJson(closed: Boolean): Map<String, Any?> = mapOf(
    "min_contribution_usd" to PB_MIN_CONTRIBUTION_USD,
    "currency" to "USD",
    "period_days" to PB_PERIOD_DAYS,
    "early_exit_penalty_percent" to PB_EARLY_EXIT_PENALTY_PERCENT,
    "allocation_percent" to PB_ALLOCATION_PERCENT,
    "project_closed" to closed,
    "contribution_presets_usd" to listOf(150.0, 300.0, 500.0),
)

private fun StandInState.pbWalletJson(user: User, amountUsd: Double? = null): Map<String, Any?> {
    val balance = broadcastAccount(user.id).walletBalance
    return mapOf(
        "available_balance" to balance,
        "currency" to WALLET_CURRENCY,
        "usd_to_wallet_rate" to PB_USD_TO_WALLET_RATE,
        "can_pay_with_wallet" to (balance >= (amountUsd ?: PB_MIN_CONTRIBUTION_USD) * PB_USD_TO_WALLET_RATE),
    )
}

private fun PerformanceBonusArea.refundOf(unitUuid: String) = refunds.firstOrNull { it.unitUuid == unitUuid && it.status != "rejected" }

/** The quote of refunding [unitUuid] as [kind]: early exit pays back less the penalty; complete needs the period done. */
private fun StandInServer.Call.refundQuote(me: User): Map<String, Any?> {
    val pb = state.performanceBonus()
    val unitUuid = body.get("unit_uuid")?.takeUnless { it.isJsonNull }?.asString ?: throw HttpError(422, "The unit uuid field is required.")
    val kind = body.get("kind")?.takeUnless { it.isJsonNull }?.asString
    if (kind != "early" && kind != "complete") throw HttpError(422, "The selected kind is invalid.")
    val unit = pb.unitsOf(me).firstOrNull { it.uuid == unitUuid } ?: throw HttpError(404, "Unit not found.")
    val penaltyPercent = if (kind == "early") PB_EARLY_EXIT_PENALTY_PERCENT else 0.0
    val penalty = unit.contributionUsd * penaltyPercent / 100.0
    val block = when {
        pb.refundOf(unit.uuid) != null -> "A refund of this unit is already requested."
        unit.status != "active" -> "This unit is not active."
        kind == "complete" && !unit.periodCompleted() -> "The unit's period is not completed yet — choose early exit."
        else -> null
    }
    return mapOf(
        "kind" to kind,
        "contribution_usd" to unit.contributionUsd,
        "penalty_percent" to penaltyPercent,
        "penalty_usd" to penalty,
        "refund_usd" to unit.contributionUsd - penalty,
        "allowed" to (block == null),
        "block_reason" to block,
        "unit_uuid" to unit.uuid,
    )
}

private fun refundJson(r: PbRefund): Map<String, Any?> = mapOf(
    "uuid" to r.uuid, "kind" to r.kind, "status" to r.status, "contribution_usd" to r.contributionUsd,
    "penalty_usd" to r.penaltyUsd, "refund_usd" to r.refundUsd, "created_at" to r.createdAt,
)

private fun withdrawalJson(w: PbWithdrawal): Map<String, Any?> = mapOf(
    "uuid" to w.uuid, "amount_usd" to w.amountUsd, "status" to w.status,
    "allocation_count" to w.allocationUuids.size, "created_at" to w.createdAt,
)

fun StandInServer.performanceBonusEndpoints() {
    route("GET", "performance-bonus/overview") { call ->
        val me = call.user()
        val st = call.state
        val pb = st.performanceBonus()
        val sig = pb.signatures[me.id]
        mapOf(
            "product_name" to "Performance Bonus",
            "unit_name" to "Bonus unit",
            "can_contribute" to (pb.signed(me) && !pb.projectClosed),
            "agreement" to mapOf("version" to PB_AGREEMENT_VERSION, "has_valid_signature" to pb.signed(me), "signature" to signatureJson(sig)),
            "settings" to settingsJson(pb.projectClosed),
            "units" to pb.unitsOf(me).map(::unitJson),
            "withdraw_balance" to pb.balanceJson(me),
            "wallet" to st.pbWalletJson(me),
            "pay_methods" to listOf("wallet", "stripe"),
        )
    }
    route("GET", "performance-bonus/agreement") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        mapOf(
            "version" to PB_AGREEMENT_VERSION,
            "title" to "Performance Bonus Master Agreement",
            "body_markdown" to "# Performance Bonus\n**Units** are bought for one period of $PB_PERIOD_DAYS days.\n" +
                "Each sales cycle allocates $PB_ALLOCATION_PERCENT% of a unit's contribution as bonus.\n" +
                "> Early exit refunds the contribution less a $PB_EARLY_EXIT_PENALTY_PERCENT% penalty.",
            "has_valid_signature" to pb.signed(me),
            "min_contribution_usd" to PB_MIN_CONTRIBUTION_USD,
            "currency" to "USD",
            "project_closed" to pb.projectClosed,
            "signature" to signatureJson(pb.signatures[me.id]),
        )
    }
    route("POST", "performance-bonus/agreement/sign") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        val name = call.body.get("typed_legal_name")?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
        if (name.length < 2) throw HttpError(422, "Type your full legal name to sign.")
        if (call.body.get("agreed_checkbox")?.asBoolean != true) throw HttpError(422, "You must agree to the agreement.")
        if (pb.signed(me)) throw HttpError(409, "The agreement is already signed.")
        val sig = PbSignature(call.state.uuid(), PB_AGREEMENT_VERSION, name, call.state.now())
        pb.signatures[me.id] = sig
        mapOf("message" to "Agreement signed as $name.", "signature" to signatureJson(sig), "can_contribute" to !pb.projectClosed)
    }
    route("GET", "performance-bonus/allocations") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        val mine = pb.allocations.filter { it.userId == me.id }
        mapOf(
            "allocations" to mine.map {
                mapOf(
                    "uuid" to it.uuid, "contribution_usd" to it.contributionUsd, "allocation_usd" to it.allocationUsd,
                    "payout_status" to it.payoutStatus, "cycle" to mapOf("uuid" to it.cycleUuid, "label" to it.cycleLabel),
                )
            },
            "empty_hint" to if (mine.isEmpty()) {
                if (pb.unitsOf(me).isEmpty()) "No allocations — buy a unit first." else "No allocations yet — the next sales cycle allocates your units."
            } else null,
        )
    }
    route("POST", "performance-bonus/checkout/intent") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        if (!pb.signed(me)) throw HttpError(403, "Sign the agreement before paying.")
        val amount = call.body.get("contribution_usd")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
        if (amount < PB_MIN_CONTRIBUTION_USD) throw HttpError(422, "The minimum contribution is USD ${"%.2f".format(PB_MIN_CONTRIBUTION_USD)}.")
        val intent = PbIntent("pi_" + call.state.uuid().replace("-", "").take(24), me.id, amount, "requires_payment_method")
        pb.intents += intent
        // No card payment here: the intent carries no client secret, so the app cannot complete it.
        mapOf(
            "purpose" to "performance_bonus_unit",
            "title" to "Performance Bonus unit",
            "payment_intent_id" to intent.id,
            "amount" to amount,
            "currency" to "usd",
            "demo_mode" to false,
            "message" to "Stripe mobile not configured on server — pay from the wallet.",
        )
    }
    route("POST", "performance-bonus/checkout/confirm") { call ->
        val me = call.user()
        val id = call.body.get("payment_intent_id")?.takeUnless { it.isJsonNull }?.asString
        val intent = call.state.performanceBonus().intents.firstOrNull { it.id == id && it.userId == me.id }
            ?: throw HttpError(404, "Payment intent not found.")
        throw HttpError(402, "Payment ${intent.id} is not completed (${intent.status}).")
    }
    route("POST", "performance-bonus/contribute/wallet") { call ->
        val me = call.user()
        val st = call.state
        val pb = st.performanceBonus()
        if (!pb.signed(me)) throw HttpError(403, "Sign the agreement before paying.")
        if (pb.projectClosed) throw HttpError(422, "The project is closed.")
        val amount = call.body.get("contribution_usd")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
        if (amount < PB_MIN_CONTRIBUTION_USD) throw HttpError(422, "The minimum contribution is USD ${"%.2f".format(PB_MIN_CONTRIBUTION_USD)}.")
        val account = st.broadcastAccount(me.id)
        val debit = amount * PB_USD_TO_WALLET_RATE
        if (account.walletBalance < debit) {
            return@route StandInServer.json(
                402,
                mapOf(
                    "ok" to false,
                    "message" to "Insufficient wallet balance for this unit. Top up or pay with Stripe.",
                    "needs_stripe_topup" to true,
                    "topup_shortfall" to debit - account.walletBalance,
                    "wallet" to st.pbWalletJson(me, amount),
                ),
            )
        }
        account.walletBalance -= debit
        val now = Instant.now()
        val unit = PbUnit(st.uuid(), me.id, amount, "wallet", "active", now, now.plus(PB_PERIOD_DAYS, ChronoUnit.DAYS))
        pb.units += unit
        mapOf(
            "ok" to true,
            "message" to "Bonus unit of USD ${"%.2f".format(amount)} activated from your wallet.",
            "unit" to unitJson(unit),
            "wallet" to st.pbWalletJson(me),
        )
    }
    route("GET", "performance-bonus/withdrawals") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        mapOf(
            "balance" to pb.balanceJson(me),
            "withdrawals" to pb.withdrawals.filter { it.userId == me.id }.reversed().map(::withdrawalJson),
            "project_closed" to pb.projectClosed,
        )
    }
    route("POST", "performance-bonus/withdrawals") { call ->
        val me = call.user()
        val st = call.state
        val pb = st.performanceBonus()
        if (pb.withdrawals.any { it.userId == me.id && it.status == "pending" }) {
            throw HttpError(422, "A withdraw request is already pending.")
        }
        val open = pb.allocations.filter { it.userId == me.id && it.payoutStatus == "available" }
        val amount = open.sumOf { it.allocationUsd }
        if (amount < 0.01) throw HttpError(422, "Nothing to withdraw yet.")
        open.forEach { it.payoutStatus = "requested" }
        val w = PbWithdrawal(st.uuid(), me.id, amount, "pending", open.map { it.uuid }, st.now())
        pb.withdrawals += w
        mapOf("message" to "Withdraw request of USD ${"%.2f".format(amount)} sent.", "withdrawal" to withdrawalJson(w), "balance" to pb.balanceJson(me))
    }
    route("POST", "performance-bonus/refunds/quote") { call ->
        mapOf("quote" to call.refundQuote(call.user()))
    }
    route("GET", "performance-bonus/refunds") { call ->
        val me = call.user()
        val pb = call.state.performanceBonus()
        val now = Instant.now()
        mapOf(
            "refunds" to pb.refunds.filter { it.userId == me.id }.reversed().map(::refundJson),
            "eligible_units" to pb.unitsOf(me).filter { it.status == "active" && pb.refundOf(it.uuid) == null }.map { u ->
                mapOf(
                    "uuid" to u.uuid,
                    "contribution_usd" to u.contributionUsd,
                    "status" to u.status,
                    "period_completed" to u.periodCompleted(now),
                    // Whole months of the period gone by.
                    "milestone" to ChronoUnit.DAYS.between(u.periodStartsAt, now) / 30,
                    "kind" to u.payMethod,
                )
            },
            "project_closed" to pb.projectClosed,
            "early_exit_penalty_percent" to PB_EARLY_EXIT_PENALTY_PERCENT,
        )
    }
    route("POST", "performance-bonus/refunds") { call ->
        val me = call.user()
        val st = call.state
        val pb = st.performanceBonus()
        val q = call.refundQuote(me)
        if (q["allowed"] != true) throw HttpError(422, q["block_reason"] as String)
        val unit = pb.unitsOf(me).first { it.uuid == q["unit_uuid"] }
        val r = PbRefund(st.uuid(), me.id, unit.uuid, q["kind"] as String, "requested", unit.contributionUsd, q["penalty_usd"] as Double, q["refund_usd"] as Double, st.now())
        pb.refunds += r
        unit.status = "refund_requested"
        mapOf("message" to "Refund of USD ${"%.2f".format(r.refundUsd)} requested.", "refund" to refundJson(r))
    }
}
