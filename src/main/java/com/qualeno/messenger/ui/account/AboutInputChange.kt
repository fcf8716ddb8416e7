/*
 * Handles each edit of the about text by storing it with a length cap and then clearing the field
 * error and the info message, so old feedback goes away as soon as the user types.
 */
package com.qualeno.messenger.ui.account

import com.qualeno.messenger.ui.auth.setInfo
import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class AboutInputChange(
    private val about: MutableState<String>,
    private val fieldErrorAbout: MutableState<String?>,
    private val info: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // take(140) cuts a 150-character paste to its first 140 characters, and shorter text is
        // stored unchanged.
        setAbout(about, it.take(140))
        setFieldErrorAbout(fieldErrorAbout, null)
        setInfo(info, null)
    }

}

private fun setAbout(about: MutableState<String>, value: String) { about.value = value }

private fun setFieldErrorAbout(fieldErrorAbout: MutableState<String?>, value: String?) { fieldErrorAbout.value = value }
