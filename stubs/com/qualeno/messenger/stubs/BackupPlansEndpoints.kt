/*
 * STAND-IN for the app's backend: chat backup (GET backup, POST backup/export, PATCH backup/prefs,
 * POST backup/restore) and personal plans (GET plans, POST plans/subscribe, plans/confirm, plans/cancel,
 * plans/soft-wipe), written from ChatRepository.backup* / ui/settings/ChatBackupScreen*.kt and
 * MessengerApi.plans* / ui/settings/GeminiPlansScreen.kt, SubscribePlan.kt, WipeAction.kt.
 *
 * Backup: an export takes a snapshot of the account's chats (its conversations, their members and the
 * messages it can see, newest [MESSAGES_PER_CHAT] a chat) with a SHA-256 checksum; a stored export is one
 * cloud snapshot of the account. A restore puts the account back into the snapshot's conversations and
 * brings back its messages that were deleted or hidden for it since, and answers the counts.
 *
 * Plans: a catalog of personal and business plans; the free plan is switched to at once, a paid plan is a
 * billing flow: subscribe answers a Stripe checkout that the app cannot complete, and confirm refuses
 * (402) until the subscription is paid, which only a test's own call ([markPlanPaid]) does. Soft wipe
 * needs a plan with the soft-wipe entitlement and hides the account's messages for it only.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.google.gson.Gson
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant

fun StandInServer.backupPlansEndpoints() {
    route("GET", "backup") { call ->
        val me = call.user()
        call.state.backupStatus(me)
    }

    route("PATCH", "backup/prefs") { call ->
        val me = call.user()
        val prefs = call.state.backupPlans().prefs(me.id)
        val frequency = call.str("frequency")
        if (frequency != null) {
            if (frequency !in BACKUP_FREQUENCIES) throw HttpError(422, "Frequency must be off, daily or weekly.")
            prefs.frequency = frequency
        }
        call.body.get("include_videos")?.takeUnless { it.isJsonNull }?.let { prefs.includeVideos = it.asBoolean }
        call.state.backupStatus(me)
    }

    route("POST", "backup/export") { call ->
        val me = call.user()
        val area = call.state.backupPlans()
        val prefs = area.prefs(me.id)
        val includeVideos = call.body.get("include_videos")?.takeUnless { it.isJsonNull }?.asBoolean ?: prefs.includeVideos
        val perChat = call.body.get("messages_per_chat")?.takeUnless { it.isJsonNull }?.asInt ?: MESSAGES_PER_CHAT
        val store = call.body.get("store")?.takeUnless { it.isJsonNull }?.asBoolean ?: true
        val snapshot = call.state.snapshotOf(me, perChat, includeVideos)
        val json = gson.toJson(snapshot)
        val backup = CloudBackup(
            id = call.state.nextId(), uuid = call.state.uuid(), userId = me.id, exportedAt = call.state.now(),
            checksum = sha256(json), sizeBytes = json.toByteArray().size.toLong(), includeVideos = includeVideos,
            snapshot = snapshot,
        )
        if (store) area.backups += backup
        val status = call.state.backupStatus(me)
        status + mapOf(
            "message" to if (store) "Backup saved to QualeNo cloud." else "Snapshot exported.",
            "backup" to mapOf(
                "id" to backup.id, "uuid" to backup.uuid, "last_backup_at" to backup.exportedAt,
                "size_bytes" to backup.sizeBytes, "checksum" to backup.checksum,
            ).takeIf { store },
            "snapshot" to snapshot,
        )
    }

    route("POST", "backup/restore") { call ->
        val me = call.user()
        val state = call.state
        val own = state.backupPlans().backups.filter { it.userId == me.id }
        val id = call.body.get("backup_id")?.takeUnless { it.isJsonNull }?.asLong
        val uuid = call.str("backup_uuid")
        val backup = when {
            id != null -> own.firstOrNull { it.id == id }
            uuid != null -> own.firstOrNull { it.uuid == uuid }
            else -> own.maxByOrNull { it.id }
        } ?: throw HttpError(404, "No QualeNo cloud backup found for this account.")
        val checksumOk = sha256(gson.toJson(backup.snapshot)) == backup.checksum
        if (!checksumOk) throw HttpError(422, "Backup checksum mismatch: the snapshot is corrupt.")

        var conversations = 0
        var upserted = 0
        var skippedExisting = 0
        var skippedMissing = 0
        for (c in backup.snapshot.conversations) {
            val conv = state.conversations.firstOrNull { it.uuid == c.uuid }
            if (conv == null) {
                skippedMissing++
                continue
            }
            if (me.id !in conv.memberIds) conv.memberIds += me.id
            conversations++
            for (m in c.messages) {
                val existing = state.messages.firstOrNull { it.uuid == m.uuid }
                when {
                    existing == null -> {
                        state.messages += StandInState.Message(m.id, m.uuid, c.uuid, m.senderId, m.type, m.body, m.createdAt)
                        upserted++
                    }
                    me.id in state.hiddenFor(existing) -> {
                        state.hiddenFor(existing).remove(me.id)
                        upserted++
                    }
                    else -> skippedExisting++
                }
            }
        }
        val expectedMessages = backup.snapshot.conversations.sumOf { it.messages.size }
        state.backupStatus(me) + mapOf(
            "message" to "Backup restored.",
            "backup" to backup.listItem(),
            "restore" to mapOf(
                "conversations" to conversations,
                "messages" to expectedMessages,
                "media" to 0,
                "messages_upserted" to upserted,
            ),
            "verify" to mapOf(
                "checksum_ok" to checksumOk,
                "checksum" to backup.checksum,
                "backup_id" to backup.id,
                "backup_uuid" to backup.uuid,
                "exported_at" to backup.exportedAt,
                "include_videos" to backup.includeVideos,
                "expected_conversations" to backup.snapshot.conversations.size,
                "expected_messages" to expectedMessages,
                "restored_conversations" to conversations,
                "restored_messages" to upserted,
                "messages_upserted" to upserted,
                "messages_skipped_existing" to skippedExisting,
                "conversations_skipped_missing" to skippedMissing,
                "restored_media" to 0,
            ),
        )
    }

    route("GET", "plans") { call ->
        val me = call.user()
        val area = call.state.backupPlans()
        mapOf(
            "plans" to area.catalog.map { it.dto() },
            "current" to area.currentOf(me.id),
            "honesty" to "Paid plans go through Stripe Checkout; nothing is charged here.",
            "stripe_live" to true,
            "payments_sandbox" to false,
        )
    }

    route("POST", "plans/subscribe") { call ->
        val me = call.user()
        val area = call.state.backupPlans()
        val slug = call.str("plan_slug")?.trim().orEmpty()
        val plan = area.catalog.firstOrNull { it.slug == slug } ?: throw HttpError(422, "Unknown plan.")
        if (plan.priceAed <= 0.0) {
            area.currentPlan[me.id] = plan.slug
            return@route mapOf(
                "mode" to "free",
                "message" to "Switched to ${plan.name}.",
                "plan_slug" to plan.slug,
                "plan" to plan.dto(),
                "current" to area.currentOf(me.id),
            )
        }
        // The session id is built here from a fresh uuid rather than returned by Stripe's API, so
        // Stripe has no checkout session under it and the checkout_url below leads to no payable
        // page. Real Stripe Checkout sessions are created by Stripe, which issues their ids.
        val sub = PlanSubscription(call.state.nextId(), me.id, plan.slug, "cs_test_" + call.state.uuid().replace("-", ""))
        area.subscriptions += sub
        mapOf(
            "mode" to "stripe",
            "message" to "Complete Stripe Checkout, then tap Confirm paid",
            "subscription_id" to sub.id,
            "plan_slug" to plan.slug,
            "checkout_url" to "https://checkout.stripe.com/c/pay/${sub.sessionId}",
            "checkout_session_id" to sub.sessionId,
            "amount_aed" to plan.priceAed,
            "stripe_live" to true,
        )
    }

    route("POST", "plans/confirm") { call ->
        val me = call.user()
        val area = call.state.backupPlans()
        val id = call.body.get("subscription_id")?.takeUnless { it.isJsonNull }?.asLong
        val sub = area.subscriptions.firstOrNull { it.id == id && it.userId == me.id }
            ?: throw HttpError(404, "Subscription not found.")
        val session = call.str("checkout_session_id")
        if (session != null && session != sub.sessionId) throw HttpError(422, "Checkout session does not match.")
        if (!sub.paid) throw HttpError(402, "Payment not completed. Finish Stripe Checkout first.")
        sub.active = true
        area.subscriptions.filter { it.userId == me.id && it !== sub }.forEach { it.active = false }
        area.currentPlan[me.id] = sub.planSlug
        val plan = area.catalog.first { it.slug == sub.planSlug }
        mapOf("message" to "Activated ${plan.name}", "current" to area.currentOf(me.id))
    }

    route("POST", "plans/cancel") { call ->
        val me = call.user()
        val area = call.state.backupPlans()
        area.subscriptions.filter { it.userId == me.id }.forEach { it.active = false }
        area.currentPlan[me.id] = "free"
        mapOf("message" to "Back to Free", "current" to area.currentOf(me.id))
    }

    route("POST", "plans/soft-wipe") { call ->
        val me = call.user()
        val state = call.state
        val area = state.backupPlans()
        val plan = area.planOf(me.id)
        if (!plan.softWipe) throw HttpError(403, "Soft wipe needs a Shield plan.")
        val convs = state.conversations.filter { me.id in it.memberIds }.map { it.uuid }.toSet()
        var chats = 0
        for (uuid in convs) {
            val visible = state.messages.filter { it.conversationUuid == uuid && me.id !in state.hiddenFor(it) }
            if (visible.isNotEmpty()) chats++
            visible.forEach { state.hiddenFor(it) += me.id }
        }
        mapOf(
            "message" to "Soft wipe done ($chats chats)",
            "chats_cleared_for_me" to chats,
            "forensic_retain" to true,
            "client_should_wipe_local" to true,
        )
    }
}

/** Marks the checkout of [subscriptionId] paid, as Stripe's webhook would: for a test's own call only. */
fun StandInState.markPlanPaid(subscriptionId: Long) = synchronized(this) {
    backupPlans().subscriptions.first { it.id == subscriptionId }.paid = true
}

