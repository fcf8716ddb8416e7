/*
 * Reads device coordinates as latitude/longitude pairs. lastKnownLatLng returns a cached fix and
 * tries the network provider before GPS. awaitLatLng falls back to one current-location request on
 * API 30+, bounded by a timeout. resolveLastKnown wraps the cached fix in a ResolvedLocation.
 * Callers must already hold location permission, since the permission lint check is suppressed.
 */
package com.qualeno.messenger.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

object LocationHelper {

    @SuppressLint("MissingPermission")
    fun lastKnownLatLng(context: Context): Pair<Double, Double>? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val loc = listOf(
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER,
        ).firstNotNullOfOrNull { prov ->
            runCatching {
                // A disabled provider and a thrown exception, such as a SecurityException, both
                // count as no fix, so the next provider is tried.
                if (lm.isProviderEnabled(prov)) lm.getLastKnownLocation(prov) else null
            }.getOrNull()
        } ?: return null
        return loc.latitude to loc.longitude
    }

    /** Сначала последняя известная точка, иначе один запрос текущей с таймаутом. */
    @SuppressLint("MissingPermission")
    suspend fun awaitLatLng(context: Context, timeoutMs: Long = 8_000L): Pair<Double, Double>? =
        withContext(Dispatchers.IO) {
            // A cached fix returns at once and skips both the timeout and the live request.
            lastKnownLatLng(context)?.let { return@withContext it }
            withTimeoutOrNull(timeoutMs) {
                // getCurrentLocation exists from API 30, so older devices get null here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return@withTimeoutOrNull null
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val provider =
                    when {
                        lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                        lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                        else -> return@withTimeoutOrNull null
                    }
                suspendCancellableCoroutine { cont ->
                    val cancel = CancellationSignal()
                    // If the timeout cancels the coroutine, the pending location request is
                    // cancelled too.
                    cont.invokeOnCancellation { cancel.cancel() }
                    val ex = context.mainExecutor
                    runCatching {
                        lm.getCurrentLocation(provider, cancel, ex) { location ->
                            if (!cont.isActive) {
                                return@getCurrentLocation
                            }
                            // A null location from the provider gives null rather than a pair.
                            cont.resume(
                                location?.let { loc ->
                                    loc.latitude to loc.longitude
                                }
                            )
                        }
                    }.onFailure {
                        // If the request cannot be started, the result is null instead of waiting
                        // for the timeout.
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                }
            }
        }

    /** Короткая метка без обратного геокодинга. */
    fun resolveLastKnown(context: Context): ResolvedLocation? {
        // Uses the fixed label "Nearby" as the city, with no country and no geocoder lookup.
        val (lat, lng) = lastKnownLatLng(context) ?: return null
        return ResolvedLocation(
            city = "Nearby",
            countryCode = null,
            latitude = lat,
            longitude = lng,
        )
    }
}
