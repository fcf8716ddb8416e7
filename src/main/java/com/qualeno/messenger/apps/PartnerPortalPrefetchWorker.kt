/*
 * Background job that sends one GET to each partner portal URL. It builds its own HTTP client on
 * every run, walks PartnerPortals.all in order, and returns success whatever the individual
 * fetches do.
 */
package com.qualeno.messenger.apps

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Warms partner portal pages with a GET request to each portal URL. */
class PartnerPortalPrefetchWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val client = OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
        PartnerPortals.all.forEach { spec ->
            prefetchUrl(client, spec.url)
        }
        Result.success()
    }

    private fun prefetchUrl(client: OkHttpClient, url: String) {
        val u = url.trim()
        // Skips blank entries and entries that do not start with http; only the prefix is checked.
        if (!u.startsWith("http", ignoreCase = true)) return
        // Any network or URL error is swallowed here, so one failing portal never stops the loop
        // or fails the work.
        runCatching {
            client.newCall(
                Request.Builder()
                    .url(u)
                    .header("Accept", "text/html,application/xhtml+xml")
                    .get()
                    .build(),
            ).execute().use { it.body?.close() }
        }
    }
}