private const val MESSAGES_PER_CHAT = 100
private val BACKUP_FREQUENCIES = setOf("off", "daily", "weekly")
private val gson = Gson()

private fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

class SnapshotMessage(val id: Long, val uuid: String, val senderId: Long, val type: String, val body: String?, val createdAt: String)
class SnapshotConversation(val uuid: String, val type: String, val title: String?, val members: List<Long>, val messages: List<SnapshotMessage>)
class Snapshot(val version: Int, val userId: Long, val conversations: List<SnapshotConversation>)

class CloudBackup(
    val id: Long, val uuid: String, val userId: Long, val exportedAt: String, val checksum: String,
    val sizeBytes: Long, val includeVideos: Boolean, val snapshot: Snapshot,
) {
    fun listItem() = mapOf(
        "id" to id, "uuid" to uuid, "size_bytes" to sizeBytes, "checksum" to checksum,
        "created_at" to exportedAt, "updated_at" to exportedAt, "exported_at" to exportedAt,
        "include_videos" to includeVideos, "conversations" to snapshot.conversations.size,
        "messages" to snapshot.conversations.sumOf { it.messages.size }, "version" to snapshot.version,
        "provider" to "qualeno_cloud",
    )
}

class BackupPrefs(var frequency: String = "off", var includeVideos: Boolean = false)

