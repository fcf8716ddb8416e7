package com.qualeno.messenger

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import org.junit.rules.ExternalResource

/**
 * Compose applies state written outside composition through GlobalSnapshotManager, whose task runs
 * on AndroidUiDispatcher.Main, a JVM-wide dispatcher that posts one main-looper message and posts
 * no other until that one has run. A write while a test ends leaves that message to Robolectric's
 * reset, which drops it: from then on no snapshot change is applied and no later Compose test in
 * the JVM gets idle, whatever its class. This rule runs the dispatcher's held tasks before and after
 * each test; Compose test classes use it as their outermost rule.
 */
class UiDispatcherFlush : ExternalResource() {
    override fun before() = flush()

    override fun after() = flush()

    private fun flush() {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main) as Runnable).run()
    }
}
