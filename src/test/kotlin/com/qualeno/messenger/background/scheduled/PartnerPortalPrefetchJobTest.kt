package com.qualeno.messenger.background.scheduled

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.apps.PartnerPortals
import com.qualeno.messenger.start.presentOnlineDevice
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start enqueues the unique work `partner_portal_prefetch` (network required),
 * and WorkManager runs PartnerPortalPrefetchWorker, which requests each partner portal page once,
 * in order. The portals are external hosts that no setting of the app points elsewhere: the
 * device's proxy setting (the platform's ProxySelector) records each request and leads it to a
 * closed port on this machine, so the worker runs up to each fetch and on past its failure.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PartnerPortalPrefetchJobTest : SignedInTestBase() {
    private val requested: MutableList<URI> = Collections.synchronizedList(mutableListOf())
    private val deviceProxy = ProxySelector.getDefault()

    @Before
    fun recordingProxy() {
        val closedPort = ServerSocket(0).use { it.localPort }
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                // The stand-in backend (API and realtime) on loopback is reached directly.
                if (uri.host == "127.0.0.1" || uri.host == "localhost") return listOf(Proxy.NO_PROXY)
                requested += uri
                return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closedPort)))
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) = Unit
        })
    }

    @After
    fun restoreProxy() = ProxySelector.setDefault(deviceProxy)

    @Test
    fun appStartPrefetchesEachPortalOnce() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // WorkManager's network tracker may have read the device before the test base put it
            // online: Android tells the registered callbacks the network's capabilities again.
            presentOnlineDevice(app)
            val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("partner_portal_prefetch").get() }
            // WorkManager hands the worker's result on through the main looper.
            compose.waitUntil(15_000) {
                shadowOf(Looper.getMainLooper()).idle()
                work().singleOrNull()?.state == WorkInfo.State.SUCCEEDED
            }
            assertEquals(NetworkType.CONNECTED, work().single().constraints.requiredNetworkType)
            // A proxy is chosen per host: the shop's three pages, then the learning portal.
            assertEquals(PartnerPortals.all.map { URI(it.url).host }, requested.map { it.host })
        }
    }
}
