/*
 * Declares the app's HTTP surface as a Retrofit service, in which each suspend method maps to one
 * relative endpoint and fills its path segments, query string, JSON body or multipart form from
 * its arguments. Retrofit builds the implementation, and the interface holds no state, so calls
 * are independent unless ids tie them together. The chunked media upload is one such chain: init,
 * chunks by index, complete, then a send that names the upload. Null queries and parts are left
 * out, defaulted arguments apply only when the caller omits them, and a non-2xx reply surfaces as
 * an HttpException from the suspend call.
 */
package com.qualeno.messenger.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Several URLs are bound to more than one method, such as the messages POST, PATCH me and POST
 * statuses. A Retrofit method has one fixed parameter list, so each variant sends a different body
 * class or set of form parts to the same endpoint, and the method a caller picks decides what goes
 * on the wire.
 */
interface MessengerApi {

    /**
     * Takes no arguments of any kind, so its result depends only on the server answering with a
     * 2xx whose body parses as HealthResponse. Any other status, or a network failure, is thrown
     * from the suspend call rather than returned.
     */
    @GET("health") suspend fun health(): HealthResponse

    // Auth
    @POST("auth/request-otp") suspend fun requestOtp(@Body body: EmailBody): OtpRequestResponse
    /**
     * verifyOtp, login and googleAuth all decode into VerifyOtpResponse, so one handler can take
     * the result of any of the three sign-in routes. register and registerPhone instead return
     * OtpRequestResponse, the same type as requestOtp.
     */
    @POST("auth/verify-otp") suspend fun verifyOtp(@Body body: VerifyOtpBody): VerifyOtpResponse
    @POST("auth/register") suspend fun register(@Body body: RegisterBody): OtpRequestResponse
    @POST("auth/login") suspend fun login(@Body body: LoginBody): VerifyOtpResponse
    @POST("auth/google") suspend fun googleAuth(@Body body: GoogleAuthBody): VerifyOtpResponse

    /**
     * Returns OtpRequestResponse, like register, forgotPassword and both request halves of the
     * phone and secondary-email changes below, so all of these finish with the same response shape
     * rather than a session.
     */
    @POST("auth/register-phone") suspend fun registerPhone(@Body body: RegisterPhoneBody): OtpRequestResponse
    @POST("auth/forgot-password") suspend fun forgotPassword(@Body body: EmailBody): OtpRequestResponse
    /**
     * resetPassword answers with a plain MessageResponse rather than a session or account object,
     * so nothing about the signed-in user can be read from its result.
     */
    @POST("auth/reset-password") suspend fun resetPassword(@Body body: ResetPasswordBody): MessageResponse
    /**
     * The change-phone pair runs in order: the request call returns OtpRequestResponse, and the
     * verify call returns MeResponse, the same type me() returns, so the updated account can be
     * taken from the second reply. The secondary-email pair below has the same shape.
     */
    @POST("auth/change-phone/request") suspend fun requestChangePhone(@Body body: ChangePhoneBody): OtpRequestResponse
    @POST("auth/change-phone/verify") suspend fun confirmChangePhone(@Body body: ChangePhoneVerifyBody): MeResponse
    @POST("auth/secondary-email/request") suspend fun requestSecondaryEmail(@Body body: SecondaryEmailBody): OtpRequestResponse
    @POST("auth/secondary-email/verify") suspend fun confirmSecondaryEmail(@Body body: SecondaryEmailVerifyBody): MeResponse
    /**
     * Sends a NewDeviceNotifyBody and gets a response type used by no other method here, so
     * changes to that body or reply affect only this call.
     */
    @POST("auth/security-new-device") suspend fun notifyNewDevice(@Body body: NewDeviceNotifyBody): NewDeviceNotifyResponse
    @POST("auth/set-password") suspend fun setPassword(@Body body: SetPasswordBody): MeResponse
    @POST("plans/confirm") suspend fun plansConfirm(@Body body: PlanConfirmBody): PlanConfirmResponse
    @POST("plans/cancel") suspend fun plansCancel(): PlanConfirmResponse
    @POST("plans/soft-wipe") suspend fun plansSoftWipe(): PlanSoftWipeResponse

    /**
     * Read-only fetch of the account record. Many mutating calls below, among them setPassword,
     * the change-phone and secondary-email verifies, and the status-privacy except/only updates,
     * answer with this same MeResponse type.
     */
    @GET("me") suspend fun me(): MeResponse

    /**
     * updateProfile and completePrivacyOnboarding both PATCH the same me endpoint with different
     * body classes; only the JSON fields each class serializes differ. Both return MeResponse.
     */
    @PATCH("me") suspend fun updateProfile(@Body body: ProfileBody): MeResponse
    @PATCH("me") suspend fun completePrivacyOnboarding(@Body body: PrivacyOnboardingBody): MeResponse

    // Keys
    @PUT("keys/me") suspend fun publishKeys(@Body body: PublishKeysBody): KeysWrap

    /**
     * Unlike peerKeys, which yields KeysWrap, this read of the caller's own keys decodes into
     * KeysOptionalWrap, so code handling the two results cannot share one type.
     */
    @GET("keys/me") suspend fun myKeys(): KeysOptionalWrap

    /**
     * The Long userId is written into the path with toString, so userId 42 requests keys/42. The
     * result uses the same KeysWrap type that publishKeys returns.
     */
    @GET("keys/{userId}") suspend fun peerKeys(@Path("userId") userId: Long): KeysWrap

    /**
     * The trust record for one user is read, replaced and removed through GET, PUT and DELETE on
     * the same keys/{userId}/trust path. All three decode into IdentityTrustWrap, so the reply
     * after a change has the same shape as a plain read.
     */
    @GET("keys/{userId}/trust") suspend fun getIdentityTrust(@Path("userId") userId: Long): IdentityTrustWrap

    @PUT("keys/{userId}/trust") suspend fun putIdentityTrust(@Path("userId") userId: Long, @Body body: IdentityTrustBody): IdentityTrustWrap

    @DELETE("keys/{userId}/trust") suspend fun deleteIdentityTrust(@Path("userId") userId: Long): IdentityTrustWrap

    /**
     * Posts a SafetyQrClassifyBody and returns a wrapper used nowhere else; no path argument is
     * involved, so whatever identifies the users being compared has to travel inside the body.
     */
    @POST("keys/safety-qr/classify") suspend fun classifySafetyQr(@Body body: SafetyQrClassifyBody): SafetyQrClassifyWrap

    // Conversations
    @GET("conversations") suspend fun conversations(@Query("archived") archived: Boolean? = null): ConversationsResponse

    /**
     * The uuid is URL-encoded by Retrofit before it goes into the path, so a value containing a
     * slash becomes %2F rather than a new path segment. ConversationWrap is also the reply of most
     * group and membership changes below.
     */
    @GET("conversations/{uuid}") suspend fun conversation(@Path("uuid") uuid: String): ConversationWrap

    /**
     * type and limit default to "all" and 120 but are nullable, so passing null drops them from
     * the URL. For example, conversationMedia("abc") requests
     * conversations/abc/media?type=all&limit=120, and conversationMedia("abc", type = null,
     * beforeId = 900) requests ?limit=120&before_id=900.
     */
    @GET("conversations/{uuid}/media") suspend fun conversationMedia(
        @Path("uuid") uuid: String,
        @Query("type") type: String? = "all",
        @Query("limit") limit: Int? = 120,
        @Query("before_id") beforeId: Long? = null,
    ): ConversationMediaResponse

    /**
     * Fetches per-conversation status through its own path and response type, separate from the
     * ConversationWrap returned by conversation().
     */
    @GET("conversations/{uuid}/group-e2ee") suspend fun groupE2eeStatus(@Path("uuid") uuid: String): GroupE2eeStatusResponse

    /**
     * createGroup returns the same ConversationWrap as a single-conversation fetch. The two
     * account calls that follow send no body, and deactivateAccount's POST therefore carries an
     * empty request body.
     */
    @POST("conversations/groups") suspend fun createGroup(@Body body: CreateGroupBody): ConversationWrap
    @POST("auth/account/deactivate") suspend fun deactivateAccount(): MessageResponse
    @DELETE("auth/account") suspend fun deleteAccount(): MessageResponse

    /**
     * Two path parameters: the conversation uuid (string, URL-encoded) and memberId (Long, written
     * as decimal). For example, uuid "g1" and memberId 7 give DELETE conversations/g1/members/7.
     */
    @DELETE("conversations/{uuid}/members/{memberId}") suspend fun removeMember(@Path("uuid") uuid: String, @Path("memberId") memberId: Long): ConversationWrap

    /**
     * addMembers, updateGroup, updateGroupDescription and updateGroupPermissions each answer with
     * ConversationWrap, the same shape conversation() returns, rather than a bare acknowledgement.
     */
    @POST("conversations/{uuid}/members") suspend fun addMembers(@Path("uuid") uuid: String, @Body body: AddMembersBody): ConversationWrap

    @PATCH("conversations/{uuid}/group") suspend fun updateGroup(@Path("uuid") uuid: String, @Body body: UpdateGroupBody): ConversationWrap

    @PATCH("conversations/{uuid}/group-description") suspend fun updateGroupDescription(@Path("uuid") uuid: String, @Body body: GroupDescriptionBody): ConversationWrap

    @PATCH("conversations/{uuid}/permissions") suspend fun updateGroupPermissions(@Path("uuid") uuid: String, @Body body: GroupPermissionsBody): ConversationWrap

    /**
     * The body defaults to InviteLinkBody(), so a caller that supplies nothing still sends
     * whatever JSON that class serializes with its defaults. setInviteEnabled below returns the
     * same InviteLinkResponse type.
     */
    @POST("conversations/{uuid}/invite-link") suspend fun inviteLink(@Path("uuid") uuid: String, @Body body: InviteLinkBody = InviteLinkBody()): InviteLinkResponse

    /**
     * Unlike the other group calls, joining has no conversation uuid in the path; everything the
     * server uses to find the group has to be in JoinInviteBody. The community join below reuses
     * the same body class.
     */
    @POST("groups/join-invite") suspend fun joinInvite(@Body body: JoinInviteBody): JoinInviteResponse

    @POST("conversations/{uuid}/invite-enabled") suspend fun setInviteEnabled(@Path("uuid") uuid: String, @Body body: InviteEnabledBody): InviteLinkResponse

    @PATCH("conversations/{uuid}/membership-mode") suspend fun setMembershipMode(@Path("uuid") uuid: String, @Body body: MembershipModeBody): MembershipModeResponse

    /**
     * Each listed join request has an id that is meant for the approve and reject calls, which
     * pass it as the Long requestId path segment alongside the conversation uuid.
     */
    @GET("conversations/{uuid}/join-requests") suspend fun listJoinRequests(@Path("uuid") uuid: String): JoinRequestsResponse
    @POST("conversations/{uuid}/join-requests/{requestId}/approve") suspend fun approveJoinRequest(@Path("uuid") uuid: String, @Path("requestId") requestId: Long): JoinRequestActionResponse
    @POST("conversations/{uuid}/join-requests/{requestId}/reject") suspend fun rejectJoinRequest(@Path("uuid") uuid: String, @Path("requestId") requestId: Long): JoinRequestActionResponse

    /**
     * Unlike leaveGroup and dissolveGroup, which answer with a bare MessageResponse, a role change
     * returns the whole ConversationWrap.
     */
    @PATCH("conversations/{uuid}/members/{memberId}/role") suspend fun updateMemberRole(
        @Path("uuid") uuid: String,
        @Path("memberId") memberId: Long,
        @Body body: UpdateMemberRoleBody,
    ): ConversationWrap

    /**
     * leaveGroup and dissolveGroup take only the path uuid, send an empty POST body and return
     * MessageResponse, so no conversation object comes back for updating local state.
     */
    @POST("conversations/{uuid}/leave") suspend fun leaveGroup(@Path("uuid") uuid: String): MessageResponse

    @POST("conversations/{uuid}/dissolve") suspend fun dissolveGroup(@Path("uuid") uuid: String): MessageResponse

    /**
     * perPage is a non-null Int defaulting to 30, so per_page is always present, while the three
     * nullable filters appear only when set. For example, messages("c1", beforeId = 500) requests
     * conversations/c1/messages?per_page=30&before_id=500.
     */
    @GET("conversations/{uuid}/messages")
    suspend fun messages(
        @Path("uuid") uuid: String,
        @Query("per_page") perPage: Int = 30,
        @Query("before_id") beforeId: Long? = null,
        @Query("after_uuid") afterUuid: String? = null,
        @Query("topic_uuid") topicUuid: String? = null,
    ): MessagesResponse

