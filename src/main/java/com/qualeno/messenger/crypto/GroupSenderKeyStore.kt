/*
 * Keeps per-group sender-key bookkeeping in one private SharedPreferences file, under keys
 * suffixed with the group uuid. For each group it stores an epoch counter, a fingerprint of the
 * member ids, a needs-rotate flag, a banner-dismissed flag, an optional rotate reason and a map of
 * peer keyIds. syncMembers compares the current members with the stored fingerprint, raises the
 * rotate flag on drift and returns a Snapshot whose status and banner visibility come from those
 * flags. rotate bumps the epoch and resets members, flags, reason and peer keys in one edit, so it
 * is the call that clears a rotate prompt. Writes use apply, so they persist asynchronously.
 */
package com.qualeno.messenger.crypto

import android.content.Context
import android.content.SharedPreferences

/**
 * Client-local sender-key epoch + membership drift detection for group E2EE (Partial).
 *
 * Tracks an opaque epoch, a sorted list of last-known member ids, and which peer keyIds
 * have been noted for the group. Does not implement Signal MLS/sender-key protocol.
 */
class GroupSenderKeyStore(context: Context) {
    enum class Status {
        Ready,
        NeedsRotate,
        MissingPeerKey,
        PartialPlaintext,
    }

    data class Snapshot(
        val status: Status,
        val epoch: Int,
        val memberFingerprint: String,
        val bannerVisible: Boolean,
        val honestyLine: String,
    )

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Zero and negative ids are dropped, and duplicates and order are ignored: [5, 2, 5, 0] gives
     * 2,5.
     */
    fun memberFingerprint(memberIds: Collection<Long>): String =
        memberIds.filter { it > 0L }.toSortedSet().joinToString(",")

    /**
     * A group that has never been rotated reads as epoch 0, which syncMembers reports as
     * PartialPlaintext.
     */
    fun epoch(groupUuid: String): Int = prefs.getInt(keyEpoch(groupUuid), 0)

    fun syncMembers(groupUuid: String, memberIds: Collection<Long>): Snapshot {
        val fp = memberFingerprint(memberIds)
        val lastFp = prefs.getString(keyMembers(groupUuid), null)
        val epoch = epoch(groupUuid)
        // Drift needs a stored fingerprint, so the first sync of a group can never count as drift.
        val driftFromStored = lastFp != null && lastFp != fp
        val startedBehind = lastFp == null && epoch == 0
        // A group seen for the first time at epoch 0 never starts with a rotate prompt.
        val needsRotate =
            !startedBehind &&
                (driftFromStored || prefs.getBoolean(keyNeedsRotate(groupUuid), false))

        // On first sight the members are recorded and the flag is cleared, giving later syncs a
        // baseline to compare against.
        if (lastFp == null) {
            prefs.edit()
                .putString(keyMembers(groupUuid), fp)
                .putBoolean(keyNeedsRotate(groupUuid), false)
                .apply()
        } else if (driftFromStored) {
            // The stored fingerprint is left unchanged here, so each later sync with these members
            // keeps reporting drift until rotate saves them.
            val editor = prefs.edit()
                .putBoolean(keyNeedsRotate(groupUuid), true)
            // The edit is not applied yet, so this reads the old flag. Dismissal is reset only
            // when the prompt first appears, and a banner already dismissed for a pending rotate
            // stays hidden.
            if (!prefs.getBoolean(keyNeedsRotate(groupUuid), false)) {
                editor.putBoolean(keyDismissed(groupUuid), false)
            }
            editor.apply()
        }

        // The rotate check comes first, so a group at epoch 0 with drift reports NeedsRotate, not
        // PartialPlaintext.
        val status = when {
            needsRotate -> Status.NeedsRotate
            epoch == 0 -> Status.PartialPlaintext
            else -> Status.Ready
        }
        val dismissed = prefs.getBoolean(keyDismissed(groupUuid), false)
        // The banner never shows for Ready. For NeedsRotate or PartialPlaintext it shows until
        // dismissBanner sets the flag.
        val showBanner =
            (status == Status.NeedsRotate || status == Status.PartialPlaintext) && !dismissed

        return Snapshot(
            status = status,
            epoch = epoch,
            memberFingerprint = fp,
            bannerVisible = showBanner,
            honestyLine = GroupE2eeHonesty.statusLine(status, epoch),
        )
    }

