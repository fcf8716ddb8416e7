/*
 * Wraps the messenger API's call endpoints: ICE and SFU configuration, shareable call links, the
 * call lifecycle from start through accept, reject and end, quick replies, metrics and signalling.
 * The class keeps no state besides the API handle. Each method makes one request and returns the
 * response field the caller needs. Start, get, accept and reject throw IllegalStateException when
 * the response carries no call. End, metrics, signal and link methods return null instead.
 * endOwnRingingCalls and the quality-metrics sender discard any failure, so their callers never
 * see an exception from them.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.data.api.CallInviteBody
import com.qualeno.messenger.data.api.CallLinkCreateBody
import com.qualeno.messenger.data.api.CallLinkDto
import com.qualeno.messenger.data.api.CallLinkJoinResponse
import com.qualeno.messenger.data.api.CallLinkResponse
import com.qualeno.messenger.data.api.CallMetricsBody
import com.qualeno.messenger.data.api.CallSignalBody
import com.qualeno.messenger.data.api.CallSignalDto
import com.qualeno.messenger.data.api.CallSignalsResponse
import com.qualeno.messenger.data.api.CallWrap
import com.qualeno.messenger.data.api.IceServersResponse
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.SendTextBody
import com.qualeno.messenger.data.api.SfuConfigDto
import com.qualeno.messenger.data.api.SfuCredentialsDto
import com.qualeno.messenger.data.api.SfuRemoveParticipantBody
import com.qualeno.messenger.data.api.SfuRemoveParticipantResponse
import java.util.UUID

class CallRepository(private val api: MessengerApi) {

    // Only servers that carry at least one URL are usable by WebRTC.
    suspend fun iceServers(): List<Map<String, Any?>> =
        api.iceServers().iceServers
            .map { it.toWebRtcMap() }
            .filter { (it["urls"] as? List<*>)?.isNotEmpty() == true }

    /**
     * Returns the whole response without the URL filter that iceServers applies. Each call makes a
     * fresh request, so calling both methods fetches the servers twice.
     */
    suspend fun iceServersMeta(): IceServersResponse = api.iceServers()

    /**
     * Null when the response has no sfu entry; callers must handle that case.
     */
    suspend fun sfuConfig(): SfuConfigDto? =
        api.sfuConfig().sfu

    /**
     * Null when the server sends no credentials for this call uuid.
     */
    suspend fun sfuCredentials(uuid: String): SfuCredentialsDto? =
        api.sfuCredentials(uuid).credentials

    suspend fun sfuRemoveParticipant(uuid: String, identity: String): SfuRemoveParticipantResponse =
        api.sfuRemoveParticipant(uuid, SfuRemoveParticipantBody(identity = identity))

    /**
     * With no arguments this asks for an audio, direct link with no conversation, expiry or note.
     * The result is null if the response has no callLink.
     */
    suspend fun createCallLink(
        mediaMode: String = "audio",
        conversationUuid: String? = null,
        kind: String = "direct",
        expiresIn: String? = null,
        note: String? = null,
    ): CallLinkDto? =
        api.createCallLink(
            CallLinkCreateBody(
                mediaMode = mediaMode,
                conversationUuid = conversationUuid,
                kind = kind,
                expiresIn = expiresIn,
                note = note,
            ),
        ).callLink

    suspend fun resolveCallLink(token: String): CallLinkDto? =
        api.resolveCallLink(token).callLink

    suspend fun joinCallLink(token: String): CallLinkJoinResponse =
        api.joinCallLink(token)

    suspend fun revokeCallLink(token: String): CallLinkDto? =
        api.revokeCallLink(token).callLink

    /**
     * A null page is passed through unchanged, leaving the page choice to the API.
     */
    suspend fun myCallLinks(page: Int? = null): List<CallLinkDto> =
        api.myCallLinks(page).callLinks

    suspend fun ringing(): List<CallDto> = api.ringingCalls().calls

    suspend fun endOwnRingingCalls() {
        // Every failure is discarded, so the caller cannot tell whether any ringing call was
        // ended.
        runCatching { api.endOwnRingingCalls() }
    }

    suspend fun history(): List<CallDto> = api.callHistory().calls

    /**
     * Throws IllegalStateException rather than returning null when the response has no call.
     */
    suspend fun get(uuid: String): CallDto = api.call(uuid).call
        ?: error("Call not found")

    /**
     * startWrap already throws when the call is null, so this elvis branch only narrows the type
     * to non-null.
     */
    suspend fun start(
        conversationUuid: String,
        mediaMode: String,
        calleeId: Long? = null,
        roomMode: String = "p2p",
    ): CallDto = startWrap(conversationUuid, mediaMode, calleeId, roomMode).let { wrap ->
        wrap.call ?: error("Call did not start — try again")
    }

    /**
     * roomMode is sent as the body's roomMode, and calleeId as calleeId.
     */
    suspend fun startWrap(
        conversationUuid: String,
        mediaMode: String,
        calleeId: Long? = null,
        roomMode: String = "p2p",
    ): CallWrap {
        val wrap = api.startCall(
            CallInviteBody(
                conversationUuid = conversationUuid,
                calleeId = calleeId,
                mediaMode = mediaMode,
                roomMode = roomMode,
            ),
        )
        // This check means a returned wrap always holds a call. A failed start surfaces as
        // IllegalStateException, not as an empty wrap.
        if (wrap.call == null) error("Call did not start — try again")
        return wrap
    }

    /**
     * Like reject, this throws when the response lacks a call, so a failed accept is never
     * mistaken for success.
     */
    suspend fun accept(uuid: String): CallDto = api.acceptCall(uuid).call
        ?: error("Could not accept call")

    suspend fun reject(uuid: String): CallDto = api.rejectCall(uuid).call
        ?: error("Could not decline call")

    /**
     * The body is trimmed before sending. Each call makes a new random clientMsgId, so two calls
     * never share one. The payload kind marks the message as a call-decline reply.
     */
    suspend fun sendDeclineQuickReply(conversationUuid: String, body: String): MessageDto? =
        api.sendText(
            conversationUuid,
            SendTextBody(
                body = body.trim(),
                clientMsgId = UUID.randomUUID().toString(),
                payload = mapOf("kind" to "call_decline_reply"),
            ),
        ).message

    /**
     * Unlike accept and reject, a missing call here yields null instead of an exception.
     */
    suspend fun end(uuid: String): CallDto? = api.endCall(uuid).call

    /**
     * The metrics map is sent as given, and errors propagate. Both the rating and the
     * quality-metrics helpers funnel through here.
     */
    suspend fun reportMetrics(uuid: String, metrics: Map<String, Any?>): CallDto? =
        api.postCallMetrics(uuid, CallMetricsBody(metrics = metrics)).call

    /** A star rating (1-5) of the call, sent as a metric. */
    suspend fun submitCallRating(uuid: String, stars: Int, mediaMode: String, roomMode: String): CallDto? =
        reportMetrics(uuid, mapOf("quality_rating" to stars, "media_mode" to mediaMode, "room_mode" to roomMode))

    /** The call's timings as metrics (0 = not reached); failures are swallowed. */
    suspend fun sendCallQualityMetricsBestEffort(
        callUuid: String,
        mediaMode: String,
        roomMode: String,
        startedAtMs: Long,
        acceptedAtMs: Long,
        firstMediaAtMs: Long,
        durationSec: Long,
    ) {
        // The duration arrives in seconds but is sent in milliseconds; for example, 75 s becomes
        // 75000. The *_at_ms timestamps are passed through unchanged.
        runCatching {
            reportMetrics(
                callUuid,
                mapOf(
                    "media_mode" to mediaMode,
                    "room_mode" to roomMode,
                    "started_at_ms" to startedAtMs,
                    "accepted_at_ms" to acceptedAtMs,
                    "first_media_at_ms" to firstMediaAtMs,
                    "duration_ms" to durationSec * 1000L,
                ),
            )
        }
    }

    /**
     * Null when the response does not echo back a stored signal.
     */
    suspend fun signal(uuid: String, type: String, payload: Map<String, Any?>): CallSignalDto? =
        api.postSignal(uuid, CallSignalBody(type = type, payload = payload)).signal

    /**
     * The repository stores no position between polls, so each caller supplies the afterId to
     * resume from.
     */
    suspend fun pollSignals(uuid: String, afterId: Long): CallSignalsResponse =
        api.pollSignals(uuid, afterId)
}