    /**
     * sendText, shareCatalog, sendEvent, sendEncrypted and sendPoll all POST JSON to this same
     * messages endpoint and all decode MessageWrap. Only the body class differs between them, so a
     * new field reaches the server only through the body class of the method that is called.
     */
    @POST("conversations/{uuid}/messages") suspend fun sendText(@Path("uuid") uuid: String, @Body body: SendTextBody): MessageWrap

    @POST("conversations/{uuid}/messages") suspend fun shareCatalog(@Path("uuid") uuid: String, @Body body: ShareCatalogBody): MessageWrap

    @POST("conversations/{uuid}/messages") suspend fun sendEvent(@Path("uuid") uuid: String, @Body body: SendEventBody): MessageWrap

    @POST("conversations/{uuid}/messages") suspend fun sendEncrypted(@Path("uuid") uuid: String, @Body body: SendEncryptedBody): MessageWrap

    @POST("conversations/{uuid}/messages") suspend fun sendPoll(@Path("uuid") uuid: String, @Body body: SendPollBody): MessageWrap

    @Multipart
    @POST("conversations/{uuid}/messages") suspend fun sendImage(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody?,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
        @Part("is_animated") isAnimated: RequestBody? = null,
        @Part image: MultipartBody.Part,
    ): MessageWrap

    /**
     * duration_ms is optional for voice, as for video. There is no "body" part here,
     * unlike sendImage and sendVideo.
     */
    @Multipart
    @POST("conversations/{uuid}/messages") suspend fun sendVoice(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("duration_ms") durationMs: RequestBody?,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
        @Part voice: MultipartBody.Part,
    ): MessageWrap

    /**
     * durationMs follows replyToUuid here but precedes it in sendVoice, so a positional call
     * written for one method would put values into the wrong parts of the other; named arguments
     * keep them straight.
     */
    @Multipart
    @POST("conversations/{uuid}/messages") suspend fun sendVideo(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody?,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("duration_ms") durationMs: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
        @Part video: MultipartBody.Part,
    ): MessageWrap

    /**
     * The leanest multipart send: no body text, duration or view_once part, only type,
     * client_msg_id, an optional reply target and the document part itself.
     */
    @Multipart
    @POST("conversations/{uuid}/messages") suspend fun sendDocument(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part document: MultipartBody.Part,
    ): MessageWrap

    /**
     * Posts to media/ciphertext instead of the messages endpoint. Unlike sendImage, body is
     * non-null here, as are alg, nonce, recipient_user_id, wire_version, sealed_sender,
     * encrypted_media and inner_type. The nullable payload fields default to null and are dropped
     * when absent, and the blob travels as the final unnamed part.
     */
    @Multipart
    @POST("conversations/{uuid}/media/ciphertext") suspend fun sendEncryptedMedia(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("payload[alg]") alg: RequestBody,
        @Part("payload[nonce]") nonce: RequestBody,
        @Part("payload[recipient_user_id]") recipientUserId: RequestBody,
        @Part("payload[recipient_device_id]") recipientDeviceId: RequestBody? = null,
        @Part("payload[wire_version]") wireVersion: RequestBody,
        @Part("payload[dh_pub]") dhPub: RequestBody? = null,
        @Part("payload[n]") n: RequestBody? = null,
        @Part("payload[pn]") pn: RequestBody? = null,
        @Part("payload[session_id]") sessionId: RequestBody? = null,
        @Part("payload[sealed_sender]") sealedSender: RequestBody,
        @Part("payload[encrypted_media]") encryptedMedia: RequestBody,
        @Part("payload[inner_type]") innerType: RequestBody,
        @Part("payload[file_name]") fileName: RequestBody? = null,
        @Part("payload[mime]") mime: RequestBody? = null,
        @Part("payload[size]") size: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
        @Part encryptedBlob: MultipartBody.Part,
    ): MessageWrap

    /**
     * Opens an upload with four text parts and no file data. Every later step in the chain
     * (status, chunk, complete) addresses the upload by the uploadUuid path segment and answers
     * with this same MediaUploadWrap type.
     */
    @Multipart
    @POST("media/uploads")
    suspend fun initMediaUpload(
        @Part("kind") kind: RequestBody,
        @Part("total_bytes") totalBytes: RequestBody,
        @Part("mime") mime: RequestBody,
        @Part("original_name") originalName: RequestBody,
    ): MediaUploadWrap

    /**
     * Fetches the upload record without sending any data; it shares MediaUploadWrap with the calls
     * that change the upload, so progress can be read the same way at any point.
     */
    @GET("media/uploads/{uploadUuid}")
    suspend fun mediaUploadStatus(@Path("uploadUuid") uploadUuid: String): MediaUploadWrap

    /**
     * Each chunk is a separate multipart request, and the Int index goes straight into the path,
     * so index 3 becomes media/uploads/{uploadUuid}/chunks/3. The chunk part supplies its own form
     * name and content.
     */
    @Multipart
    @POST("media/uploads/{uploadUuid}/chunks/{index}")
    suspend fun putMediaUploadChunk(@Path("uploadUuid") uploadUuid: String, @Path("index") index: Int, @Part chunk: MultipartBody.Part): MediaUploadWrap

    /**
     * Sends an empty POST body; after this step the upload is named through the media_upload_uuid
     * part of the two send methods below instead of having its bytes re-sent.
     */
    @POST("media/uploads/{uploadUuid}/complete")
    suspend fun completeMediaUpload(@Path("uploadUuid") uploadUuid: String): MediaUploadWrap

    /**
     * Sends no file part at all; the media is referenced through media_upload_uuid, which is
     * required, while client_msg_id is optional here, unlike in sendImage and sendVoice. Any null
     * optional part is left out of the form.
     */
    @Multipart
    @POST("conversations/{uuid}/messages") suspend fun sendMessageWithUpload(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("media_upload_uuid") mediaUploadUuid: RequestBody,
        @Part("body") body: RequestBody? = null,
        @Part("client_msg_id") clientMsgId: RequestBody? = null,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("duration_ms") durationMs: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
    ): MessageWrap

    /**
     * Mirrors sendEncryptedMedia part for part, except that the unnamed blob part is replaced by a
     * required media_upload_uuid text part. A payload field added to one method needs the same
     * addition here to keep the two paths sending the same form.
     */
    @Multipart
    @POST("conversations/{uuid}/media/ciphertext") suspend fun sendEncryptedMediaWithUpload(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody,
        @Part("client_msg_id") clientMsgId: RequestBody,
        @Part("reply_to_uuid") replyToUuid: RequestBody? = null,
        @Part("payload[alg]") alg: RequestBody,
        @Part("payload[nonce]") nonce: RequestBody,
        @Part("payload[recipient_user_id]") recipientUserId: RequestBody,
        @Part("payload[recipient_device_id]") recipientDeviceId: RequestBody? = null,
        @Part("payload[wire_version]") wireVersion: RequestBody,
        @Part("payload[dh_pub]") dhPub: RequestBody? = null,
        @Part("payload[n]") n: RequestBody? = null,
        @Part("payload[pn]") pn: RequestBody? = null,
        @Part("payload[session_id]") sessionId: RequestBody? = null,
        @Part("payload[sealed_sender]") sealedSender: RequestBody,
        @Part("payload[encrypted_media]") encryptedMedia: RequestBody,
        @Part("payload[inner_type]") innerType: RequestBody,
        @Part("payload[file_name]") fileName: RequestBody? = null,
        @Part("payload[mime]") mime: RequestBody? = null,
        @Part("payload[size]") size: RequestBody? = null,
        @Part("view_once") viewOnce: RequestBody? = null,
        @Part("media_upload_uuid") mediaUploadUuid: RequestBody,
    ): MessageWrap

    /**
     * Grouped read-only lookups and one-off posts. profileByUsername URL-encodes the username into
     * the path, readiness and appsFlags take no input, and checkout posts a UniversalCheckoutBody
     * with no path parameter.
     */
    @GET("apps/flags") suspend fun appsFlags(): AppsFlagsResponse
    @GET("profiles/u/{username}") suspend fun profileByUsername(@Path("username") username: String): UsernameProfileResponse
    @GET("readiness") suspend fun readiness(): ReadinessWrap
    @POST("checkout") suspend fun checkout(@Body body: UniversalCheckoutBody): UniversalCheckoutResponse
    @POST("humsafer/trips") suspend fun humsaferCreateTrip(@Body body: HumsaferCreateTripBody): HumsaferTripWrap
    @GET("humsafer/trips") suspend fun humsaferTrips(): HumsaferTripsResponse
    /**
     * The body defaults to HumsaferChatBody(), so the trip uuid in the path may be the only input
     * a caller supplies; the reply type is used by no other method.
     */
    @POST("humsafer/trips/{uuid}/chat") suspend fun humsaferOpenChat(@Path("uuid") uuid: String, @Body body: HumsaferChatBody = HumsaferChatBody()): HumsaferChatResponse

    /**
     * postSignal and pollSignals share the calls/{uuid} prefix. afterId is a non-null Long
     * defaulting to 0, so the query is always present, for example calls/c9/signals?after_id=0. A
     * polling loop moves forward by passing a larger afterId each round.
     */
    @POST("calls/{uuid}/signal") suspend fun postSignal(@Path("uuid") uuid: String, @Body body: CallSignalBody): CallSignalWrap

    @GET("calls/{uuid}/signals") suspend fun pollSignals(
        @Path("uuid") uuid: String,
        @Query("after_id") afterId: Long = 0L,
    ): CallSignalsResponse

    /**
     * transcribeVoice and voiceTranscript both decode VoiceTranscriptResponse, so a request to
     * transcribe and a later read of the stored transcript give results of the same shape. The
     * POST body defaults to TranscribeVoiceBody().
     */
    @POST("messages/{messageUuid}/transcribe") suspend fun transcribeVoice(
        @Path("messageUuid") messageUuid: String,
        @Body body: TranscribeVoiceBody = TranscribeVoiceBody(),
    ): VoiceTranscriptResponse
    @GET("messages/{messageUuid}/transcript") suspend fun voiceTranscript(@Path("messageUuid") messageUuid: String): VoiceTranscriptResponse

    /**
     * q is nullable, so channels() requests plain channels, while channels("news") requests
     * channels?q=news.
     */
    @GET("channels") suspend fun channels(@Query("q") q: String? = null): ChannelsIndexResponse
    @GET("channels/feed") suspend fun channelsFeed(): ChannelsFeedResponse
    @GET("channels/following") suspend fun channelsFollowing(): ChannelsListResponse
    @GET("channels/mine") suspend fun channelsMine(): ChannelsListResponse
    @GET("storage/cloud") suspend fun cloudStorage(): CloudStorageResponse
    @GET("storefronts/by-slug/{slug}") suspend fun storefrontBySlug(@Path("slug") slug: String): StorefrontBySlugResponse
    /**
     * createChannel and channel() both answer with ChannelWrap, as do follow, unfollow and mute
     * below, so any of these replies can refresh the same channel record.
     */
    @POST("channels") suspend fun createChannel(@Body body: CreateChannelBody): ChannelWrap
    /**
     * Channel invites use their own body and response classes rather than the InviteLinkBody
     * shared by groups and communities. setChannelInviteEnabled returns the same
     * ChannelInviteLinkResponse as link creation.
     */
    @POST("channels/{uuid}/invite-link") suspend fun channelInviteLink(@Path("uuid") uuid: String, @Body body: ChannelInviteLinkBody = ChannelInviteLinkBody()): ChannelInviteLinkResponse
    @POST("channels/join-invite") suspend fun joinChannelInvite(@Body body: ChannelJoinInviteBody): ChannelJoinInviteResponse
    @POST("social/rooms/join-path") suspend fun joinRoomPath(@Body body: JoinRoomPathBody): JoinRoomPathResponse
    @POST("channels/{uuid}/invite-enabled") suspend fun setChannelInviteEnabled(@Path("uuid") uuid: String, @Body body: ChannelInviteEnabledBody): ChannelInviteLinkResponse
    @GET("channels/{uuid}/followers") suspend fun channelFollowers(@Path("uuid") uuid: String): ChannelFollowersResponse
    /**
     * Returns ChannelsFeedResponse, the same type as channelsFeed, so one channel's posts and the
     * combined feed can be rendered by the same code.
     */
    @GET("channels/{uuid}/posts") suspend fun channelPosts(@Path("uuid") uuid: String): ChannelsFeedResponse
    @GET("channels/{uuid}") suspend fun channel(@Path("uuid") uuid: String): ChannelWrap

    /**
     * Both call-setup reads take no arguments and are independent of any particular call uuid,
     * unlike sfuCredentials below, which is scoped to one call.
     */
    @GET("calls/ice-servers") suspend fun iceServers(): IceServersResponse

    @GET("calls/sfu-config") suspend fun sfuConfig(): SfuConfigResponse

