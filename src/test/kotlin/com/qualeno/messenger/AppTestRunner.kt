package com.qualeno.messenger

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with one change that makes it the host Android is: the manifest's content
 * providers are created before Application.onCreate (androidx.startup's InitializationProvider runs
 * the libraries' initializers: WorkManager, process lifecycle ...). Robolectric keeps static state
 * from test to test, so the startup and WorkManager singletons are dropped after each test and the
 * next test's application sets up its own.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var sandbox: AndroidSandbox? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        this.sandbox = sandbox as AndroidSandbox
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /** The sandbox is shared with other runners' tests: they keep Robolectric's default. */
    private fun installContentProviders(on: Boolean) {
        val env = sandbox!!.testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, on)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val loader = bootstrappedMethod.declaringClass.classLoader
        fun clear(type: String, vararg fields: String) = fields.forEach {
            loader.loadClass(type).getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // The test's activities are gone: Android stops the process lifecycle 700 ms after the
        // last one (ProcessLifecycleOwner's delayed pause), which the reset looper never runs; the
        // next test's first activity would then not start the process (no ON_START, no foreground).
        runCatching {
            val owner = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner").getMethod("get").invoke(null)
            val type = owner.javaClass
            listOf("startedCounter", "resumedCounter").forEach { type.getDeclaredField(it).apply { isAccessible = true }.setInt(owner, 0) }
            val lifecycle = type.getMethod("getLifecycle").invoke(owner)
            if ((lifecycle.javaClass.getMethod("getCurrentState").invoke(lifecycle) as Enum<*>).name in setOf("STARTED", "RESUMED")) {
                listOf("dispatchPauseIfNeeded", "dispatchStopIfNeeded").forEach { type.getMethod("$it\$lifecycle_process_release").invoke(owner) }
            }
        }
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance")
        clear("androidx.startup.AppInitializer", "sInstance")
        installContentProviders(false)
        super.afterTest(method, bootstrappedMethod)
    }
}
