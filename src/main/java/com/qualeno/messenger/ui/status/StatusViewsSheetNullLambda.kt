/*
 * A one-argument callable that ignores its string and always returns null.
 */
package com.qualeno.messenger.ui.status

internal class StatusViewsSheetNullLambda : Function1<String, Nothing?> {
    override fun invoke(value: String): Nothing? {
        return null
    }
}
