/*
 * Wraps a fixed progress value as a supplier that returns it unchanged on each call.
 */
package com.qualeno.messenger.ui.tools

internal class LockFolderCloudProgress(
    private val progress: Float,
) : () -> Float {
    override fun invoke(): Float = progress
}
