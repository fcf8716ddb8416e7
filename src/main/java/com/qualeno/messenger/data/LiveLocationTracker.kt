/*
 * Sends the device's last known coordinates for one message to the chat repository every 25
 * seconds until a deadline, from a coroutine on the IO dispatcher. Only one session exists at a
 * time: start calls stop first, and the shared job and activeMessageUuid fields mark the current
 * session. Callbacks run on the main dispatcher, and when the deadline passes the session clears
 * itself and reports its end only if it is still the active one.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * Периодически отправляет координаты в [ChatRepository.updateLiveLocation] через [LocationManager] (без Google Play Services).
 */
object LiveLocationTracker {
    private var job: Job? = null

    private var activeMessageUuid: String? = null

    fun isTracking(messageUuid: String?): Boolean =
        messageUuid != null && messageUuid == activeMessageUuid && job?.isActive == true

    fun stop() {
        job?.cancel()
        job = null
        activeMessageUuid = null
    }

    fun start(
        scope: CoroutineScope,
        context: Context,
        chat: ChatRepository,
        messageUuid: String,
        durationMinutes: Int,
        onUpdated: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null,
        onEnded: (() -> Unit)? = null,
    ) {
        stop()
        activeMessageUuid = messageUuid
        // For example, 15 minutes gives 900,000 ms, and the Long literal makes the product a Long,
        // so it cannot overflow Int.
        val endsAt = System.currentTimeMillis() + durationMinutes * 60_000L
        job = scope.launch(Dispatchers.IO) {
            while (isActive && System.currentTimeMillis() < endsAt) {
                val coords = resolveCoords(context)
                // When no provider has a location, this round sends nothing and just waits for the
                // next one.
                if (coords != null) {
                    val r = runCatching {
                        chat.updateLiveLocation(messageUuid, coords.first, coords.second)
                    }
                    if (r.isSuccess) {
                        withContext(Dispatchers.Main) { onUpdated?.invoke() }
                    } else {
                        r.exceptionOrNull()?.let { e ->
                            withContext(Dispatchers.Main) {
                                onError?.invoke(ApiError.message(e))
                            }
                        }
                    }
                }
                delay(25_000)
            }
            withContext(Dispatchers.Main) {
                // Clears state only if this message is still the active one, so a session started
                // for another message meanwhile is left running.
                if (activeMessageUuid == messageUuid) {
                    stop()
                    onEnded?.invoke()
                }
            }
        }
    }

    private fun resolveCoords(context: Context): Pair<Double, Double>? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is tried first, then the network provider, and the first non-null last known
        // location wins.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // runCatching turns exceptions from the provider calls, such as a missing location
            // permission, into null.
            val loc: Location? = runCatching {
                if (lm.isProviderEnabled(provider)) lm.getLastKnownLocation(provider) else null
            }.getOrNull()
            if (loc != null) return loc.latitude to loc.longitude
        }
        return null
    }
}