    @GET("communities") suspend fun communities(): CommunitiesResponse
    /**
     * Every filter is nullable with a null default, so marketplaceSellers() requests
     * marketplace/sellers with no query at all, and each non-null argument adds exactly one
     * parameter in declaration order.
     */
    @GET("marketplace/sellers") suspend fun marketplaceSellers(
        @Query("category_id") categoryId: Long? = null,
        @Query("category_slug") categorySlug: String? = null,
        @Query("seller_mode") sellerMode: String? = null,
        @Query("city") city: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("q") q: String? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
    ): MarketplaceSellersResponse
    @POST("communities") suspend fun createCommunity(@Body body: CreateCommunityBody): CommunityWrap
    /**
     * Communities reuse InviteLinkBody for invite creation and JoinInviteBody for joining, the
     * same classes the group calls use, but decode into community-specific responses. Revocation
     * is a separate body-less POST.
     */
    @POST("communities/{uuid}/invite-link") suspend fun communityInviteLink(@Path("uuid") uuid: String, @Body body: InviteLinkBody = InviteLinkBody()): CommunityInviteLinkResponse
    @POST("communities/{uuid}/invite-link/revoke") suspend fun communityRevokeInviteLink(@Path("uuid") uuid: String): CommunityInviteLinkResponse
    @POST("communities/join-invite") suspend fun communityJoinInvite(@Body body: JoinInviteBody): CommunityJoinInviteResponse
    @GET("communities/{uuid}") suspend fun community(@Path("uuid") uuid: String): CommunityWrap
    /**
     * Unlike group changes, the community edits that follow (join-request approval and rejection,
     * role change, member removal, leave) all return MessageResponse; only updateCommunity and
     * community() return CommunityWrap.
     */
    @DELETE("communities/{uuid}") suspend fun deleteCommunity(@Path("uuid") uuid: String): MessageResponse
    @PATCH("communities/{uuid}") suspend fun updateCommunity(@Path("uuid") uuid: String, @Body body: UpdateCommunityBody): CommunityWrap
    @GET("communities/{uuid}/members") suspend fun communityMembers(@Path("uuid") uuid: String): CommunityMembersResponse
    @GET("communities/{uuid}/join-requests") suspend fun communityJoinRequests(@Path("uuid") uuid: String): CommunityJoinRequestsResponse
    @GET("communities/{uuid}/announcements") suspend fun communityAnnouncements(@Path("uuid") uuid: String): CommunityAnnouncementsListResponse
    /**
     * Announcements and events each come as a list read and a post on the same path, with separate
     * response types for the list and for the created item.
     */
    @POST("communities/{uuid}/announcements") suspend fun communityPostAnnouncement(@Path("uuid") uuid: String, @Body body: CommunityAnnouncementBody): CommunityAnnouncementResponse
    @GET("communities/{uuid}/events") suspend fun communityEvents(@Path("uuid") uuid: String): CommunityEventsResponse
    @POST("communities/{uuid}/events") suspend fun communityPostEvent(@Path("uuid") uuid: String, @Body body: CommunityEventBody): CommunityEventPostResponse
    @POST("communities/{uuid}/join-requests/{requestId}/approve") suspend fun communityApproveJoinRequest(@Path("uuid") uuid: String, @Path("requestId") requestId: Long): MessageResponse
    @POST("communities/{uuid}/join-requests/{requestId}/reject") suspend fun communityRejectJoinRequest(@Path("uuid") uuid: String, @Path("requestId") requestId: Long): MessageResponse
    @PATCH("communities/{uuid}/members/{memberId}/role") suspend fun communityUpdateMemberRole(@Path("uuid") uuid: String, @Path("memberId") memberId: Long, @Body body: CommunityMemberRoleBody): MessageResponse
    @DELETE("communities/{uuid}/members/{memberId}") suspend fun communityRemoveMember(@Path("uuid") uuid: String, @Path("memberId") memberId: Long): MessageResponse
    @POST("communities/{uuid}/leave") suspend fun leaveCommunity(@Path("uuid") uuid: String): MessageResponse
    @GET("affiliates/mine") suspend fun myAffiliates(): AffiliatesResponse
    @POST("affiliates") suspend fun createAffiliate(@Body body: CreateAffiliateBody): AffiliateWrap
    /**
     * createServiceBooking starts the booking lifecycle whose later steps, from start to pay,
     * appear further down, addressed by the booking uuid.
     */
    @POST("services/bookings") suspend fun createServiceBooking(@Body body: CreateServiceBookingBody): ServiceBookingWrap

    @HTTP(method = "DELETE", path = "messages/{messageUuid}", hasBody = true) suspend fun deleteMessage(@Path("messageUuid") messageUuid: String, @Body body: DeleteMessageBody): MessageResponse

    /**
     * editMessage and getMessage both decode MessageWrap, the same type the send methods return,
     * so an edited or refetched message has the same shape as a freshly sent one.
     */
    @PATCH("messages/{messageUuid}") suspend fun editMessage(@Path("messageUuid") messageUuid: String, @Body body: EditMessageBody): MessageWrap

    @GET("messages/{messageUuid}") suspend fun getMessage(@Path("messageUuid") messageUuid: String): MessageWrap

    @POST("messages/{messageUuid}/react") suspend fun reactMessage(@Path("messageUuid") messageUuid: String, @Body body: ReactMessageBody): ReactMessageResponse

    /**
     * Delivery is acknowledged per message by uuid, while markRead below acts on a whole
     * conversation; both send empty POST bodies.
     */
    @POST("messages/{messageUuid}/delivered") suspend fun markDelivered(@Path("messageUuid") messageUuid: String): MessageWrap

    @POST("conversations/{uuid}/read") suspend fun markRead(@Path("uuid") uuid: String): MarkReadResponse

    /**
     * Marking unread takes a MarkUnreadBody, unlike markRead, which sends nothing, and each has
     * its own response type.
     */
    @POST("conversations/{uuid}/mark-unread") suspend fun markConversationUnread(@Path("uuid") uuid: String, @Body body: MarkUnreadBody): MarkUnreadResponse

    @POST("conversations/{uuid}/typing") suspend fun typing(@Path("uuid") uuid: String, @Body body: TypingBody): TypingResponse

    /**
     * The body defaults to HeartbeatBody(), so a caller can send presence without building one.
     */
    @POST("presence/heartbeat") suspend fun heartbeat(@Body body: HeartbeatBody = HeartbeatBody()): HeartbeatResponse

    /**
     * The document part carries its own form name; kycNote is a named text part that is left out
     * when null.
     */
    @Multipart
    @POST("business/me/kyc-doc") suspend fun uploadKycDoc(
        @Part document: MultipartBody.Part,
        @Part("kyc_note") kycNote: RequestBody? = null,
    ): BusinessWrap

