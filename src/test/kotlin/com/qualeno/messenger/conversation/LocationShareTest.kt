package com.qualeno.messenger.conversation

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.qualeno.messenger.data.LiveLocationTracker
import com.qualeno.messenger.stubs.StandInState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start: in the conversation with Bob, Alice opens the attach panel's
 * Location item and sends her current position once, or shares it live: the live message is then
 * moved on the server as the device moves, and the sharing ends when she leaves the chat. With
 * location off, the composer says it could not read the location and sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LocationShareTest : ConversationTestBase() {
    override val firstMessage = "Where are you?"
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun deviceHasAFix() {
        // The device allows location and has a GPS fix in Berlin.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveDeviceTo(52.52, 13.405)
    }

    private fun moveDeviceTo(lat: Double, lng: Double) = locations.setLastKnownLocation(
        LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        },
    )

    /** Alice's location message here on the server, if any. */
    private fun lastSent() = synchronized(server.state) {
        server.state.messages.lastOrNull { it.conversationUuid == directUuid && it.type != "text" }
    }

    private fun payloadOf(m: StandInState.Message) = m.extra["payload"] as JsonObject

    /** The location row's map preview is laid out (its image host is not reached here); the bubble merges it. */
    private fun mapPreviewShows() {
        val preview = hasContentDescription("Map preview")
        compose.waitUntil(10_000) { compose.onAllNodes(preview, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(preview, useUnmergedTree = true).assertHeightIsEqualTo(110.dp)
    }

    /** Starts the app, opens the chat with Bob and the location sheet from the attach panel. */
    private fun openLocationSheet(body: () -> Unit) = openChatWithBob {
        attach("Location")
        waitFor("Send current location")
        body()
    }

    @Test
    fun currentLocationIsSentAndShows() = openLocationSheet {
        compose.onNodeWithText("Send current location").performClick()
        compose.waitUntil(10_000) { lastSent() != null }
        val sent = lastSent()!!
        val payload = payloadOf(sent)
        assertEquals("location" to "Location", sent.type to sent.body)
        assertEquals(52.52 to 13.405, payload.get("lat").asDouble to payload.get("lng").asDouble)
        // The row shows in the conversation once the attach panel has closed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Gallery").fetchSemanticsNodes().isEmpty() }
        waitFor("Location")
        mapPreviewShows()
    }

    @Test
    fun liveLocationFollowsTheDeviceAndStopsOnLeavingTheChat() = openLocationSheet {
        compose.onNodeWithText("Share live location · 15 minutes").performClick()
        compose.waitUntil(10_000) { lastSent() != null }
        val sent = lastSent()!!
        val payload = payloadOf(sent)
        assertEquals("live_location", sent.type)
        assertEquals(900, payload.get("duration_seconds").asInt)
        assertEquals(52.52, payload.get("lat").asDouble, 0.0)
        waitFor("Live location")
        mapPreviewShows()
        compose.waitUntil(10_000) { LiveLocationTracker.isTracking(sent.uuid) }
        // The tracker reads the position about every 25 s and moves the message with it.
        moveDeviceTo(52.53, 13.41)
        compose.waitUntil(35_000) { synchronized(server.state) { payload.get("lat").asDouble } == 52.53 }
        assertEquals(13.41, payload.get("lng").asDouble, 0.0)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(10_000) { !LiveLocationTracker.isTracking(sent.uuid) }
    }

    @Test
    fun locationOffSaysSoAndSendsNothing() = openLocationSheet {
        locations.setLocationEnabled(false)
        compose.onNodeWithText("Send current location").performClick()
        // A reload of the chat that lands after the tap clears its error line: sent again from the panel until it shows.
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText("Couldn't read location").fetchSemanticsNodes().isNotEmpty() || run {
                if (compose.onAllNodesWithText("Send current location").fetchSemanticsNodes().isEmpty()) attach("Location")
                waitFor("Send current location")
                compose.onNodeWithText("Send current location").performClick()
                compose.waitForIdle()
                false
            }
        }
        assertEquals(null, lastSent())
    }
}
