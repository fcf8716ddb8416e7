package com.qualeno.messenger

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import java.util.concurrent.atomic.AtomicInteger

/**
 * App foreground state. [isStarted]/[isInteractive] read [ProcessLifecycleOwner]'s
 * current state on demand and fall back to `false` if that read fails;
 * [isMainUiInteractive] is based on a counter of started main UI instances.
 */
object AppForeground {
    private val mainUiStarted = AtomicInteger(0)

    fun isStarted(): Boolean {
        // Any failure reading the lifecycle reports not started.
        return runCatching {
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }.getOrDefault(false)
    }

    fun isInteractive(): Boolean {
        return runCatching {
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }.getOrDefault(false)
    }

    fun onMainUiStarted() {
        mainUiStarted.incrementAndGet()
    }

    /** Decrements the counter, never below zero. */
    fun onMainUiStopped() {
        // Without the floor, a stray stop at 0 would give -1, and the next start would still
        // report not interactive.
        mainUiStarted.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    /**
     * Two starts and one stop leave 1, so this still returns true.
     */
    fun isMainUiInteractive(): Boolean = mainUiStarted.get() > 0
}