    /**
     * matchContacts and quickAddContacts post the same MatchContactsBody and decode the same
     * MatchContactsResponse; only the endpoint differs.
     */
    @POST("social/contacts/match") suspend fun matchContacts(@Body body: MatchContactsBody): MatchContactsResponse
    @GET("social/prefs") suspend fun socialPrefs(): SocialPrefsWrap
    @GET("ai/status") suspend fun aiStatus(): AiAssistantStatusResponse
    @POST("ai/chat") suspend fun aiChat(@Body body: AiChatBody): AiChatResponse
    @GET("education-ai/status") suspend fun educationAiStatus(): EducationAiStatusResponse
    @GET("education-ai/subjects") suspend fun educationAiSubjects(): EducationAiSubjectsResponse
    @GET("education-ai/lessons") suspend fun educationAiLessons(@Query("subject_key") subjectKey: String? = null): EducationAiLessonsResponse
    @GET("education-ai/lessons/{id}") suspend fun educationAiLesson(@Path("id") id: String): EducationAiLessonResponse
    /**
     * An education session is created here and afterwards addressed by its uuid in every session
     * path below. Creation, get, and the context, memory and integrity updates all return
     * EducationAiSessionResponse.
     */
    @POST("education-ai/sessions") suspend fun educationAiCreateSession(@Body body: EducationAiCreateSessionBody): EducationAiSessionResponse
    /**
     * Both filters are nullable, so educationAiListSessions() lists without a query string, and
     * for example limit = 5 adds only limit=5.
     */
    @GET("education-ai/sessions") suspend fun educationAiListSessions(
        @Query("subject_key") subjectKey: String? = null,
        @Query("limit") limit: Int? = null,
    ): EducationAiSessionsListResponse
    @GET("education-ai/sessions/{uuid}") suspend fun educationAiGetSession(@Path("uuid") uuid: String): EducationAiSessionResponse
    @POST("education-ai/sessions/{uuid}/messages") suspend fun educationAiSendMessage(@Path("uuid") uuid: String, @Body body: EducationAiMessageBody): EducationAiMessageResponse
    /**
     * A multipart counterpart of the session message call: the image part names itself, and the
     * optional message text part is dropped when null. It decodes the same
     * EducationAiMessageResponse as the text call.
     */
    @Multipart @POST("education-ai/sessions/{uuid}/vision") suspend fun educationAiVision(
        @Path("uuid") uuid: String,
        @Part image: MultipartBody.Part,
        @Part("message") message: RequestBody? = null,
    ): EducationAiMessageResponse
    @POST("education-ai/sessions/{uuid}/apply-lesson") suspend fun educationAiApplyLesson(@Path("uuid") uuid: String, @Body body: EducationAiApplyLessonBody): EducationAiApplyLessonResponse
    /**
     * context and memory are each both cleared with DELETE and replaced with PATCH on the same
     * path, and all four return the session, so the state after either kind of change reads the
     * same way.
     */
    @DELETE("education-ai/sessions/{uuid}/context") suspend fun educationAiClearContext(@Path("uuid") uuid: String): EducationAiSessionResponse
    @DELETE("education-ai/sessions/{uuid}/memory") suspend fun educationAiClearMemory(@Path("uuid") uuid: String): EducationAiSessionResponse
    @POST("education-ai/sessions/{uuid}/feedback") suspend fun educationAiFeedback(@Path("uuid") uuid: String, @Body body: EducationAiFeedbackBody): EducationAiFeedbackResponse
    @PATCH("education-ai/sessions/{uuid}/context") suspend fun educationAiUpdateContext(@Path("uuid") uuid: String, @Body body: EducationAiContextBody): EducationAiSessionResponse
    @PATCH("education-ai/sessions/{uuid}/memory") suspend fun educationAiUpdateMemory(@Path("uuid") uuid: String, @Body body: EducationAiMemoryBody): EducationAiSessionResponse
    @PATCH("education-ai/sessions/{uuid}/integrity") suspend fun educationAiUpdateIntegrity(@Path("uuid") uuid: String, @Body body: EducationAiIntegrityBody): EducationAiSessionResponse
    /**
     * translate and updateSocialPrefs each take a JSON body; updateSocialPrefs returns the same
     * SocialPrefsWrap as the socialPrefs read.
     */
    @POST("translate") suspend fun translate(@Body body: TranslateBody): TranslateResponse
    @PATCH("social/prefs") suspend fun updateSocialPrefs(@Body body: UpdatePrefsBody): SocialPrefsWrap
    @GET("social/friends") suspend fun friends(): FriendsResponse
    /**
     * Security sessions and security history are listed separately; history entries are dismissed
     * by their Long id, and sessions are revoked by theirs.
     */
    @GET("me/security-sessions") suspend fun securitySessions(): SecuritySessionsResponse
    @GET("me/security-history") suspend fun securityHistory(): SecurityHistoryResponse
    @HTTP(method = "DELETE", path = "me/security-history/{id}", hasBody = false) suspend fun dismissSecurityHistory(@Path("id") id: Long): SecurityHistoryDismissResponse
    @DELETE("me/security-sessions/{id}") suspend fun revokeSecuritySession(@Path("id") id: Long): MessageResponse
    @POST("auth/logout") suspend fun logout(): MessageResponse
    @GET("linked-devices") suspend fun linkedDevices(): LinkedDevicesResponse
    /**
     * deviceId is optional; when null the query is omitted and the request goes to
     * linked-devices/sync-status alone.
     */
    @GET("linked-devices/sync-status") suspend fun linkedDevicesSyncStatus(@Query("device_id") deviceId: String? = null): CompanionSyncStatusWrap
    @POST("linked-devices/logout-others") suspend fun logoutOtherLinkedSessions(): LogoutOthersResponse
    @GET("plans") suspend fun plansCatalog(): PlansCatalogResponse
    @POST("plans/subscribe") suspend fun plansSubscribe(@Body body: PlanSubscribeBody): PlanSubscribeResponse
    /**
     * kind is a non-null String defaulting to "session", so revoking id 12 without naming a kind
     * sends DELETE linked-devices/12?kind=session. It shares LogoutOthersResponse with
     * logoutOtherLinkedSessions.
     */
    @DELETE("linked-devices/{id}") suspend fun revokeLinkedDevice(@Path("id") id: Long, @Query("kind") kind: String = "session"): LogoutOthersResponse
    @POST("calls/end-own-ringing") suspend fun endOwnRingingCalls(): EndOwnRingingResponse
    @GET("me/contact-card") suspend fun contactCard(): ContactCardResponse
    @POST("social/contacts/quick-add") suspend fun quickAddContacts(@Body body: MatchContactsBody): MatchContactsResponse
    /**
     * locationSuggest and geoSuggest take the same two optional filters and decode the same
     * LocationSuggestResponse from different paths.
     */
    @GET("social/locations/suggest") suspend fun locationSuggest(@Query("q") q: String? = null, @Query("limit") limit: Int? = null): LocationSuggestResponse
    /**
     * All eleven filters are nullable. Booleans are written with toString, so nearMe = true and
     * limit = 10 give social/public-rooms?near_me=true&limit=10, and with every argument null the
     * request carries no query string.
     */
    @GET("social/public-rooms") suspend fun publicRooms(
        @Query("industry_slug") industrySlug: String? = null,
        @Query("city") city: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("category") category: String? = null,
        @Query("q") q: String? = null,
        @Query("near_me") nearMe: Boolean? = null,
        @Query("sort") sort: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("include_trending") includeTrending: Boolean? = null,
        @Query("include_unread") includeUnread: Boolean? = null,
    ): PublicRoomsResponse
    @GET("social/rooms/categories") suspend fun roomCategories(): RoomCategoriesResponse
    @GET("social/rooms/industries") suspend fun roomIndustries(): RoomIndustriesResponse
    /**
     * level is the only required filter, a non-null String; the location narrowing parameters
     * after it are each added only when set.
     */
    @GET("social/rooms/hierarchy") suspend fun roomHierarchy(
        @Query("level") level: String,
        @Query("industry_slug") industrySlug: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("city") city: String? = null,
        @Query("town") town: String? = null,
        @Query("sub_town") subTown: String? = null,
        @Query("q") q: String? = null,
    ): RoomHierarchyResponse
    @GET("social/room-creator-requests") suspend fun myRoomCreatorRequests(): RoomCreatorRequestsResponse
    @POST("social/room-creator-requests") suspend fun submitRoomCreatorRequest(@Body body: RoomCreatorRequestBody): RoomCreatorRequestWrap
    @GET("social/rooms/memberships") suspend fun myRoomMemberships(): RoomMembershipSummaryDto
    /**
     * The membership quote and the seat purchase are both addressed by the room uuid, while a
     * bought seat is cancelled through its own seatUuid under social/rooms/memberships.
     */
    @POST("social/public-rooms/{uuid}/purchase") suspend fun purchaseRoomSeat(@Path("uuid") uuid: String, @Body body: PurchaseRoomSeatBody): PurchaseRoomSeatResponse
    @GET("social/public-rooms/{uuid}/membership-quote") suspend fun roomMembershipQuote(@Path("uuid") uuid: String): RoomMembershipQuoteResponse
    @POST("social/public-rooms/{uuid}/presence") suspend fun touchRoomPresence(@Path("uuid") uuid: String): RoomPresenceResponse
    @DELETE("social/rooms/memberships/{seatUuid}") suspend fun cancelRoomSeat(@Path("seatUuid") seatUuid: String): CancelRoomSeatResponse
    /**
     * The four join routes (by uuid, by slug, lounge and market hub) all return ConversationWrap,
     * so the joined room can be handled like any fetched conversation.
     */
    @POST("social/public-rooms/{uuid}/join") suspend fun joinPublicRoom(@Path("uuid") uuid: String): ConversationWrap
    @POST("social/rooms/join/{slug}") suspend fun joinPublicRoomBySlug(@Path("slug") slug: String): ConversationWrap
    @POST("social/public-lounge/join") suspend fun joinPublicLounge(): ConversationWrap
    @POST("social/market-hub/join") suspend fun joinMarketHub(): ConversationWrap
    @GET("conversations/{uuid}/room-topics") suspend fun roomTopics(@Path("uuid") uuid: String): RoomTopicsResponse
    /**
     * Returns a raw OkHttp ResponseBody instead of a decoded type; whoever calls this owns the
     * body and must close it, even when its contents are not read.
     */
    @POST("social/public-rooms/{uuid}/rules-ack") suspend fun ackRoomRules(@Path("uuid") uuid: String): ResponseBody
    /**
     * All four parameters are nullable. For example, since = "s1" and limit = 200 request
     * social/rooms/sync?since=s1&limit=200, and catalog_version and include_hub_meta are omitted.
     */
    @GET("social/rooms/sync") suspend fun roomsCatalogSync(
        @Query("since") since: String? = null,
        @Query("catalog_version") catalogVersion: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("include_hub_meta") includeHubMeta: Boolean? = null,
    ): RoomsCatalogSyncResponse
    /**
     * limit defaults to 20 but is nullable, so suggestedUsers(null) asks for suggestions without
     * any limit parameter.
     */
    @GET("social/users/suggestions") suspend fun suggestedUsers(
        @Query("limit") limit: Int? = 20,
    ): PublicUserSearchResponse
    /**
     * q is non-null here, so every search sends a q parameter; an empty string is sent as q=
     * rather than dropped.
     */
    @GET("social/users/search") suspend fun searchPublicUsers(@Query("q") q: String): PublicUserSearchResponse
    /**
     * page and per_page default to 1 and 40 and appear unless set to null. For example,
     * browsePublicUsers(sameCity = true) requests page=1&per_page=40&same_city=true.
     */
    @GET("social/users/browse") suspend fun browsePublicUsers(
        @Query("page") page: Int? = 1,
        @Query("per_page") perPage: Int? = 40,
        @Query("q") q: String? = null,
        @Query("gender") gender: String? = null,
        @Query("looking_for") lookingFor: String? = null,
        @Query("purpose") purpose: String? = null,
        @Query("city") city: String? = null,
        @Query("same_city") sameCity: Boolean? = null,
    ): PublicUserBrowseResponse
    @GET("social/users/{id}/profile") suspend fun userProfile(@Path("id") id: Long): UserProfileResponse
    /**
     * requestFriend, respondFriend and favoriteFriend all answer with FriendshipWrap; the latter
     * two address an existing record by its Long id in the path.
     */
    @POST("social/friends") suspend fun requestFriend(@Body body: FriendRequestBody): FriendshipWrap
    @POST("social/friends/{id}/respond") suspend fun respondFriend(@Path("id") id: Long, @Body body: FriendRespondBody): FriendshipWrap
    @POST("social/friends/{id}/favorite") suspend fun favoriteFriend(@Path("id") id: Long, @Body body: FavoriteFriendBody): FriendshipWrap
    @GET("blocks") suspend fun blocks(): BlocksResponse
    /**
     * Blocking posts a BlockBody, while unblocking puts the Long userId in the path and returns
     * its own UnblockResponse type.
     */
    @POST("blocks") suspend fun blockUser(@Body body: BlockBody): BlockWrap
    @DELETE("blocks/{userId}") suspend fun unblockUser(@Path("userId") userId: Long): UnblockResponse
    @POST("reports") suspend fun report(@Body body: ReportBody): ReportWrap
    @GET("reports/reasons") suspend fun reportReasons(): ReportReasonsResponse
    @GET("me/privacy") suspend fun getPrivacy(): PrivacyWrap
    @PATCH("me/privacy") suspend fun updatePrivacy(@Body body: PrivacyUpdateBody): PrivacyWrap
    /**
     * The two-step read, its update and changeAccountPin all return TwoStepWrap. setAccountPin,
     * verifyAccountPin and clearAccountPin each take the same AccountPinBody.
     */
    @GET("me/two-step") suspend fun getTwoStep(): TwoStepWrap
    @GET("realtime/config") suspend fun realtimeConfig(): RealtimeConfigResponse
    @PATCH("me/two-step") suspend fun updateTwoStep(@Body body: TwoStepUpdateBody): TwoStepWrap
    @POST("auth/account-pin") suspend fun setAccountPin(@Body body: AccountPinBody): MessageResponse
    @POST("auth/verify-account-pin") suspend fun verifyAccountPin(@Body body: AccountPinBody): AccountPinVerifyResponse
    @POST("auth/recover-account-pin") suspend fun recoverAccountPin(@Body body: RecoverAccountPinBody): MessageResponse
    @POST("auth/account-pin/change") suspend fun changeAccountPin(@Body body: AccountPinChangeBody): TwoStepWrap
    @HTTP(method = "DELETE", path = "auth/account-pin", hasBody = true) suspend fun clearAccountPin(@Body body: AccountPinBody): MessageResponse
    @GET("rfq-blocks/history") suspend fun rfqBlockHistory(): RfqBlockHistoryResponse
    /**
     * Both export calls default their body (ExportConversationBody(), ExportLimitBody()), so the
     * conversation uuid alone is enough to start one.
     */
    @POST("conversations/{uuid}/export") suspend fun exportConversation(@Path("uuid") uuid: String, @Body body: ExportConversationBody = ExportConversationBody()): ExportConversationResponse
    @POST("conversations/{uuid}/export-media") suspend fun exportWithMedia(@Path("uuid") uuid: String, @Body body: ExportLimitBody = ExportLimitBody()): ExportMediaResponse
    /**
     * Sending and requesting a payment post the same PeerPaymentCreateBody to sibling paths. Every
     * later step (receipt, pay, cancel, decline) addresses the payment by its paymentUuid and
     * returns PeerPaymentActionResponse.
     */
    @POST("conversations/{uuid}/payments/send") suspend fun sendPeerPayment(@Path("uuid") uuid: String, @Body body: PeerPaymentCreateBody): PeerPaymentActionResponse
    @POST("conversations/{uuid}/payments/request") suspend fun requestPeerPayment(@Path("uuid") uuid: String, @Body body: PeerPaymentCreateBody): PeerPaymentActionResponse
    /**
     * filter and limit are nullable; paymentHistory() requests payments with no query, and limit =
     * 25 alone gives payments?limit=25.
     */
    @GET("payments") suspend fun paymentHistory(@Query("filter") filter: String? = null, @Query("limit") limit: Int? = null): PeerPaymentHistoryResponse
    @GET("payments/{paymentUuid}") suspend fun paymentReceipt(@Path("paymentUuid") paymentUuid: String): PeerPaymentActionResponse
    @POST("payments/{paymentUuid}/pay") suspend fun payPeerPayment(@Path("paymentUuid") paymentUuid: String): PeerPaymentActionResponse
    @POST("payments/{paymentUuid}/cancel") suspend fun cancelPeerPayment(@Path("paymentUuid") paymentUuid: String): PeerPaymentActionResponse
    @POST("payments/{paymentUuid}/decline") suspend fun declinePeerPayment(@Path("paymentUuid") paymentUuid: String): PeerPaymentActionResponse
    @GET("referrals/code") suspend fun referralCode(): ReferralCodeResponse
    @GET("referrals/mine") suspend fun myReferrals(): ReferralsMineResponse
    @POST("referrals/apply") suspend fun applyReferral(@Body body: ApplyReferralBody): ApplyReferralResponse
    @GET("wallet") suspend fun wallet(): WalletResponse
    /**
     * topUp returns the full WalletResponse, while the intent, confirm and checkout variants
     * return WalletTopUpCheckoutResponse; intent and checkout send the same TopUpBody as topUp.
     */
    @POST("wallet/topup") suspend fun topUp(@Body body: TopUpBody): WalletResponse
    @POST("wallet/topup/intent") suspend fun walletTopUpIntent(@Body body: TopUpBody): WalletTopUpCheckoutResponse
    @POST("wallet/topup/confirm") suspend fun walletTopUpConfirm(@Body body: WalletTopUpConfirmBody): WalletTopUpCheckoutResponse
    @POST("wallet/topup/checkout") suspend fun walletTopUpCheckout(@Body body: TopUpBody): WalletTopUpCheckoutResponse
    @GET("backup") suspend fun backupStatus(): BackupStatusResponse
    @POST("backup/export") suspend fun backupExport(@Body body: BackupExportBody = BackupExportBody()): BackupExportResponse
    @Streaming @GET("backup/download") suspend fun backupDownload(): ResponseBody
    @POST("backup/restore") suspend fun backupRestore(@Body body: BackupRestoreBody = BackupRestoreBody()): BackupRestoreResponse
    @PATCH("backup/prefs") suspend fun backupUpdatePrefs(@Body body: BackupPrefsBody): BackupStatusResponse
    /**
     * A transfer code is created with a body-less POST and later used through claimTransferCode's
     * body. Link codes for devices follow the same create-then-claim pattern with their own
     * classes.
     */
    @POST("backup/transfer-code") suspend fun createTransferCode(): TransferCodeResponse
    @POST("backup/claim-transfer") suspend fun claimTransferCode(@Body body: TransferClaimBody): TransferClaimResponse
    @POST("linked-devices/link-code") suspend fun createLinkCode(): LinkCodeResponse
    @POST("linked-devices/claim") suspend fun claimLinkCode(@Body body: ClaimLinkCodeBody): ClaimLinkCodeResponse
    /**
     * q is required and always sent; limit defaults to 40, and filter and conversation_uuid are
     * omitted when null, so a search can be scoped to one conversation or left global.
     */
    @GET("search/messages") suspend fun searchMessages(
        @Query("q") q: String,
        @Query("limit") limit: Int? = 40,
        @Query("filter") filter: String? = null,
        @Query("conversation_uuid") conversationUuid: String? = null,
    ): MessageSearchResponse
    /**
     * limit defaults to 20 but is nullable, so searchGifs("cat") requests
     * gifs/search?q=cat&limit=20.
     */
    @GET("gifs/search") suspend fun searchGifs(@Query("q") q: String, @Query("limit") limit: Int? = 20): GifSearchResponse
    @PATCH("messages/{messageUuid}/live-location") suspend fun updateLiveLocation(@Path("messageUuid") messageUuid: String, @Body body: LiveLocationUpdateBody): MessageWrap
    @GET("chat-labels") suspend fun chatLabels(): ChatLabelsResponse
    @POST("chat-labels") suspend fun createChatLabel(@Body body: CreateChatLabelBody): ChatLabelWrap
    /**
     * updateChatLabel reuses CreateChatLabelBody, so creating and editing a label send the same
     * JSON shape; the label id is a Long in the path.
     */
    @PATCH("chat-labels/{id}") suspend fun updateChatLabel(@Path("id") id: Long, @Body body: CreateChatLabelBody): ChatLabelWrap
    @DELETE("chat-labels/{id}") suspend fun deleteChatLabel(@Path("id") id: Long): MessageResponse
    /**
     * Sends a SyncConversationLabelsBody for one conversation uuid; the response type differs from
     * the label list read.
     */
    @POST("conversations/{uuid}/labels") suspend fun syncConversationLabels(@Path("uuid") uuid: String, @Body body: SyncConversationLabelsBody): SyncConversationLabelsResponse
    @POST("starred") suspend fun starMessage(@Body body: StarMessageBody): MessageResponse
    @DELETE("starred/{messageUuid}") suspend fun unstarMessage(@Path("messageUuid") messageUuid: String): MessageResponse
    /**
     * Starring posts the message in a body, while unstarring names it in the path. The starred
     * list defaults to limit=100 and can be narrowed by conversation_uuid.
     */
    @GET("starred") suspend fun starredMessages(@Query("conversation_uuid") conversationUuid: String? = null, @Query("limit") limit: Int? = 100): StarredMessagesResponse
    /**
     * callHistory and ringingCalls both decode RingingCallsResponse from different endpoints. The
     * per-call actions below (accept, reject, end, metrics) return CallWrap, the same type as
     * startCall.
     */
    @GET("calls/history") suspend fun callHistory(): RingingCallsResponse
    @POST("calls") suspend fun startCall(@Body body: CallInviteBody): CallWrap
    @GET("calls/{uuid}") suspend fun call(@Path("uuid") uuid: String): CallWrap
    @POST("calls/{uuid}/accept") suspend fun acceptCall(@Path("uuid") uuid: String): CallWrap
    @POST("calls/{uuid}/reject") suspend fun rejectCall(@Path("uuid") uuid: String): CallWrap
    @POST("calls/{uuid}/end") suspend fun endCall(@Path("uuid") uuid: String): CallWrap
    @POST("calls/{uuid}/metrics") suspend fun postCallMetrics(@Path("uuid") uuid: String, @Body body: CallMetricsBody): CallWrap
    @POST("calls/{uuid}/sfu-remove-participant") suspend fun sfuRemoveParticipant(@Path("uuid") uuid: String, @Body body: SfuRemoveParticipantBody): SfuRemoveParticipantResponse
    @GET("calls/ringing") suspend fun ringingCalls(): RingingCallsResponse
    /**
     * page is nullable, so myCallLinks() sends no page parameter. The token methods URL-encode the
     * token into the path and share CallLinkResponse, except join.
     */
    @GET("calls/links/mine") suspend fun myCallLinks(@Query("page") page: Int? = null): CallLinksListResponse
    @POST("calls/links") suspend fun createCallLink(@Body body: CallLinkCreateBody): CallLinkResponse
    @GET("calls/links/{token}") suspend fun resolveCallLink(@Path("token") token: String): CallLinkResponse
    @POST("calls/links/{token}/join") suspend fun joinCallLink(@Path("token") token: String): CallLinkJoinResponse
    @POST("calls/links/{token}/revoke") suspend fun revokeCallLink(@Path("token") token: String): CallLinkResponse
    @GET("rfq-blocks") suspend fun rfqBlocks(): RfqBlocksResponse
    /**
     * Creation takes a body, while deletion names the other user by Long userId in the path; both
     * return RfqBlockWrap.
     */
    @POST("rfq-blocks") suspend fun createRfqBlock(@Body body: CreateRfqBlockBody): RfqBlockWrap
    @DELETE("rfq-blocks/{userId}") suspend fun deleteRfqBlock(@Path("userId") userId: Long): RfqBlockWrap
    /**
     * Each of these four conversation toggles (disappearing, mute, pin, star) posts its own body
     * class to its own path and decodes its own response type.
     */
    @POST("conversations/{uuid}/disappearing") suspend fun setDisappearing(@Path("uuid") uuid: String, @Body body: DisappearingBody): DisappearingResponse
    @POST("conversations/{uuid}/mute") suspend fun muteConversation(@Path("uuid") uuid: String, @Body body: MuteConversationBody): MuteConversationResponse
    @POST("conversations/{uuid}/pin") suspend fun pinConversation(@Path("uuid") uuid: String, @Body body: PinConversationBody): PinConversationResponse
    @POST("conversations/{uuid}/star") suspend fun starConversation(@Path("uuid") uuid: String, @Body body: StarConversationBody): StarConversationResponse
    /**
     * Pinning puts the message uuid in the path, while unpinning sends DELETE
     * conversations/{uuid}/pin with message_uuid as an optional query that disappears when null.
     * Both return ConversationWrap.
     */
    @POST("conversations/{uuid}/messages/{messageUuid}/pin") suspend fun pinMessage(
        @Path("uuid") uuid: String,
        @Path("messageUuid") messageUuid: String,
    ): ConversationWrap

