/*
 * Zero-argument action that does nothing, for callers that require some callback.
 */
package com.qualeno.messenger.ui.social

internal object NoOpAction : () -> Unit {
	override fun invoke() {}
}
