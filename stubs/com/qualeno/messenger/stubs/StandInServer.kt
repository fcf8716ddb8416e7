/*
 * STAND-IN for the app's backend (the HTTP API of data/api/MessengerApi.kt), which cannot be had here.
 * An in-memory server on 127.0.0.1, written from the app's callers: each endpoint that a job calls does
 * the real work on StandInState and answers in the JSON shape that the app's DTO parses. Endpoints live
 * in one file per area (AuthEndpoints.kt, ChatEndpoints.kt, ...), each an extension that registers routes.
 * start() sets the app's one setting, the system property `messenger.api.base`, to this server.
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.ByteString

class StandInServer : Closeable {
    val state = StandInState()
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()

    /** Base URL of the API, as the app's Retrofit client wants it (ends with '/'). */
    val baseUrl: String get() = server.url(API_PREFIX).toString()

    /** Registers [handler] for [method] and a path relative to the API base; `{name}` matches one segment. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        val rx = Regex("^" + path.replace(Regex("\\{[a-zA-Z_]+\\}"), "([^/]+)") + "$")
        routes += Route(method, rx, handler)
    }

    fun start(): StandInServer {
        registerAll()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                handle(request).setHeadersDelay(answerDelay(request), TimeUnit.MILLISECONDS)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty(BASE_PROPERTY, baseUrl)
        return this
    }

    override fun close() {
        closeHooks.forEach { runCatching { it() } }
        System.clearProperty(BASE_PROPERTY)
        server.shutdown()
    }

    internal val closeHooks = mutableListOf<() -> Unit>()

    /** How long the answer to a request is held back (ms), as on a slow network; none unless a test sets it. */
    @Volatile var answerDelay: (RecordedRequest) -> Long = { 0L }

    /** While true the server is down: each connection is dropped unanswered, as a backend that cannot be reached. */
    @Volatile var down = false

    private fun handle(request: RecordedRequest): MockResponse {
        if (down) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val full = request.requestUrl?.encodedPath.orEmpty()
        val path = full.removePrefix(API_PREFIX)
        val route = routes.firstOrNull { it.method == request.method && it.pattern.matches(path) }
            ?: return json(404, mapOf("message" to "Not found: ${request.method} $path"))
        val groups = route.pattern.find(path)!!.groupValues.drop(1)
        val call = Call(this, request, groups)
        return try {
            synchronized(state) {
                when (val out = route.handler(call)) {
                    is MockResponse -> out
                    null -> json(200, emptyMap<String, Any>())
                    else -> json(200, out)
                }
            }
        } catch (e: HttpError) {
            json(e.code, mapOf("message" to e.message))
        }
    }

    private class Route(val method: String, val pattern: Regex, val handler: (Call) -> Any?)

    /** One request: path groups, JSON body, query and the signed-in user of its Bearer token. */
    class Call(val server: StandInServer, val request: RecordedRequest, val groups: List<String>) {
        val state: StandInState get() = server.state
        val bodyText: String by lazy { request.body.clone().readUtf8() }
        val body: JsonObject by lazy {
            runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrElse { JsonObject() }
        }
        fun query(name: String): String? = request.requestUrl?.queryParameter(name)
        fun str(name: String): String? = parts.firstOrNull { it.name == name && it.fileName == null }?.bytes?.utf8()
            ?: body.get(name)?.takeUnless { it.isJsonNull }?.asString
        /** One part of a multipart/form-data body: a text field, or a file when it has a fileName. */
        class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteString)
        val parts: List<Part> by lazy {
            val type = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.takeIf { it.type == "multipart" }
            val reader = MultipartReader(request.body.clone(), type?.parameter("boundary") ?: return@lazy emptyList())
            generateSequence { reader.nextPart() }.map { p ->
                val disposition = p.headers["Content-Disposition"].orEmpty()
                fun param(key: String) = Regex("\\b$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                Part(param("name").orEmpty(), param("filename"), p.headers["Content-Type"], p.body.readByteString())
            }.toList()
        }
        val files: List<Part> get() = parts.filter { it.fileName != null }
        fun token(): String? = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        /** The user of the Bearer token; 401 when there is none or it is unknown. */
        fun user(): StandInState.User = state.userByToken(token()) ?: throw HttpError(401, "Unauthenticated.")
    }

    class HttpError(val code: Int, message: String) : RuntimeException(message)

    /** Area files add their routes here. */
    private fun registerAll() {
        areas.forEach { it(this) }
    }

    companion object {
        const val API_PREFIX = "/api/v1/messenger/"
        const val BASE_PROPERTY = "messenger.api.base"
        private val gson = Gson()

        /** Route registrations by area; each area file appends one. */
        val areas: List<(StandInServer) -> Unit> = listOf(
            { it.authEndpoints() },
            { it.accountEndpoints(); it.syncEndpoints() },
            { it.realtimeEndpoints() },
            { it.chatEndpoints() },
            { it.messageEndpoints() },
            { it.mediaEndpoints(); it.aiEndpoints() },
            { it.chatListEndpoints() },
            { it.groupEndpoints() },
            { it.onboardingEndpoints() },
            { it.conversationExtrasEndpoints() },
            { it.mediaSendEndpoints() },
            { it.locationEndpoints() },
            { it.composeSendEndpoints() },
            { it.customChatListEndpoints() },
            { it.broadcastEndpoints() },
            { it.communityEndpoints() },
            { it.deviceSettingsEndpoints() },
            { it.accountSecurityEndpoints() },
            { it.securityEndpoints() },
            { it.transferEndpoints() },
            { it.callLinkEndpoints() },
            { it.callEndpoints() },
            { it.channelEndpoints() },
            { it.statusEndpoints() },
            { it.contactEndpoints() },
            { it.usernameEndpoints() },
            { it.friendEndpoints() },
            { it.roomEndpoints() },
            { it.meEndpoints() },
            { it.cartEndpoints() },
            { it.listingEndpoints() },
            { it.orderEndpoints() },
            { it.shopEndpoints() },
            { it.sellerToolsEndpoints() },
            { it.rfqEndpoints() },
            { it.marketEndpoints() },
            { it.storefrontEndpoints() },
            { it.servicesBookingHistoryEndpoints() },
            { it.paymentEndpoints() },
            { it.performanceBonusEndpoints() },
            { it.servicesStaffEndpoints() },
            { it.servicesBookingEndpoints() },
            { it.servicesCatalogEndpoints() },
            { it.chatSettingsEndpoints() },
            { it.backupPlansEndpoints() },
            { it.storageEndpoints() },
            { it.helpEndpoints() },
            { it.privacySettingsEndpoints() },
            { it.appsEndpoints() },
            { it.activityHubLeadVerifyEndpoints() },
            { it.lockFolderCloudEndpoints() },
            { it.educationEndpoints() },
            { it.stickerEndpoints() },
            { it.deepLinkEndpoints() },
            { it.pushDeliveryEndpoints() },
        )

        fun json(code: Int, payload: Any): MockResponse = MockResponse()
            .setResponseCode(code)
            .setHeader("Content-Type", "application/json")
            .setBody(if (payload is JsonElement) payload.toString() else gson.toJson(payload))
    }
}
