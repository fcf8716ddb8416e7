/*
 * Builds and holds the app's process-wide objects: local stores over the application context, a
 * Room database, one HTTP API that reads the token from the token store on each request, and the
 * repositories built on that API. Kotlin runs property initializers top to bottom, so every object
 * must come after the ones it takes. Background work such as outbox flushing runs in one
 * supervisor scope on the IO dispatcher, so a failed job does not cancel the others.
 */
package com.qualeno.messenger

import android.content.Context
import android.util.Log

import com.qualeno.messenger.data.AiAssistantRepository
import com.qualeno.messenger.data.AppSyncCoordinator
import com.qualeno.messenger.data.AppsFlagsRepository
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.ConnectivityObserver
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.MessengerDiskCache
import com.qualeno.messenger.data.OutboxFlushScheduler
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.RoomsDiskCache
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiBase
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PerformanceBonusApi
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.data.local.room.MessengerDatabase
import com.qualeno.messenger.data.local.room.MessengerRoomStore
import com.qualeno.messenger.data.realtime.RealtimeHub

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Manual dependency container. Repositories are process-scoped. */
class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so the process-scoped container never holds on to the
     * Activity or Service it was built from.
     */
    private val appContext = context.applicationContext

    /** Process-scoped background scope (survives screen navigation). */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val tokenStore = TokenStore(appContext)
    val settingsPrefs = SettingsPrefs(appContext)
    val planEntitlements = PlanEntitlementStore(appContext)
    val diskCache = MessengerDiskCache(appContext)
    val roomsDiskCache = RoomsDiskCache(appContext)
    /** Persistent messenger database (Room). */
    val messengerDb = MessengerDatabase.getInstance(appContext)
    /**
     * Wraps the database and the disk cache declared above, so it must stay below both.
     */
    val roomStore = MessengerRoomStore(messengerDb, diskCache)
    val connectivity = ConnectivityObserver(appContext)
    /**
     * The outbox stores its queue in the same database, through its outbox DAO.
     */
    val messageOutbox = MessageOutbox(appContext, messengerDb.outboxDao())

    /** Shared API client; the auth token is supplied lazily from [tokenStore]. */
    val api: MessengerApi = ApiClient.create(
        baseUrl = ApiBase.url("https://messenger-api.example/api/v1/messenger/"),
        tokenProvider = { tokenStore.token },
    )

    /**
     * The trailing callback blocks its calling thread until the room store and then the rooms disk
     * cache are cleared on the IO dispatcher; when AuthRepository calls it is decided there.
     */
    val authRepository = AuthRepository(api, tokenStore, diskCache, messageOutbox) {
        runBlocking(Dispatchers.IO) {
            roomStore.clearAll()
            roomsDiskCache.clearAll()
        }
    }
    /**
     * Chat reads go through both the disk cache and the Room-backed store.
     */
    val chatRepository = ChatRepository(api, diskCache, roomStore)
    val commerceRepository = CommerceRepository(api)

    /** Separate API interface on the same base URL and token as [api]. */
    val performanceBonusRepository = PerformanceBonusRepository(
        ApiClient.create(
            baseUrl = ApiBase.url("https://messenger-api.example/api/v1/messenger/"),
            tokenProvider = { tokenStore.token },
            PerformanceBonusApi::class.java,
        ),
    )

    val callRepository = CallRepository(api)
    val statusRepository = StatusRepository(api)
    val stickerPackRepository = StickerPackRepository(api)
    /**
     * Contacts come from the database's contact DAO, alongside the rooms disk cache.
     */
    val socialRepository = SocialRepository(api, roomsDiskCache, messengerDb.contactDao())
    val geoLadderRepository = GeoLadderRepository(api)
    val broadcastRepository = BroadcastRepository(api)
    val channelRepository = ChannelRepository(api)
    val aiAssistantRepository = AiAssistantRepository(api)
    val educationAiRepository = EducationAiRepository(api)
    val featuresRepository = FeaturesRepository(api)
    val appsFlagsRepository = AppsFlagsRepository(appContext, api)

    /**
     * Flushes by two paths: it enqueues the scheduled flush and also starts an immediate flush in
     * appScope. The reason only labels the log lines.
     */
    fun flushOutboxAsync(reason: String = "manual") {
        OutboxFlushScheduler.enqueue(appContext)
        appScope.launch {
            try {
                val ok = messageOutbox.flush(chatRepository)
                Log.i("OutboxFlush", "appScope flush reason=$reason ok=$ok")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Any other error is logged and swallowed, so a failed flush neither crashes the
                // app nor affects sibling jobs in the supervisor scope.
                Log.w("OutboxFlush", "appScope flush failed reason=$reason: ${e.message}")
            }
        }
    }

    /**
     * The hub gets the token through a lambda, so it sees the current token after login or logout.
     */
    val realtimeHub = RealtimeHub(api) { tokenStore.token }

    val syncCoordinator = AppSyncCoordinator(
        context = appContext,
        auth = authRepository,
        chatRepo = chatRepository,
        realtimeHub = realtimeHub,
        connectivity = connectivity,
        tokenStore = tokenStore,
        api = api,
        messageOutbox = messageOutbox,
    )

    /**
     * With no replay and one buffer slot, an emit with no collectors is dropped. If one event is
     * still pending for a slow collector, tryEmit returns false and the new event is dropped.
     */
    private val _catalogPublished = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val catalogPublishedEvents: SharedFlow<Unit> = _catalogPublished.asSharedFlow()

    /**
     * Never suspends, so it can be called from any thread; calls made while an event is pending
     * merge into that one event.
     */
    fun notifyCatalogPublished() {
        _catalogPublished.tryEmit(Unit)
    }

}