    @DELETE("conversations/{uuid}/pin") suspend fun unpinMessage(@Path("uuid") uuid: String, @Query("message_uuid") messageUuid: String? = null): ConversationWrap
    /**
     * forwardMessage decodes MessagesForwardResponse, while votePoll and rsvpEvent return the
     * updated message as MessageWrap.
     */
    @POST("messages/{messageUuid}/forward") suspend fun forwardMessage(@Path("messageUuid") messageUuid: String, @Body body: ForwardMessageBody): MessagesForwardResponse
    @POST("messages/{messageUuid}/poll/vote") suspend fun votePoll(@Path("messageUuid") messageUuid: String, @Body body: VotePollBody): MessageWrap
    @POST("messages/{messageUuid}/event/rsvp") suspend fun rsvpEvent(@Path("messageUuid") messageUuid: String, @Body body: RsvpEventBody): MessageWrap
    @GET("statuses/feed") suspend fun statusFeed(): StatusFeedResponse
    @GET("statuses/mine") suspend fun myStatuses(): StatusListResponse
    /**
     * Image, video and voice statuses post multipart forms to the same statuses endpoint that
     * createStatusText reaches with JSON. body is an explicit nullable argument, and each media
     * part carries its own form name.
     */
    @Multipart @POST("statuses") suspend fun createStatusImage(@Part("type") type: RequestBody, @Part("body") body: RequestBody?, @Part image: MultipartBody.Part): StatusWrap
    @Multipart @POST("statuses") suspend fun createStatusVideo(@Part("type") type: RequestBody, @Part("body") body: RequestBody?, @Part video: MultipartBody.Part): StatusWrap
    @Multipart @POST("statuses") suspend fun createStatusVoice(@Part("type") type: RequestBody, @Part("body") body: RequestBody?, @Part voice: MultipartBody.Part): StatusWrap
    @POST("statuses") suspend fun createStatusText(@Body body: CreateStatusBody): StatusWrap
    @DELETE("statuses/{uuid}") suspend fun deleteStatus(@Path("uuid") uuid: String): MessageResponse
    @GET("statuses/{uuid}/viewers") suspend fun statusViewers(@Path("uuid") uuid: String): StatusViewersResponse
    /**
     * Lifecycle steps are addressed by the booking uuid. review, cancel, no-show and dispute
     * default their body to ServiceBookingReasonBody(); the others send an empty POST body. Every
     * step returns ServiceBookingWrap except the calendar download.
     */
    @POST("services/bookings/{uuid}/start") suspend fun startServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("services/bookings/{uuid}/submit") suspend fun submitServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("services/bookings/{uuid}/review") suspend fun reviewServiceBooking(@Path("uuid") uuid: String, @Body body: ServiceBookingReasonBody = ServiceBookingReasonBody()): ServiceBookingWrap
    @POST("services/bookings/{uuid}/cancel") suspend fun cancelServiceBooking(@Path("uuid") uuid: String, @Body body: ServiceBookingReasonBody = ServiceBookingReasonBody()): ServiceBookingWrap
    @POST("services/bookings/{uuid}/confirm") suspend fun confirmServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("services/bookings/{uuid}/en-route") suspend fun enRouteServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("services/bookings/{uuid}/complete") suspend fun completeServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("services/bookings/{uuid}/no-show") suspend fun noShowServiceBooking(@Path("uuid") uuid: String, @Body body: ServiceBookingReasonBody = ServiceBookingReasonBody()): ServiceBookingWrap
    @POST("services/bookings/{uuid}/dispute") suspend fun disputeServiceBooking(@Path("uuid") uuid: String, @Body body: ServiceBookingReasonBody = ServiceBookingReasonBody()): ServiceBookingWrap
    @GET("services/bookings/{uuid}/calendar.ics") suspend fun serviceBookingCalendarIcs(@Path("uuid") uuid: String): ResponseBody
    @POST("services/bookings/{uuid}/pay") suspend fun payServiceBooking(@Path("uuid") uuid: String): ServiceBookingWrap
    @POST("statuses/{uuid}/view") suspend fun viewStatus(@Path("uuid") uuid: String): StatusWrap
    @GET("statuses/mutes") suspend fun statusMutes(): StatusMutesResponse
    /**
     * Muting and unmuting a user's statuses use POST and DELETE on the same path and, like the
     * mute list and syncStatusMutes, return StatusMutesResponse.
     */
    @POST("statuses/mutes/{userId}") suspend fun muteStatusUser(@Path("userId") userId: Long): StatusMutesResponse
    @DELETE("statuses/mutes/{userId}") suspend fun unmuteStatusUser(@Path("userId") userId: Long): StatusMutesResponse
    @PATCH("me/status-privacy") suspend fun updateStatusPrivacyAudience(@Body body: StatusPrivacyAudienceBody): StatusPrivacyAudienceResponse
    /**
     * The except and only updates post the same StatusPrivacyExceptBody class to different paths
     * and return MeResponse, whereas the audience update has its own response type.
     */
    @PATCH("me/status-privacy-except") suspend fun updateStatusPrivacyExcept(@Body body: StatusPrivacyExceptBody): MeResponse
    @PATCH("me/status-privacy-only") suspend fun updateStatusPrivacyOnly(@Body body: StatusPrivacyExceptBody): MeResponse
    @PUT("me/username") suspend fun setUsername(@Body body: UsernameBody): UsernameSetResponse
    /**
     * username is required and always sent, so checkUsername("amy") requests
     * me/username/check?username=amy.
     */
    @GET("me/username/check") suspend fun checkUsername(@Query("username") username: String): UsernameCheckResponse
    @GET("me/chat-locks") suspend fun chatLocks(): ChatLocksResponse
    /**
     * replaceChatLocks sends the full set with PUT, while lockChat and unlockChat add or remove
     * one conversation uuid; all three return ChatLocksResponse.
     */
    @PUT("me/chat-locks") suspend fun replaceChatLocks(@Body body: ChatLocksBody): ChatLocksResponse
    @POST("me/chat-locks/{uuid}") suspend fun lockChat(@Path("uuid") uuid: String): ChatLocksResponse
    @DELETE("me/chat-locks/{uuid}") suspend fun unlockChat(@Path("uuid") uuid: String): ChatLocksResponse
    @GET("lock-folder/cloud") suspend fun lockFolderCloud(): LockFolderCloudStatusResponse
    @GET("lock-folder/cloud/files") suspend fun lockFolderCloudFiles(): LockFolderCloudFilesResponse
    /**
     * The file part carries its own form name and headers; name is a required text part sent
     * alongside it.
     */
    @Multipart @POST("lock-folder/cloud/files") suspend fun uploadLockFolderCloud(
        @Part file: MultipartBody.Part,
        @Part("name") name: RequestBody,
    ): LockFolderCloudUploadResponse
    @DELETE("lock-folder/cloud/files/{uuid}") suspend fun deleteLockFolderCloudFile(@Path("uuid") uuid: String): LockFolderCloudDeleteResponse
    @POST("lock-folder/cloud/buy") suspend fun buyLockFolderCloud(@Body body: LockFolderCloudBuyBody): LockFolderCloudBuyResponse
    /**
     * The body defaults to ClearConversationBody(), so the uuid alone is enough.
     */
    @POST("conversations/{uuid}/clear") suspend fun clearConversation(@Path("uuid") uuid: String, @Body body: ClearConversationBody = ClearConversationBody()): ClearConversationResponse
    @GET("chat-lists") suspend fun chatLists(): ChatListsResponse
    @POST("chat-lists") suspend fun createChatList(@Body body: CreateChatListBody): ChatListWrap
    @GET("chat-lists/{uuid}") suspend fun chatList(@Path("uuid") uuid: String): ChatListDetailWrap
    @PATCH("chat-lists/{uuid}") suspend fun updateChatList(@Path("uuid") uuid: String, @Body body: UpdateChatListBody): ChatListWrap
    @DELETE("chat-lists/{uuid}") suspend fun deleteChatList(@Path("uuid") uuid: String): MessageResponse
    /**
     * syncChatListMembers uses PUT with a members body and returns the detailed
     * ChatListDetailWrap, the same type chatList() returns, rather than the ChatListWrap of create
     * and update.
     */
    @PUT("chat-lists/{uuid}/members") suspend fun syncChatListMembers(@Path("uuid") uuid: String, @Body body: SyncChatListMembersBody): ChatListDetailWrap
    @GET("broadcasts") suspend fun broadcasts(): BroadcastsIndexResponse
    @POST("broadcasts") suspend fun createBroadcastList(@Body body: CreateBroadcastListBody): BroadcastListWrap
    @GET("broadcasts/{uuid}") suspend fun broadcastList(@Path("uuid") uuid: String): BroadcastListWrap
    @DELETE("broadcasts/{uuid}") suspend fun deleteBroadcastList(@Path("uuid") uuid: String): MessageResponse
    /**
     * Broadcast membership is synced with PUT like chat lists. The send, buy and stop actions
     * follow, and the ad and pack purchases default their bodies (ConsumeAdViewsBody(),
     * BuyPackBody()).
     */
    @PUT("broadcasts/{uuid}/members") suspend fun syncBroadcastMembers(@Path("uuid") uuid: String, @Body body: SyncBroadcastMembersBody): BroadcastListWrap
    @POST("broadcasts/{uuid}/send") suspend fun sendBroadcast(@Path("uuid") uuid: String, @Body body: SendBroadcastBody): BroadcastSendResponse
    @POST("broadcasts/ads/consume") suspend fun consumeAdViews(@Body body: ConsumeAdViewsBody = ConsumeAdViewsBody()): ConsumeAdViewsResponse
    @POST("broadcasts/ads/buy-views") suspend fun buyAdViews(@Body body: BuyPackBody = BuyPackBody()): BuyAdViewsResponse
    @POST("broadcasts/buy-pack") suspend fun buyBroadcastPack(@Body body: BuyPackBody = BuyPackBody()): BuyBroadcastPackResponse
    @POST("broadcasts/stop") suspend fun stopBroadcast(@Body body: StopBroadcastBody): StopBroadcastResponse
    @POST("storage/cloud/buy") suspend fun buyCloudStorage(@Body body: CloudStorageBuyBody): CloudStorageResponse
    /**
     * limit defaults to 100 and is nullable, so activityHubTimeline(null) requests the timeline
     * without a limit.
     */
    @GET("activity-hub/timeline") suspend fun activityHubTimeline(@Query("limit") limit: Int? = 100): ActivityHubTimelineResponse
    @GET("activity-hub/status") suspend fun activityHubStatus(): ActivityHubStatusResponse
    @POST("activity-hub/purchase/confirm") suspend fun activityHubConfirmPurchase(@Body body: ActivityHubConfirmBody): ActivityHubPurchaseResponse
    @GET("activity-hub/devices") suspend fun activityHubDevices(): ActivityHubDevicesResponse
    @POST("activity-hub/exports") suspend fun activityHubExport(@Body body: ActivityHubExportBody = ActivityHubExportBody()): ActivityHubExportResponse
    @GET("activity-hub/media") suspend fun activityHubMedia(): ActivityHubMediaResponse
    @GET("activity-hub/plans") suspend fun activityHubPlans(): ActivityHubPlansResponse
    /**
     * activityHubPurchase and activityHubConfirmPurchase both decode ActivityHubPurchaseResponse,
     * so a purchase and its confirmation report in the same shape.
     */
    @POST("activity-hub/purchase") suspend fun activityHubPurchase(@Body body: ActivityHubPurchaseBody): ActivityHubPurchaseResponse
    @POST("activity-hub/devices") suspend fun activityHubRegisterDevice(@Body body: ActivityHubDeviceBody): ActivityHubDeviceResponse
    /**
     * Trash items are restored by their Long id in the path, and the trash list is read
     * separately.
     */
    @POST("activity-hub/trash/{id}/restore") suspend fun activityHubRestoreTrash(@Path("id") id: Long): ActivityHubTrashItemResponse
    @GET("activity-hub/trash") suspend fun activityHubTrash(): ActivityHubTrashResponse
    /**
     * Posts the community's group set in a SyncCommunityGroupsBody and returns the whole
     * CommunityWrap.
     */
    @POST("communities/{uuid}/groups") suspend fun syncCommunityGroups(@Path("uuid") uuid: String, @Body body: SyncCommunityGroupsBody): CommunityWrap

