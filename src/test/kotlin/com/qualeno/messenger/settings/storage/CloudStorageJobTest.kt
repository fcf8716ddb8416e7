package com.qualeno.messenger.settings.storage

import com.qualeno.messenger.stubs.CLOUD_GB
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.mediaFiles
import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: the apps dashboard's Cloud storage tile shows Alice's quota and
 * usage (a 2 KB photo she sent). Buying 50 GB with an empty wallet is refused (402) and grants
 * nothing; once a test credits her wallet, the purchase goes through: 50 GB more, paid from the wallet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CloudStorageJobTest : StorageTestBase() {

    @Before
    fun aliceSentAPhoto() {
        val state = server.state
        synchronized(state) {
            val file = state.uuid()
            state.mediaFiles().files[file] = StandInServer.Call.Part("image", "beach.jpg", "image/jpeg", ByteArray(2048).toByteString())
            state.messages += StandInState.Message(
                state.nextId(), state.uuid(), state.uuid(), alice.id, "image", null, state.now(), linkedMapOf("media_file" to file),
            )
        }
    }

    @Test
    fun quotaThenRefusedThenPaidPack() = fromAppsDashboard {
        waitFor("2.0 KB")
        waitFor("5.00 GB")
        waitFor("None yet")
        waitFor("50 GB")

        // Empty wallet: the server refuses the 50 GB pack and nothing is granted.
        tap("USD 1.99")
        waitFor("Insufficient wallet balance", substring = true)
        assertEquals(0L, purchased())
        waitFor("None yet")

        // A test's own credit; Refresh shows it, and the pack is bought from the wallet.
        synchronized(server.state) { server.state.creditWallet(alice, 5.0) }
        tap("Refresh")
        waitFor("Wallet balance: USD 5.00")
        tap("USD 1.99")
        waitServer { purchased() == 50L * CLOUD_GB }
        waitFor("Added 50 GB of cloud storage")
        waitFor("50.00 GB")
        assertEquals(3.01, wallet(), 0.001)
        waitFor("Wallet balance: USD 3.01")
    }
}
