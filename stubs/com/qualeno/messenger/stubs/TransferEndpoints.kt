/*
 * STAND-IN for the app's backend: chat transfer to a new phone (POST backup/transfer-code,
 * POST backup/claim-transfer), written from ChatRepository.createTransferCode / claimTransferCode and
 * ui/features/AccountDialogsAndPinnedBanner.kt (TransferChatsDialog). Creating a code takes an export of the account's
 * chats (its conversations and their messages) and keeps it behind a one-time code valid 10 minutes;
 * a session of the same account that claims the code receives that export (restore counts + snapshot).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import java.time.Instant

fun StandInServer.transferEndpoints() {
    route("POST", "backup/transfer-code") { call ->
        val me = call.user()
        val own = call.state.transfers()
        own.codes.removeAll { it.userId == me.id && it.claimedBy == null }
        val convs = call.state.conversations.filter { me.id in it.memberIds }.map { it.uuid }
        val messages = call.state.messages.count { it.conversationUuid in convs }
        val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[(Math.random() * 32).toInt()] }.joinToString("")
        val transfer = Transfer(me.id, code, Instant.now().plusSeconds(TRANSFER_TTL_SECONDS), call.token().orEmpty(), convs, messages)
        own.codes += transfer
        mapOf(
            "message" to "Transfer code created.",
            "transfer" to mapOf(
                "code" to code,
                "qr_payload" to "qualeno-transfer:$code",
                "expires_at" to transfer.expiresAt.toString(),
            ),
        )
    }

    route("POST", "backup/claim-transfer") { call ->
        val me = call.user()
        val code = call.str("code")?.trim().orEmpty()
        val transfer = call.state.transfers().codes.firstOrNull {
            it.code.equals(code, ignoreCase = true) && it.userId == me.id && it.claimedBy == null && it.expiresAt.isAfter(Instant.now())
        } ?: throw HttpError(422, "This transfer code is invalid or has expired.")
        transfer.claimedBy = call.token()
        mapOf(
            "message" to "Chats transferred.",
            "restore" to mapOf(
                "conversations" to transfer.conversationUuids.size,
                "messages" to transfer.messageCount,
                "media" to 0,
                "messages_upserted" to transfer.messageCount,
            ),
            "snapshot" to mapOf("conversations" to transfer.conversationUuids, "created_by" to transfer.createdBy),
        )
    }
}

private const val TRANSFER_TTL_SECONDS = 600L

/** One transfer code: the export it carries and the session token that claimed it. */
class Transfer(
    val userId: Long, val code: String, val expiresAt: Instant, val createdBy: String,
    val conversationUuids: List<String>, val messageCount: Int,
) {
    var claimedBy: String? = null
}

class Transfers {
    val codes = mutableListOf<Transfer>()
}

fun StandInState.transfers(): Transfers = areaState.getOrPut("transfers") { Transfers() } as Transfers