    /**
     * All three filters are nullable, so orders() lists without a query, and for example role =
     * "seller" alone gives orders?role=seller.
     */
    @GET("orders") suspend fun orders(
        @Query("role") role: String? = null,
        @Query("lifecycle") lifecycle: String? = null,
        @Query("status") status: String? = null,
    ): OrdersResponse

    @GET("orders/{uuid}") suspend fun order(@Path("uuid") uuid: String): OrderWrap

    /**
     * Each order transition is a POST on orders/{uuid}/<step> returning OrderWrap. ship and
     * dispute default their bodies to OrderShipBody() and OrderDisputeBody(); the rest send an
     * empty body.
     */
    @POST("orders/{uuid}/accept") suspend fun acceptOrder(@Path("uuid") uuid: String): OrderWrap

    @POST("orders/{uuid}/cancel") suspend fun cancelOrder(@Path("uuid") uuid: String): OrderWrap

    @POST("orders/{uuid}/ship") suspend fun shipOrder(@Path("uuid") uuid: String, @Body body: OrderShipBody = OrderShipBody()): OrderWrap

    @POST("orders/{uuid}/deliver") suspend fun deliverOrder(@Path("uuid") uuid: String): OrderWrap

    @POST("orders/{uuid}/complete") suspend fun completeOrder(@Path("uuid") uuid: String): OrderWrap

    @POST("orders/{uuid}/dispute") suspend fun disputeOrder(@Path("uuid") uuid: String, @Body body: OrderDisputeBody = OrderDisputeBody()): OrderWrap

    @POST("business/become-seller") suspend fun becomeSeller(@Body body: BecomeSellerBody): BecomeSellerResponse

    @POST("orders") suspend fun placeOrder(@Body body: PlaceOrderBody): OrderWrap

    @POST("rfqs") suspend fun createRfq(@Body body: CreateRfqBody): RfqWrap

    /**
     * inviteCode is added only when non-null, for example rfqs/r1?invite_code=ab; without it the
     * request is plain rfqs/r1.
     */
    @GET("rfqs/{uuid}") suspend fun rfq(
        @Path("uuid") uuid: String,
        @Query("invite_code") inviteCode: String? = null,
    ): RfqWrap

    /**
     * Updating reuses CreateRfqBody, so create and update send the same JSON shape.
     */
    @PATCH("rfqs/{uuid}") suspend fun updateRfq(@Path("uuid") uuid: String, @Body body: CreateRfqBody): RfqWrap

    @POST("rfqs/{uuid}/quotes") suspend fun submitRfqQuote(
        @Path("uuid") uuid: String,
        @Body body: SubmitRfqQuoteBody,
    ): RfqQuoteWrap

    /**
     * Quote actions address the quote by its own uuid under rfq-quotes. Accept returns
     * AcceptRfqQuoteResponse, while decline and withdraw return RfqQuoteWrap.
     */
    @POST("rfq-quotes/{uuid}/accept") suspend fun acceptRfqQuote(@Path("uuid") uuid: String): AcceptRfqQuoteResponse

    @GET("rfq-quotes/mine") suspend fun myRfqQuotes(): RfqQuotesMineResponse

    @POST("rfq-quotes/{uuid}/decline") suspend fun declineRfqQuote(@Path("uuid") uuid: String): RfqQuoteWrap

    @POST("rfq-quotes/{uuid}/withdraw") suspend fun withdrawRfqQuote(@Path("uuid") uuid: String): RfqQuoteWrap

    /**
     * All five filters are nullable; categoryId is a Long and is written as decimal, so categoryId
     * = 4 gives rfqs/open?category_id=4.
     */
    @GET("rfqs/open") suspend fun openRfqs(
        @Query("category_id") categoryId: Long? = null,
        @Query("city") city: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("type") type: String? = null,
        @Query("q") q: String? = null,
    ): RfqsResponse

    @GET("rfqs") suspend fun myRfqs(): RfqsResponse

    @POST("rfqs/{uuid}/cancel") suspend fun cancelRfq(@Path("uuid") uuid: String): RfqWrap

    @GET("rfqs/hidden") suspend fun hiddenRfqs(): RfqsResponse

    /**
     * Hiding and unhiding use POST and DELETE on the same hide path and both return RfqWrap;
     * hiddenRfqs lists the hidden set.
     */
    @POST("rfqs/{uuid}/hide") suspend fun hideRfq(@Path("uuid") uuid: String): RfqWrap

    @DELETE("rfqs/{uuid}/hide") suspend fun unhideRfq(@Path("uuid") uuid: String): RfqWrap

    @POST("rfqs/{uuid}/reopen") suspend fun reopenRfq(@Path("uuid") uuid: String): RfqWrap

    /**
     * Both uploads take a single self-named part. The image upload decodes the same
     * CatalogImageUploadResponse as uploadCatalogImage below.
     */
    @Multipart
    @POST("rfqs/upload-image") suspend fun uploadRfqImage(@Part image: MultipartBody.Part): CatalogImageUploadResponse

    @Multipart
    @POST("rfqs/upload-document") suspend fun uploadRfqDocument(@Part document: MultipartBody.Part): RfqDocumentUploadResponse

    @POST("link-previews") suspend fun linkPreview(@Body body: LinkPreviewBody): LinkPreviewResponse

    @GET("storefronts/{uuid}") suspend fun storefront(@Path("uuid") uuid: String): StorefrontResponse

    /**
     * perPage defaults to 50 but is nullable, so businessCustomers(q = "li") requests
     * business/customers?q=li&per_page=50.
     */
    @GET("business/customers") suspend fun businessCustomers(
        @Query("q") q: String? = null,
        @Query("per_page") perPage: Int? = 50,
    ): BusinessCustomersResponse

    @GET("business/insights") suspend fun businessInsights(@Query("days") days: Int? = null): ShopInsightsWrap

    @GET("cart") suspend fun cart(): CartResponse

    @POST("cart/items") suspend fun addCartItem(@Body body: CartItemBody): CartResponse

    /**
     * The catalog item is named by catalogUuid in the path for both update and removal. Removal
     * adds variant_key only when given, and every cart call returns the full CartResponse.
     */
    @PATCH("cart/items/{catalogUuid}") suspend fun updateCartItem(
        @Path("catalogUuid") catalogUuid: String,
        @Body body: CartQuantityBody,
    ): CartResponse

    @DELETE("cart/items/{catalogUuid}") suspend fun removeCartItem(
        @Path("catalogUuid") catalogUuid: String,
        @Query("variant_key") variantKey: String? = null,
    ): CartResponse

    @DELETE("cart") suspend fun clearCart(): CartResponse

    /**
     * The checkout body defaults to CartCheckoutBody() and the reply has its own
     * CartCheckoutResponse type.
     */
    @POST("cart/checkout") suspend fun checkoutCart(@Body body: CartCheckoutBody = CartCheckoutBody()): CartCheckoutResponse

    @GET("addresses") suspend fun addresses(): ShippingAddressesResponse

    @POST("addresses") suspend fun createAddress(@Body body: ShippingAddressBody): ShippingAddressesResponse

