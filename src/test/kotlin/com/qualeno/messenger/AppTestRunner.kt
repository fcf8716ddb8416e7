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
        resetProcessLifecycle(bootstrappedMethod.declaringClass.classLoader)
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
        resetProcessLifecycle(loader)
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance")
        clear("androidx.startup.AppInitializer", "sInstance")
        installContentProviders(false)
        super.afterTest(method, bootstrappedMethod)
    }

    /**
     * ProcessLifecycleOwner is a static singleton: this test's application gets it as a new process
     * would, with no activity counted (its first activity starts the process: ON_START) and a new
     * registry, without the earlier tests' observers (their sync coordinators, whatever their runner).
     */
    private fun resetProcessLifecycle(loader: ClassLoader) {
        val processType = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner")
        val owner = processType.getMethod("get").invoke(null)
        fun reset(field: String, value: Any) = processType.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { reset(it.first, it.second) }
        val registry = loader.loadClass("androidx.lifecycle.LifecycleRegistry")
        reset("registry", registry.getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner))
    }
}
