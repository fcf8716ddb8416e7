package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.AutomationUpdateBody
import com.qualeno.messenger.data.api.AutomationWrap
import com.qualeno.messenger.data.api.AwayAutomationDto
import com.qualeno.messenger.data.api.BusinessAutomationDto
import com.qualeno.messenger.data.api.GreetingAutomationDto
import com.qualeno.messenger.data.api.LiveLocationUpdateBody
import com.qualeno.messenger.data.api.MeResponse
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageWrap
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.NewDeviceNotifyBody
import com.qualeno.messenger.data.api.NewDeviceNotifyResponse
import com.qualeno.messenger.data.api.PasskeyAssertBody
import com.qualeno.messenger.data.api.PasskeyAssertResponse
import com.qualeno.messenger.data.api.PasskeyRegisterBody
import com.qualeno.messenger.data.api.PasskeyRegisterResponse
import com.qualeno.messenger.data.api.PrivacyDto
import com.qualeno.messenger.data.api.PrivacyUpdateBody
import com.qualeno.messenger.data.api.PrivacyWrap
import com.qualeno.messenger.data.api.SendTextBody
import com.qualeno.messenger.data.api.StatusPrivacyExceptBody
import java.util.UUID

class ChatRepository(private val api: MessengerApi) {
    suspend fun registerPasskey(
        label: String?,
        credentialId: String,
        publicKey: String,
        attestationFormat: String?,
        transports: List<String>,
        rpId: String,
        userHandle: String?,
        deviceModel: String?,
        aaguid: String?,
        clientDataJson: String?,
        attestationObject: String?,
        registrationResponseJson: String?,
    ): PasskeyRegisterResponse {
        // The arguments are positional, so their order must follow the PasskeyRegisterBody
        // constructor exactly.
        return api.registerPasskey(
            PasskeyRegisterBody(
                label,
                credentialId,
                publicKey,
                attestationFormat,
                attestationFormat,
                transports,
                rpId,
                userHandle,
                deviceModel,
                aaguid,
                0,
                clientDataJson,
                attestationObject,
                registrationResponseJson,
            ),
        )
    }

    suspend fun assertPasskey(
        credentialId: String,
        clientDataJson: String? = null,
        authenticatorData: String? = null,
        signature: String? = null,
        assertionResponseJson: String? = null,
    ): PasskeyAssertResponse {
        // The arguments are positional, so their order must follow the PasskeyAssertBody
        // constructor exactly.
        return api.assertPasskey(
            PasskeyAssertBody(
                credentialId,
                credentialId,
                clientDataJson,
                authenticatorData,
                signature,
                assertionResponseJson,
            ),
        )
    }

    suspend fun deletePasskey(id: String): PasskeyRegisterResponse = api.deletePasskey(id)

    suspend fun notifyNewDevice(deviceLabel: String, excludeToken: String?): NewDeviceNotifyResponse =
        api.notifyNewDevice(NewDeviceNotifyBody(deviceLabel, excludeToken))

    suspend fun getPrivacy(): PrivacyDto = api.getPrivacy().privacy


    suspend fun updatePrivacy(
        readReceipts: Boolean? = null,
        lastSeenAudience: String? = null,
        lastSeenExcept: List<Long>? = null,
        appearOffline: Boolean? = null,
        profilePhotoAudience: String? = null,
        aboutAudience: String? = null,
        groupsAudience: String? = null,
        defaultDisappearingSeconds: Int? = null,
    ): PrivacyDto = api.updatePrivacy(
        PrivacyUpdateBody(
            readReceipts,
            lastSeenAudience,
            lastSeenExcept,
            appearOffline,
            profilePhotoAudience,
            aboutAudience,
            groupsAudience,
            defaultDisappearingSeconds,
        ),
    ).privacy

    suspend fun getBusinessAutomation(): BusinessAutomationDto = api.getBusinessAutomation().automation

    suspend fun updateBusinessAutomation(
        away: AwayAutomationDto? = null,
        greeting: GreetingAutomationDto? = null,
        quickReplies: List<String>? = null,
    ): BusinessAutomationDto = api.updateBusinessAutomation(
        AutomationUpdateBody(away, greeting, quickReplies),
    ).automation