    /**
     * Address ids are Strings here, unlike the Long ids used by most other collections. Every
     * address call returns the full ShippingAddressesResponse list.
     */
    @PATCH("addresses/{id}") suspend fun updateAddress(@Path("id") id: String, @Body body: ShippingAddressBody): ShippingAddressesResponse

    @DELETE("addresses/{id}") suspend fun deleteAddress(@Path("id") id: String): ShippingAddressesResponse

    @POST("sessions/purge-device") suspend fun purgeDeviceSessions(@Body body: PurgeDeviceSessionsBody): PurgeDeviceSessionsResponse

    /**
     * The peer is a Long path segment, and device_id and all_devices are each added only when set,
     * so deleteSession(5) requests DELETE sessions/5 with no query.
     */
    @DELETE("sessions/{peerId}") suspend fun deleteSession(
        @Path("peerId") peerId: Long,
        @Query("device_id") deviceId: String? = null,
        @Query("all_devices") allDevices: Boolean? = null,
    ): MessageResponse

    /**
     * getSession decodes SessionOptionalWrap, while putSession returns SessionWrap, so a read and
     * a write of the same peer session yield different wrapper types.
     */
    @GET("sessions/{peerId}") suspend fun getSession(
        @Path("peerId") peerId: Long,
        @Query("device_id") deviceId: String? = null,
    ): SessionOptionalWrap

    @PUT("sessions/{peerId}") suspend fun putSession(@Path("peerId") peerId: Long, @Body body: SessionUpsertBody): SessionWrap

    @POST("sessions/{peerId}/reset") suspend fun resetPeerSession(@Path("peerId") peerId: Long): ResetPeerSessionResponse

    /**
     * limit defaults to 100 but is nullable; since and device_id appear only when given.
     */
    @GET("sessions") suspend fun listSessions(
        @Query("limit") limit: Int? = 100,
        @Query("since") since: String? = null,
        @Query("device_id") deviceId: String? = null,
    ): SessionListWrap

    @DELETE("catalogs/{uuid}") suspend fun deleteCatalog(@Path("uuid") uuid: String): MessageResponse

    @GET("seller-plans/mine") suspend fun sellerPlansMine(): SellerPlanMineResponse

    @GET("marketplace/items/{uuid}") suspend fun marketplaceItem(@Path("uuid") uuid: String): MarketplaceItemWrap

    @GET("catalogs/mine") suspend fun myCatalogs(): CatalogsResponse

    /**
     * sort defaults to "popular" and is nullable, while perPage is a non-null Int, so per_page is
     * always sent. Prices are Doubles written with toString, so minPrice = 9.5 gives min_price=9.5
     * and maxPrice = 10.0 gives max_price=10.0.
     */
    @GET("marketplace") suspend fun marketplace(
        @Query("category_id") categoryId: Long? = null,
        @Query("type") type: String? = null,
        @Query("profile_type") profileType: String? = null,
        @Query("seller_mode") sellerMode: String? = null,
        @Query("q") q: String? = null,
        @Query("city") city: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("sort") sort: String? = "popular",
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int = 20,
        @Query("min_price") minPrice: Double? = null,
        @Query("max_price") maxPrice: Double? = null,
        @Query("in_stock") inStock: Boolean? = null,
    ): MarketplaceResponse

    @POST("catalogs") suspend fun createCatalog(@Body body: CreateCatalogBody): CatalogWrap

    /**
     * updateCatalog takes its own UpdateCatalogBody, unlike updateRfq, which reuses its create
     * body; both catalog calls return CatalogWrap.
     */
    @PATCH("catalogs/{uuid}") suspend fun updateCatalog(
        @Path("uuid") uuid: String,
        @Body body: UpdateCatalogBody,
    ): CatalogWrap

    // Passkeys, devices and account lookup
    @POST("auth/passkey/assert") suspend fun assertPasskey(@Body body: PasskeyAssertBody): PasskeyAssertResponse
    @POST("auth/passkey/assert/options") suspend fun beginPasskeyAssertion(): PasskeyOptionsResponse
    @POST("auth/passkey/register/options") suspend fun beginPasskeyRegistration(): PasskeyOptionsResponse
    @POST("auth/passkey") suspend fun registerPasskey(@Body body: PasskeyRegisterBody): PasskeyRegisterResponse
    @HTTP(method = "DELETE", path = "auth/passkey/{id}", hasBody = false) suspend fun deletePasskey(@Path("id") id: String): PasskeyRegisterResponse
    @DELETE("auth/secondary-email") suspend fun removeSecondaryEmail(): MeResponse
    @POST("devices") suspend fun registerDevice(@Body body: DeviceBody): DeviceRegisterResponse
    @HTTP(method = "DELETE", path = "devices", hasBody = true) suspend fun unregisterDevice(@Body body: DeviceBody): MessageResponse
    @POST("social/confirm-age") suspend fun confirmAge(@Body body: ConfirmAgeBody): ConfirmAgeResponse
    /**
     * lookup and startDirect post the same PhoneBody; startDirect returns ConversationWrap.
     */
    @POST("users/lookup") suspend fun lookup(@Body body: PhoneBody): LookupResponse
    @POST("conversations/direct") suspend fun startDirect(@Body body: PhoneBody): ConversationWrap
    @GET("social/friends/request-quota") suspend fun friendRequestQuota(): FriendRequestQuotaWrap
    @GET("links/resolve") suspend fun resolveContactLink(@Query("q") q: String): ResolveContactLinkResponse
    /**
     * Both parameters are nullable, so sync() requests sync with no query, and sync("c2", 50)
     * gives sync?cursor=c2&limit=50.
     */
    @GET("sync") suspend fun sync(@Query("cursor") cursor: String? = null, @Query("limit") limit: Int? = null): SyncResponse
    /**
     * Replaces the mute set with PUT, unlike the per-user POST and DELETE mute calls; all three
     * return StatusMutesResponse.
     */
    @PUT("statuses/mutes") suspend fun syncStatusMutes(@Body body: StatusMutesBody): StatusMutesResponse
    /**
     * Audio and cover are optional; a null part is left out of the request. Each must carry its
     * own form-data name to be told apart.
     */
    @Multipart @POST("statuses") suspend fun createStatusMusic(
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody?,
        @Part("title") title: RequestBody?,
        @Part("artist") artist: RequestBody?,
        @Part("link_url") linkUrl: RequestBody?,
        @Part audio: MultipartBody.Part?,
        @Part cover: MultipartBody.Part?,
    ): StatusWrap
    /**
     * Credentials are fetched per call uuid with an empty POST body. backupUpload sends a single
     * self-named file part and is separate from the backup export and download calls.
     */
    @POST("calls/{uuid}/sfu-credentials") suspend fun sfuCredentials(@Path("uuid") uuid: String): SfuCredentialsWrap
    @Multipart @POST("backup/upload") suspend fun backupUpload(@Part file: MultipartBody.Part): BackupUploadResponse

    // Conversation extras
    @POST("conversations/{uuid}/archive") suspend fun archiveConversation(@Path("uuid") uuid: String, @Body body: ArchiveConversationBody): ArchiveConversationResponse
    /**
     * Scheduled messages are listed and created under the conversation path but cancelled by
     * scheduledUuid at the top level; create and cancel return ScheduledWrap.
     */
    @DELETE("scheduled/{scheduledUuid}") suspend fun cancelScheduled(@Path("scheduledUuid") scheduledUuid: String): ScheduledWrap
    @GET("conversations/{uuid}/scheduled") suspend fun listScheduled(@Path("uuid") uuid: String): ScheduledListResponse
    @POST("conversations/{uuid}/scheduled") suspend fun scheduleMessage(@Path("uuid") uuid: String, @Body body: ScheduleMessageBody): ScheduledWrap
    /**
     * Both view-once actions address the message by uuid with an empty POST body and decode their
     * own wrapper types.
     */
    @POST("messages/{messageUuid}/view-once/open") suspend fun openViewOnce(@Path("messageUuid") messageUuid: String): ViewOnceOpenWrap
    @POST("messages/{messageUuid}/view-once/screenshot") suspend fun reportViewOnceScreenshot(@Path("messageUuid") messageUuid: String): ViewOnceScreenshotWrap

    // Channels
    @GET("channels/{uuid}/moderators") suspend fun channelModerators(@Path("uuid") uuid: String): ChannelModeratorsResponse
    /**
     * A channel post can be created as JSON or as multipart with a self-named image part; both
     * decode ChannelPostWrap, and the multipart form's body text part is required here.
     */
    @POST("channels/{uuid}/posts") suspend fun createChannelPost(@Path("uuid") uuid: String, @Body body: CreateChannelPostBody): ChannelPostWrap
    @Multipart @POST("channels/{uuid}/posts") suspend fun createChannelPostImage(
        @Path("uuid") uuid: String,
        @Part("type") type: RequestBody,
        @Part("body") body: RequestBody,
        @Part image: MultipartBody.Part,
    ): ChannelPostWrap
    @DELETE("channels/{uuid}") suspend fun deleteChannel(@Path("uuid") uuid: String): MessageResponse
    @DELETE("channels/posts/{postUuid}") suspend fun deleteChannelPost(@Path("postUuid") postUuid: String): MessageResponse
    @POST("channels/{uuid}/follow") suspend fun followChannel(@Path("uuid") uuid: String): ChannelWrap
    @POST("channels/{uuid}/unfollow") suspend fun unfollowChannel(@Path("uuid") uuid: String): ChannelWrap
    /**
     * The mute body defaults to MuteChannelBody(). Pin and react take required bodies and, like
     * view, are addressed by postUuid rather than the channel uuid.
     */
    @POST("channels/{uuid}/mute") suspend fun muteChannel(@Path("uuid") uuid: String, @Body body: MuteChannelBody = MuteChannelBody()): ChannelWrap
    @POST("channels/posts/{postUuid}/pin") suspend fun pinChannelPost(@Path("postUuid") postUuid: String, @Body body: PinChannelPostBody): ChannelPostWrap
    @POST("channels/posts/{postUuid}/react") suspend fun reactChannelPost(@Path("postUuid") postUuid: String, @Body body: ReactChannelPostBody): ChannelPostWrap
    @POST("channels/posts/{postUuid}/view") suspend fun viewChannelPost(@Path("postUuid") postUuid: String): ChannelPostWrap
    /**
     * The follower is removed by Long userId under the channel path. Follow privacy and moderator
     * assignment each post a body and have their own response types.
     */
    @DELETE("channels/{uuid}/followers/{userId}") suspend fun removeChannelFollower(@Path("uuid") uuid: String, @Path("userId") userId: Long): ChannelRemoveFollowerResponse
    @POST("channels/{uuid}/follow-privacy") suspend fun setChannelFollowPrivacy(@Path("uuid") uuid: String, @Body body: ChannelFollowPrivacyBody): ChannelFollowPrivacyResponse
    @POST("channels/{uuid}/moderators") suspend fun setChannelModerator(@Path("uuid") uuid: String, @Body body: SetChannelModeratorBody): ChannelMemberWrap

    // Room favorites
    @GET("social/rooms/favorites") suspend fun roomFavorites(): RoomFavoritesResponse
    /**
     * Favorites are added, reordered and positioned through bodies but removed by room uuid in the
     * path; add and position share AddRoomFavoriteResponse, and the others return the full
     * RoomFavoritesResponse.
     */
    @POST("social/rooms/favorites") suspend fun addRoomFavorite(@Body body: AddRoomFavoriteBody): AddRoomFavoriteResponse
    @DELETE("social/rooms/favorites/{uuid}") suspend fun removeRoomFavorite(@Path("uuid") uuid: String): RoomFavoritesResponse
    @POST("social/rooms/favorites/reorder") suspend fun reorderRoomFavorites(@Body body: ReorderRoomFavoritesBody): RoomFavoritesResponse
    @POST("social/rooms/favorites/position") suspend fun setRoomFavoritePosition(@Body body: SetRoomFavoritePositionBody): AddRoomFavoriteResponse

    // Geo
    @GET("geo/areas") suspend fun geoAreas(
        @Query("country_code") countryCode: String,
        @Query("city") city: String? = null,
        @Query("q") q: String? = null,
        @Query("limit") limit: Int? = null,
    ): GeoAreasResponse
    /**
     * The country code goes into the path and is URL-encoded, while q and limit are optional
     * queries. geoAreas above instead takes countryCode as a required query.
     */
    @GET("geo/countries/{code}/cities") suspend fun geoCities(@Path("code") code: String, @Query("q") q: String? = null, @Query("limit") limit: Int? = null): GeoCitiesResponse
    @GET("geo/countries") suspend fun geoCountries(@Query("active_only") activeOnly: Boolean? = null): GeoCountriesResponse
    @GET("geo/ladder") suspend fun geoLadderMeta(): GeoLadderMetaResponse
    /**
     * lat and lng are required Doubles written with toString, so lat = 12.5 and lng = -3.0 give
     * geo/resolve?lat=12.5&lng=-3.0.
     */
    @GET("geo/resolve") suspend fun geoResolve(@Query("lat") lat: Double, @Query("lng") lng: Double): GeoResolveResponse
    @GET("geo/suggest") suspend fun geoSuggest(@Query("q") q: String? = null, @Query("limit") limit: Int? = null): LocationSuggestResponse

