/*
 * Checks two conditions that block a TV box download. Each test breaks one condition, taps
 * Download on the same movie, then expects that condition's message with prefs.downloads() still
 * empty.
 */
package com.qualeno.messenger.toolsmedia.tvbox

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What a download rests on: offline downloads on, and Wi-Fi when "Wi-Fi only" is on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class TvBoxDownloadRulesTest : TvBoxTestBase() {
    @Test
    fun noDownloadWhileOfflineDownloadsAreOff() = fromTvBox {
        // This is set before the movie opens, so the Download tap already finds offline downloads
        // off.
        prefs.setOfflineEnabled(false)
        openMovie("Sintel Trailer")
        tap("Download")
        waitFor("Offline downloads are off in settings")
        assertTrue(prefs.downloads().isEmpty())
    }

    @Test
    fun noDownloadOnMobileDataWhenWifiOnly() = fromTvBox {
        // The Robolectric shadows make the active network cellular with internet access and no
        // Wi-Fi transport.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        openMovie("Sintel Trailer")
        tap("Download")
        // The escapes are non-breaking hyphens and a middle dot, so the text matches the UI
        // exactly.
        waitFor("Wi\u2011Fi only is on \u00b7 connect Wi\u2011Fi")
        assertTrue(prefs.downloads().isEmpty())
    }
}