    suspend fun updateStatusPrivacyExcept(userIds: List<Long>): MessengerUserDto =
        api.updateStatusPrivacyExcept(StatusPrivacyExceptBody(userIds)).user

    suspend fun updateStatusPrivacyOnly(userIds: List<Long>): MessengerUserDto =
        api.updateStatusPrivacyOnly(StatusPrivacyExceptBody(userIds)).user

    /**
     * Send a live-location message; its position can later be changed with [updateLiveLocation].
     * [durationMinutes] is sent to the server in seconds.
     */
    suspend fun sendLiveLocation(
        conversationUuid: String,
        lat: Double,
        lng: Double,
        durationMinutes: Int = 15,
        replyToUuid: String? = null,
    ): MessageDto {
        // For example, the default 15 minutes becomes 900 seconds. The product is Int arithmetic,
        // so minute counts above Int.MAX_VALUE / 60 wrap around.
        val payload = mapOf(
            "lat" to lat,
            "lng" to lng,
            "duration_seconds" to durationMinutes * 60,
        )
        return api.sendText(
            conversationUuid,
            SendTextBody(
                "Live location",
                "live_location",
                UUID.randomUUID().toString(),
                replyToUuid,
                payload,
            ),
        ).message
    }

    /** Update the lat/lng of a live-location message. */
    suspend fun updateLiveLocation(messageUuid: String, lat: Double, lng: Double): MessageDto =
        api.updateLiveLocation(
            messageUuid,
            LiveLocationUpdateBody(lat, lng),
        ).message

    /**
     * A null hasAccountPin counts as no PIN.
     */
    suspend fun accountHasPin(): Boolean =
        api.me().user.hasAccountPin == true

    companion object {
        /**
         * Merges a REST thread page into [existing] (newest-first order).
         * - Prefers server [MessageDto.uuid] when present; otherwise keys by [MessageDto.clientMsgId].
         *   When an incoming row carries both, the entry stored under its client id is dropped,
         *   so a pending send does not stay duplicated after the row gets a server id.
         * - Incoming rows replace existing rows with the same key; rows without any key are skipped.
         */
        internal fun mergeMessagesNewestFirst(
            existing: List<MessageDto>,
            incoming: List<MessageDto>,
        ): List<MessageDto> {
            // Returns the same list untouched, so existing rows without a key are kept and the
            // list is not re-sorted.
            if (incoming.isEmpty()) return existing

            // Blank ids count as absent. The server uuid wins over the client id whenever both are
            // present.
            fun indexKey(dto: MessageDto): String? = dto.uuid?.takeIf { it.isNotBlank() }
                ?: dto.clientMsgId?.takeIf { it.isNotBlank() }

            // When incoming is non-empty, existing rows with no key are dropped here. A later
            // existing row with the same key overwrites an earlier one.
            val byKey = linkedMapOf<String, MessageDto>()
            existing.forEach { item -> indexKey(item)?.let { byKey[it] = item } }

            fun upsertRoot(dto: MessageDto) {
                val stable = dto.uuid?.takeIf { it.isNotBlank() }
                val cid = dto.clientMsgId?.takeIf { it.isNotBlank() }
                when {
                    stable != null -> {
                        // Drops the pending copy stored under the client id before the row is
                        // stored under its server uuid. Without this, the same message would
                        // appear twice.
                        if (cid != null) byKey.remove(cid)
                        byKey[stable] = dto
                    }
                    // This row has no server uuid yet, so a later row carrying both ids replaces
                    // it through the branch above.
                    cid != null -> byKey[cid] = dto
                }
            }

            // Incoming rows are applied in list order, so a later duplicate key in the page
            // overwrites an earlier one.
            incoming.forEach { message -> upsertRoot(message) }

            // Map order does not matter because the result is always re-sorted. Rows with equal
            // createdAt are ordered by id, descending.
            return byKey.values.sortedWith(
                compareByDescending<MessageDto> { it.createdAt }.thenByDescending { it.id },
            )
        }
    }
}