    fun rotate(groupUuid: String, memberIds: Collection<Long>): Snapshot {
        val fp = memberFingerprint(memberIds)
        // The first rotation moves the epoch from 0 to 1, so later syncs without drift report
        // Ready instead of PartialPlaintext.
        val epoch = epoch(groupUuid) + 1
        // All fields change in one edit, and peer keyIds noted under the old epoch are discarded.
        prefs.edit()
            .putInt(keyEpoch(groupUuid), epoch)
            .putString(keyMembers(groupUuid), fp)
            .putBoolean(keyNeedsRotate(groupUuid), false)
            .putBoolean(keyDismissed(groupUuid), false)
            .remove(keyPeerKeys(groupUuid))
            .remove(keyRotateReason(groupUuid))
            .apply()
        // The Snapshot is built from the values just written, not re-read, so it is correct even
        // before apply completes.
        return Snapshot(
            status = Status.Ready,
            epoch = epoch,
            memberFingerprint = fp,
            bannerVisible = false,
            honestyLine = GroupE2eeHonesty.statusLine(Status.Ready, epoch),
        )
    }

    fun markNeedsRotate(groupUuid: String, reason: String? = null) {
        prefs.edit()
            .putBoolean(keyNeedsRotate(groupUuid), true)
            .putBoolean(keyDismissed(groupUuid), false)
            .apply()
        // The reason is written in a second edit, and only when it is non-blank. A blank reason
        // leaves any earlier reason in place.
        if (!reason.isNullOrBlank()) {
            prefs.edit().putString(keyRotateReason(groupUuid), reason).apply()
        }
    }

    fun rotateReason(groupUuid: String): String? =
        prefs.getString(keyRotateReason(groupUuid), null)

    fun dismissBanner(groupUuid: String) {
        prefs.edit().putBoolean(keyDismissed(groupUuid), true).apply()
    }

    fun notePeerSenderKey(groupUuid: String, senderId: Long, keyId: String) {
        // Non-positive senders and blank keyIds are ignored. The keyId is trimmed and replaces any
        // earlier one for that sender.
        if (senderId <= 0L || keyId.isBlank()) return
        val map = peerKeys(groupUuid).toMutableMap()
        map[senderId.toString()] = keyId.trim()
        prefs.edit().putString(keyPeerKeys(groupUuid), encodeMap(map)).apply()
    }

    fun hasPeerSenderKey(groupUuid: String, senderId: Long): Boolean {
        if (senderId <= 0L) return false
        return peerKeys(groupUuid).containsKey(senderId.toString())
    }

    fun clearPeerSenderKey(groupUuid: String, senderId: Long) {
        val map = peerKeys(groupUuid).toMutableMap()
        map.remove(senderId.toString())
        prefs.edit().putString(keyPeerKeys(groupUuid), encodeMap(map)).apply()
    }

    private fun peerKeys(groupUuid: String): Map<String, String> {
        val raw = prefs.getString(keyPeerKeys(groupUuid), null) ?: return emptyMap()
        return decodeMap(raw)
    }

    /**
     * Entries are stored as id=keyId pairs joined by a pipe: {7: k1, 9: k2} gives 7=k1|9=k2.
     */
    private fun encodeMap(map: Map<String, String>): String =
        map.entries.joinToString("|") { "${it.key}=${it.value}" }

    private fun decodeMap(raw: String): Map<String, String> {
        if (raw.isBlank()) return emptyMap()
        return raw.split("|").mapNotNull { part ->
            val idx = part.indexOf('=')
            // Parts with no '=' or an empty id are skipped. Only the first '=' splits a part, so a
            // keyId may itself contain '='.
            if (idx <= 0) return@mapNotNull null
            part.substring(0, idx) to part.substring(idx + 1)
        }.toMap()
    }

    private fun keyEpoch(uuid: String) = "epoch_$uuid"
    private fun keyMembers(uuid: String) = "members_$uuid"
    private fun keyNeedsRotate(uuid: String) = "needs_rotate_$uuid"
    private fun keyDismissed(uuid: String) = "dismissed_$uuid"
    private fun keyPeerKeys(uuid: String) = "peer_keys_$uuid"
    private fun keyRotateReason(uuid: String) = "rotate_reason_$uuid"

    companion object {
        private const val PREFS = "messenger_group_sender_keys"
    }
}
