package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

/**
 * Stands in for the blocked-contacts list of the privacy settings: GET blocks
 * (BlocksResponse: `items` of {user, blocked_at} and `blocked` users), POST blocks (BlockBody: a
 * user id, or a direct conversation whose other member is blocked; BlockWrap) and DELETE
 * blocks/{userId} (UnblockResponse: `deleted`), and POST reports (ReportBody: a reason about a user
 * or a chat, blocking the reported user when `also_block` is set; ReportWrap), which a chat's
 * "Report chat" sends. The privacy fields themselves (GET/PATCH
 * me/privacy, me/status-privacy*, social/prefs) are served by AccountEndpoints, StatusEndpoints
 * and ChatSettingsEndpoints. Only the list (and the reports) is kept: the other stand-in areas
 * refuse nothing for a block.
 */
class PrivacyBlocks {
    /** One block: who blocked whom, and when. */
    class Block(val blockerId: Long, val blockedId: Long, val blockedAt: String)

    val blocks = mutableListOf<Block>()

    /** One report: who reported whom (or which chat), why, and when. */
    class Report(val id: Long, val reporterId: Long, val reportedId: Long?, val conversationUuid: String?, val reason: String, val createdAt: String)

    val reports = mutableListOf<Report>()
}

fun StandInState.privacyBlocks(): PrivacyBlocks = areaState.getOrPut("privacy_blocks") { PrivacyBlocks() } as PrivacyBlocks

/** Records that [blocker] blocked [blocked] (once); what POST blocks does, for a test's own setup. */
fun StandInState.blockUser(blocker: StandInState.User, blocked: StandInState.User): PrivacyBlocks.Block =
    synchronized(this) {
        val area = privacyBlocks()
        area.blocks.firstOrNull { it.blockerId == blocker.id && it.blockedId == blocked.id }
            ?: PrivacyBlocks.Block(blocker.id, blocked.id, now()).also { area.blocks += it }
    }

/** The users [user] has blocked, newest first. */
fun StandInState.blockedBy(user: StandInState.User): List<PrivacyBlocks.Block> =
    synchronized(this) { privacyBlocks().blocks.filter { it.blockerId == user.id }.sortedByDescending { it.blockedAt } }

fun StandInServer.privacySettingsEndpoints() {
    route("GET", "blocks") { call ->
        val me = call.user()
        val rows = call.state.blockedBy(me).mapNotNull { b -> call.state.userById(b.blockedId)?.let { it to b } }
        mapOf(
            "items" to rows.map { (u, b) -> mapOf("user" to userJson(u), "blocked_at" to b.blockedAt) },
            "blocked" to rows.map { (u, _) -> userJson(u) },
        )
    }

    route("POST", "blocks") { call ->
        val me = call.user()
        val state = call.state
        val userId = call.body.get("user_id")?.takeUnless { it.isJsonNull }?.asLong
        val convUuid = call.str("conversation_uuid")?.takeIf { it.isNotBlank() }
        val target = when {
            userId != null -> state.userById(userId) ?: throw HttpError(404, "User not found.")
            convUuid != null -> {
                val conv = state.conversations.firstOrNull { it.uuid == convUuid && me.id in it.memberIds }
                    ?: throw HttpError(404, "Conversation not found.")
                if (conv.type != "direct") throw HttpError(422, "Only a direct chat's peer can be blocked.")
                conv.memberIds.firstOrNull { it != me.id }?.let(state::userById)
                    ?: throw HttpError(422, "This chat has no one else to block.")
            }
            else -> throw HttpError(422, "The user id or conversation uuid field is required.")
        }
        if (target.id == me.id) throw HttpError(422, "You cannot block yourself.")
        state.blockUser(me, target)
        mapOf("message" to "${target.name ?: "User"} blocked.", "user" to userJson(target))
    }

    route("POST", "reports") { call ->
        val me = call.user()
        val state = call.state
        val reason = call.str("reason")?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "The reason field is required.")
        val conv = call.str("conversation_uuid")?.takeIf { it.isNotBlank() }?.let { state.memberConversation(it, me) }
        // The reported user is the one named, else the other member of a direct chat.
        val reportedId = call.body.get("reported_user_id")?.takeUnless { it.isJsonNull }?.asLong
            ?: conv?.takeIf { it.type == "direct" }?.memberIds?.firstOrNull { it != me.id }
        val reported = reportedId?.let { state.userById(it) ?: throw HttpError(404, "User not found.") }
        val report = PrivacyBlocks.Report(state.nextId(), me.id, reported?.id, conv?.uuid, reason, state.now())
        state.privacyBlocks().reports += report
        val blocked = call.body.get("also_block")?.takeUnless { it.isJsonNull }?.asBoolean == true &&
            reported != null && reported.id != me.id
        if (blocked) state.blockUser(me, reported!!)
        mapOf(
            "message" to if (blocked) "Report sent and ${reported!!.name ?: "user"} blocked." else "Report sent.",
            "report" to mapOf("id" to report.id, "reason" to reason, "status" to "open", "created_at" to report.createdAt),
            "blocked" to blocked,
            "also_block_applied" to blocked,
        )
    }

    route("DELETE", "blocks/{userId}") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull() ?: throw HttpError(404, "User not found.")
        val removed = synchronized(call.state) {
            val area = call.state.privacyBlocks()
            val gone = area.blocks.filter { it.blockerId == me.id && it.blockedId == id }
            area.blocks.removeAll(gone)
            gone.size
        }
        if (removed == 0) throw HttpError(404, "This user is not blocked.")
        mapOf("deleted" to removed, "message" to "Unblocked.")
    }
}
