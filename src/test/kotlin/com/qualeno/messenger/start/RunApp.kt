package com.qualeno.messenger.start

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.stubs.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlin.system.exitProcess

/**
 * The start: `mvn -B -q test-compile exec:exec@run-app [-Dstart.signedIn=true]`.
 * Robolectric (the app's host here) sets up its sandbox only through its JUnit runner, so main()
 * hands one session class to JUnitCore.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Starts the stand-in backend on loopback, then the app as Android would: MessengerApp, then
 * MainActivity through Robolectric's activity controller; writes a PNG of what it shows. With
 * -Dstart.signedIn=true a user first registers and verifies through the app's own AuthRepository.
 * The emulated device is online.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppSession {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        if (System.getProperty("start.signedIn") == "true") runBlocking {
            val auth = app.container.authRepository
            auth.register("start@example.com", "start-pass-1", name = "Start User")
            auth.verifyOtp("start@example.com", server.state.lastCode("start@example.com")!!, "register")
        }
        // A user's phone is on a network: the home shell shows no offline banner.
        presentOnlineDevice(app)
        check(app.container.connectivity.isOnlineNow()) { "the app sees the device offline" }
        // WorkManager is set up by the merged manifest's InitializationProvider, as on a device.
        WorkManager.getInstance(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val png = save(activity, "start")
        println("The app shows: $png")
    }

    private fun save(activity: Activity, name: String): File {
        val dir = File(System.getProperty("screenshot.dir") ?: "target/run-screenshots").apply { mkdirs() }
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        return File(dir, "$name.png").also { f -> f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}

/** The emulated device has a Wi-Fi network with internet, as the app's connectivity state reads it. */
fun presentOnlineDevice(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}