class PlanOffer(
    val slug: String, val name: String, val section: String, val priceAed: Double, val tagline: String,
    val features: List<String>, val secureFlag: Boolean = false, val softWipe: Boolean = false,
    val cameraBlur: Boolean = false, val dpFrame: String = "none", val badge: String? = null,
) {
    fun dto() = mapOf(
        "slug" to slug, "name" to name, "section" to section, "price_aed" to priceAed, "currency" to "AED",
        "interval" to "month", "tagline" to tagline, "features" to features, "stripe_ready" to (priceAed > 0.0),
    )
}

class PlanSubscription(val id: Long, val userId: Long, val planSlug: String, val sessionId: String) {
    var paid = false
    var active = false
}

class BackupPlans {
    val backups = mutableListOf<CloudBackup>()
    private val prefsByUser = linkedMapOf<Long, BackupPrefs>()
    fun prefs(userId: Long) = prefsByUser.getOrPut(userId) { BackupPrefs() }

    val catalog = listOf(
        PlanOffer("free", "Free", "personal", 0.0, "Chats, calls and status", listOf("Unlimited chats", "Voice and video calls")),
        PlanOffer("vip", "VIP", "personal", 19.0, "Full-HD calls and a gold frame", listOf("Full-HD video calls", "Gold DP frame"), dpFrame = "gold", badge = "vip"),
        PlanOffer(
            "shield", "Shield", "personal", 29.0, "Privacy tools", listOf("Screenshot block", "Camera view-once", "Soft wipe"),
            secureFlag = true, softWipe = true, cameraBlur = true, badge = "shield",
        ),
        PlanOffer("biz_growth", "Biz Growth", "business", 99.0, "Ads and broadcast allotments", listOf("2,000 broadcasts a month", "Ads manager")),
    )
    val subscriptions = mutableListOf<PlanSubscription>()
    val currentPlan = linkedMapOf<Long, String>()

