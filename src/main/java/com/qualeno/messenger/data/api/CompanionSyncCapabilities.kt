/*
 * Describes which companion-sync features are switched on, as flags that Gson reads from
 * snake_case JSON keys into Kotlin properties. Every flag defaults to null, so a key missing from
 * the payload stays null rather than becoming false.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each flag has three states (null, false, true), so a check such as `listRevokeSessions == true`
 * treats a missing key the same as an explicit false.
 */
data class CompanionSyncCapabilities(
    @SerializedName("list_revoke_sessions") val listRevokeSessions: Boolean? = null,
    @SerializedName("e2ee_session_blob_pull") val e2eeSessionBlobPull: Boolean? = null,
    @SerializedName("conversation_list_via_api") val conversationListViaApi: Boolean? = null,
    @SerializedName("per_device_session_keys") val perDeviceSessionKeys: Boolean? = null,
    @SerializedName("purge_crypto_on_revoke") val purgeCryptoOnRevoke: Boolean? = null,
    @SerializedName("primary_qr_link") val primaryQrLink: Boolean? = null,
    @SerializedName("device_scoped_blob_filter") val deviceScopedBlobFilter: Boolean? = null,
    @SerializedName("session_recovery_hint") val sessionRecoveryHint: Boolean? = null,
    @SerializedName("sync_retry") val syncRetry: Boolean? = null,
    @SerializedName("full_wa_web_history_mirror") val fullWaWebHistoryMirror: Boolean? = null,
    @SerializedName("media_history_bulk_sync") val mediaHistoryBulkSync: Boolean? = null,
    @SerializedName("realtime_companion_push_fanout") val realtimeCompanionPushFanout: Boolean? = null,
)