    // Business and catalogs
    @GET("business/me") suspend fun myBusiness(): BusinessWrap
    @PATCH("business/me") suspend fun updateBusiness(@Body body: UpdateBusinessBody): BusinessWrap
    /**
     * Automation settings are read and patched on the same path and both return AutomationWrap;
     * categories are listed and created with a body.
     */
    @GET("me/business-automation") suspend fun getBusinessAutomation(): AutomationWrap
    @PATCH("me/business-automation") suspend fun updateBusinessAutomation(@Body body: AutomationUpdateBody): AutomationWrap
    @GET("categories") suspend fun categories(): CategoriesResponse
    @POST("categories") suspend fun createCategory(@Body body: CreateCategoryBody): CreateCategoryResponse
    /**
     * text is a required part, while image defaults to null and is left out of the form when
     * absent, so a text-only parse sends a single part.
     */
    @Multipart @POST("catalogs/smart-parse") suspend fun smartParseCatalog(
        @Part("text") text: RequestBody,
        @Part image: MultipartBody.Part? = null,
    ): SmartCatalogResponse
    @Multipart @POST("catalogs/upload-image") suspend fun uploadCatalogImage(@Part image: MultipartBody.Part): CatalogImageUploadResponse
    @GET("seller-plans") suspend fun sellerPlans(): SellerPlansResponse
    /**
     * Subscribing posts a SubscribeSellerPlanBody; the current plan is read separately through
     * sellerPlansMine.
     */
    @POST("seller-plans/subscribe") suspend fun subscribeSellerPlan(@Body body: SubscribeSellerPlanBody): SubscribeSellerPlanResponse

    // Lead verify
    @POST("lead-verify/cancel") suspend fun leadVerifyCancel(): LeadVerifyStatusResponse
    /**
     * Checkout returns LeadVerifyCheckoutResponse, while confirm, cancel and status all decode
     * LeadVerifyStatusResponse, so every state change reads back as a status.
     */
    @POST("lead-verify/checkout") suspend fun leadVerifyCheckout(@Body body: LeadVerifyCheckoutBody): LeadVerifyCheckoutResponse
    @POST("lead-verify/checkout/confirm") suspend fun leadVerifyConfirmCheckout(@Body body: LeadVerifyConfirmBody): LeadVerifyStatusResponse
    @GET("lead-verify/plans") suspend fun leadVerifyPlans(): LeadVerifyPlansResponse
    @GET("lead-verify/status") suspend fun leadVerifyStatus(): LeadVerifyStatusResponse

    // Services
    @GET("services/favorites") suspend fun servicesFavorites(): ServiceVenueFavoritesResponse
    /**
     * Adding and removing a favorite both decode ServiceVenueFavoriteResult; adding sends a body,
     * and removal names the venue by uuid.
     */
    @POST("services/favorites") suspend fun addServiceFavorite(@Body body: ServiceVenueFavoriteBody): ServiceVenueFavoriteResult
    @DELETE("services/favorites/{uuid}") suspend fun removeServiceFavorite(@Path("uuid") uuid: String): ServiceVenueFavoriteResult
    @GET("services/staff/{uuid}/packages") suspend fun servicesStaffPackages(@Path("uuid") uuid: String): ServicesPackageStubDto
    /**
     * The booking and join bodies default to ServicesPackageBookBody() and
     * ServicesWaitlistJoinBody(); the read and the write on each path return the same stub type.
     */
    @POST("services/staff/{uuid}/packages") suspend fun bookServicesStaffPackage(@Path("uuid") uuid: String, @Body body: ServicesPackageBookBody = ServicesPackageBookBody()): ServicesPackageStubDto
    @GET("services/staff/{uuid}/waitlist") suspend fun servicesStaffWaitlist(@Path("uuid") uuid: String): ServicesWaitlistStubDto
    @POST("services/staff/{uuid}/waitlist") suspend fun joinServicesStaffWaitlist(@Path("uuid") uuid: String, @Body body: ServicesWaitlistJoinBody = ServicesWaitlistJoinBody()): ServicesWaitlistStubDto
    @GET("services/booking-cart") suspend fun serviceBookingCart(): ServiceBookingCartResponse
    /**
     * Cart lines are removed by a String lineId in the path, and checkout defaults its body to
     * ServiceBookingCartCheckoutBody().
     */
    @POST("services/booking-cart/items") suspend fun serviceBookingCartAdd(@Body body: ServiceBookingCartAddBody): ServiceBookingCartResponse
    @POST("services/booking-cart/checkout") suspend fun serviceBookingCartCheckout(@Body body: ServiceBookingCartCheckoutBody = ServiceBookingCartCheckoutBody()): ServiceBookingCartCheckoutResponse
    @DELETE("services/booking-cart/items/{lineId}") suspend fun serviceBookingCartRemove(@Path("lineId") lineId: String): ServiceBookingCartResponse
    /**
     * All three parameters are non-null with defaults, so they are always sent: servicesBookings()
     * requests services/bookings?role=buyer&per_page=20&page=1.
     */
    @GET("services/bookings") suspend fun servicesBookings(
        @Query("role") role: String = "buyer",
        @Query("per_page") perPage: Int = 20,
        @Query("page") page: Int = 1,
    ): ServicesBookingsResponse
    @GET("services/catalog") suspend fun servicesCatalog(): ServicesCatalogResponse
    @GET("services/categories/{slug}/children") suspend fun servicesCategoryChildren(@Path("slug") slug: String): ServicesCategoryChildrenResponse
    @GET("services/featured") suspend fun servicesFeatured(): ServicesFeaturedResponse
    /**
     * Both filters are nullable, and expandSupers = true adds expand_supers=true. servicesSupers
     * and servicesTaxonomy accept the same audience filter.
     */
    @GET("services/home") suspend fun servicesHome(@Query("audience") audience: String? = null, @Query("expand_supers") expandSupers: Boolean? = null): ServicesHomeResponse
    /**
     * perPage is a non-null Int defaulting to 12 and is always sent; the other eight filters
     * appear only when non-null, and minRating is written with toString, for example
     * min_rating=4.5.
     */
    @GET("services/search") suspend fun servicesSearch(
        @Query("q") q: String? = null,
        @Query("city") city: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("mode") mode: String? = null,
        @Query("audience") audience: String? = null,
        @Query("per_page") perPage: Int = 12,
        @Query("open_now") openNow: Boolean? = null,
        @Query("min_rating") minRating: Double? = null,
        @Query("sort") sort: String? = null,
    ): ServicesSearchResponse
    /**
     * Of the 21 filters only perPage is non-null (default 24), so servicesStaff() requests
     * services/staff?per_page=24. Coordinates and radius are Doubles added only when set, for
     * example lat=1.0&lng=2.0&radius_km=5.0.
     */
    @GET("services/staff") suspend fun servicesStaff(
        @Query("service_slug") serviceSlug: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("city") city: String? = null,
        @Query("town") town: String? = null,
        @Query("sub_town") subTown: String? = null,
        @Query("area") area: String? = null,
        @Query("q") q: String? = null,
        @Query("mode") mode: String? = null,
        @Query("per_page") perPage: Int = 24,
        @Query("open_now") openNow: Boolean? = null,
        @Query("min_rating") minRating: Double? = null,
        @Query("sort") sort: String? = null,
        @Query("verified_only") verifiedOnly: Boolean? = null,
        @Query("offers_deals") offersDeals: Boolean? = null,
        @Query("amenity") amenity: String? = null,
        @Query("has_team") hasTeam: Boolean? = null,
        @Query("instant_book") instantBook: Boolean? = null,
        @Query("service_audience") serviceAudience: String? = null,
        @Query("lat") lat: Double? = null,
        @Query("lng") lng: Double? = null,
        @Query("radius_km") radiusKm: Double? = null,
    ): ServicesStaffResponse
    @GET("services/staff/{uuid}") suspend fun servicesStaffProfile(@Path("uuid") uuid: String): ServicesStaffWrap
    /**
     * date is a required String and durationMinutes a non-null Int defaulting to 60, so both are
     * always sent, for example date=d&duration_minutes=60; team_member_uuid is added only when
     * given.
     */
    @GET("services/staff/{uuid}/slots") suspend fun servicesStaffSlots(
        @Path("uuid") uuid: String,
        @Query("date") date: String,
        @Query("duration_minutes") durationMinutes: Int = 60,
        @Query("team_member_uuid") teamMemberUuid: String? = null,
    ): ServicesSlotsResponse
    @GET("services/supers") suspend fun servicesSupers(@Query("audience") audience: String? = null): ServicesSupersResponse
    @GET("services/taxonomy") suspend fun servicesTaxonomy(@Query("audience") audience: String? = null): ServicesTaxonomyResponse
    /**
     * Gallery edits use PATCH with a body, while photo and video uploads each send a single
     * self-named part; all three decode ServiceGalleryUploadResponse.
     */
    @PATCH("services/me/gallery") suspend fun updateServiceGallery(@Body body: ServiceGalleryUpdateBody): ServiceGalleryUploadResponse
    @Multipart @POST("services/me/gallery/upload") suspend fun uploadServiceGalleryPhoto(@Part image: MultipartBody.Part): ServiceGalleryUploadResponse
    @Multipart @POST("services/me/gallery/upload-video") suspend fun uploadServiceGalleryVideo(@Part video: MultipartBody.Part): ServiceGalleryUploadResponse

    // Stickers
    @GET("sticker-packs") suspend fun stickerPacks(@Query("q") q: String? = null): StickerPacksResponse
    /**
     * Installing and uninstalling use POST and DELETE on the same install path. Install returns
     * StickerPackWrap, while uninstall returns only a MessageResponse.
     */
    @GET("sticker-packs/{uuid}") suspend fun stickerPack(@Path("uuid") uuid: String): StickerPackWrap
    @GET("sticker-packs/installed") suspend fun installedStickerPacks(): StickerPacksResponse
    @POST("sticker-packs/{uuid}/install") suspend fun installStickerPack(@Path("uuid") uuid: String): StickerPackWrap
    @DELETE("sticker-packs/{uuid}/install") suspend fun uninstallStickerPack(@Path("uuid") uuid: String): MessageResponse
    @POST("sticker-packs/{uuid}/favorite") suspend fun favoriteStickerPack(@Path("uuid") uuid: String, @Body body: FavoriteStickerPackBody): StickerPackWrap
    @GET("sticker-packs/frequent") suspend fun stickerFrequents(): StickerFrequentsResponse
    @GET("sticker-packs/recents") suspend fun stickerRecents(): StickerRecentsResponse
    /**
     * recordStickerRecent adds one entry with POST, while syncStickerRecents replaces the set with
     * PUT; both return StickerRecentsResponse.
     */
    @POST("sticker-packs/recents") suspend fun recordStickerRecent(@Body body: StickerRecentBody): StickerRecentsResponse
    @PUT("sticker-packs/recents") suspend fun syncStickerRecents(@Body body: StickerRecentsSyncBody): StickerRecentsResponse
    /**
     * emoji must be passed explicitly but may be null, is_animated defaults to null, and any null
     * text part is dropped. The image part names itself.
     */
    @Multipart @POST("sticker-packs/{uuid}/stickers") suspend fun addStickerToPack(
        @Path("uuid") uuid: String,
        @Part("emoji") emoji: RequestBody?,
        @Part("is_animated") isAnimated: RequestBody? = null,
        @Part image: MultipartBody.Part,
    ): StickerPackWrap
    /**
     * name is required, while emoji and is_animated follow the same null-dropping rules as
     * addStickerToPack; the single image part creates a new pack.
     */
    @Multipart @POST("sticker-packs/from-photo") suspend fun createStickerPackFromPhoto(
        @Part("name") name: RequestBody,
        @Part("emoji") emoji: RequestBody?,
        @Part("is_animated") isAnimated: RequestBody? = null,
        @Part image: MultipartBody.Part,
    ): StickerPackWrap
    /**
     * Each element of images is added as its own part in list order, so three photos send three
     * image parts, and an empty list sends only the text parts.
     */
    @Multipart @POST("sticker-packs/from-photos") suspend fun createStickerPackFromPhotos(
        @Part("name") name: RequestBody,
        @Part("emoji") emoji: RequestBody?,
        @Part("is_animated") isAnimated: RequestBody? = null,
        @Part images: List<MultipartBody.Part>,
    ): StickerPackWrap

}