    fun planOf(userId: Long): PlanOffer = catalog.first { it.slug == (currentPlan[userId] ?: "free") }

    fun currentOf(userId: Long): Map<String, Any?> {
        val plan = planOf(userId)
        return mapOf(
            "plan_slug" to plan.slug, "section" to plan.section, "name" to plan.name,
            "status" to "active", "rail" to if (plan.priceAed > 0.0) "stripe" else "free",
            "entitlements" to mapOf(
                "badge" to plan.badge,
                "dp_frame" to plan.dpFrame,
                "privacy" to mapOf(
                    "secure_flag" to plan.secureFlag, "no_media_download" to false, "camera_blur" to plan.cameraBlur,
                    "soft_wipe" to plan.softWipe, "one_click_dm" to false, "auto_delete" to false,
                ),
            ),
        )
    }
}

fun StandInState.backupPlans(): BackupPlans = areaState.getOrPut("backupPlans") { BackupPlans() } as BackupPlans

/** The account's chats as a snapshot: its conversations, members and the messages it sees (videos only when asked). */
private fun StandInState.snapshotOf(me: StandInState.User, perChat: Int, includeVideos: Boolean): Snapshot = Snapshot(
    version = 1,
    userId = me.id,
    conversations = conversations.filter { me.id in it.memberIds }.map { c ->
        val msgs = messages
            .filter { it.conversationUuid == c.uuid && me.id !in hiddenFor(it) && (includeVideos || it.type != "video") }
            .sortedBy { it.id }
            .takeLast(perChat)
            .map { SnapshotMessage(it.id, it.uuid, it.senderId, it.type, it.body, it.createdAt) }
        SnapshotConversation(c.uuid, c.type, c.title, c.memberIds.toList(), msgs)
    },
)

/** GET backup's answer for [me]: its cloud snapshots (newest first), prefs and whether a scheduled backup is due. */
private fun StandInState.backupStatus(me: StandInState.User): Map<String, Any?> {
    val area = backupPlans()
    val prefs = area.prefs(me.id)
    val own = area.backups.filter { it.userId == me.id }.sortedByDescending { it.id }
    val last = own.firstOrNull()
    val period = when (prefs.frequency) {
        "daily" -> Duration.ofDays(1)
        "weekly" -> Duration.ofDays(7)
        else -> null
    }
    val due = period != null && (last == null || Instant.parse(last.exportedAt).plus(period).isBefore(Instant.now()))
    return mapOf(
        "has_backup" to (last != null),
        "last_backup_at" to last?.exportedAt,
        "size_bytes" to last?.sizeBytes,
        "backup_count" to own.size,
        "can_restore" to (last != null),
        "frequency" to prefs.frequency,
        "include_videos" to prefs.includeVideos,
        "provider" to "qualeno_cloud",
        "encryption" to "sha256-checksum",
        "google_drive_available" to false,
        "due" to due,
        "current_backup" to last?.listItem(),
        "backups" to own.map { it.listItem() },
    )
}
