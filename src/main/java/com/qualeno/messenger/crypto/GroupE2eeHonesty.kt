/*
 * Supplies the fixed user-facing text for group encryption: labels for the banner, its actions and
 * the menu, plus status and banner messages chosen per GroupSenderKeyStore.Status.
 * GroupSenderKeyStore calls statusLine to fill each Snapshot's honestyLine, so every status it can
 * report needs a line here. The other builders take an epoch, a stored rotate reason or a sender
 * label and keep no state.
 */
package com.qualeno.messenger.crypto

/**
 * Honest copy for group sender-key E2EE (client-local, Partial).
 */
object GroupE2eeHonesty {
    const val BANNER_TITLE = "Group encryption"
    const val ROTATE = "Rotate sender key"
    const val DISMISS = "Dismiss"
    const val DETAILS = "Details"
    const val HONESTY =
        "Partial sender keys — not Signal-grade. Server never holds group keys."

    /**
     * The when has no else, so adding a Status value stops compilation until a line is added here.
     * The epoch is only interpolated: Ready with 3 reads as epoch 3.
     */
    fun statusLine(status: GroupSenderKeyStore.Status, epoch: Int): String = when (status) {
        GroupSenderKeyStore.Status.Ready ->
            "Sender key epoch $epoch · redistribute after member changes"
        GroupSenderKeyStore.Status.NeedsRotate ->
            "Rotate needed · membership changed (epoch $epoch)"
        GroupSenderKeyStore.Status.MissingPeerKey ->
            "Missing sender key · can’t decrypt some messages"
        GroupSenderKeyStore.Status.PartialPlaintext ->
            "Groups still send plaintext by default · sender-key path is Partial"
    }

    fun bannerBody(status: GroupSenderKeyStore.Status, rotateReason: String?): String =
        when (status) {
            // A stored reason replaces the default text only if it has non-whitespace characters.
            // A null or blank reason falls back to the generic membership message.
            GroupSenderKeyStore.Status.NeedsRotate ->
                rotateReason?.takeIf { it.isNotBlank() }
                    ?: "Membership changed — rotate your sender key so new or removed members get a fresh distribution."
            GroupSenderKeyStore.Status.MissingPeerKey ->
                "A member’s sender key isn’t on this device yet. Ask them to open the group or rotate keys."
            GroupSenderKeyStore.Status.Ready ->
                "Sender keys ready on this device. Rotate after anyone joins or leaves."
            GroupSenderKeyStore.Status.PartialPlaintext ->
                "Group E2EE is Partial: 1:1 chats encrypt by default; groups use client sender keys when enabled."
        }

    fun memberJoinHonesty(): String =
        "New members can’t read older sealed messages. Rotate sender keys after joins."

    fun memberLeaveHonesty(): String =
        "Rotate your sender key after someone leaves so they can’t decrypt new messages."

    fun missingSenderKeyPlaceholder(senderLabel: String? = null): String {
        // A null or blank label falls back to a generic word, so the message never shows an empty
        // name.
        val who = senderLabel?.takeIf { it.isNotBlank() } ?: "Sender"
        return "Waiting for $who’s group sender key"
    }

    fun rotateSavedBanner(epoch: Int): String =
        "Sender key rotated (epoch $epoch) — redistribute to members on this device"

    fun menuLabel(needsRotate: Boolean): String =
        if (needsRotate) "Group encryption · rotate needed" else "Group encryption"
}
