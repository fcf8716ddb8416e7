package com.qualeno.messenger.ui.chat

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.DeviceContact
import java.io.File

// Small helpers that read and write Compose state holders for the chat composer bar,
// and a formatter for voice message durations.

private fun readBitmap(state: MutableState<Bitmap?>): Bitmap? = state.value

// Formats a duration in milliseconds as minutes and zero-padded seconds, e.g. "1:05".
private fun formatVoiceMs(ms: Long): String {
    // Integer division drops leftover milliseconds, so 1,999 ms shows "0:01". A negative input is
    // clamped to zero and shows "0:00".
    val sec = (ms / 1000L).coerceAtLeast(0L)
    // Minutes never roll over into hours: 3,725,000 ms is 3,725 s, which shows as "62:05".
    val m = sec / 60
    val s = sec % 60
    return "%d:%02d".format(m, s)
}

private fun setLongValue(state: MutableLongState, value: Long) {
    // longValue stores the primitive directly, without boxing it into a Long.
    state.longValue = value
}

private fun setFloatValue(state: MutableFloatState, value: Float) {
    // floatValue stores the primitive directly, without boxing it into a Float.
    state.floatValue = value
}

private fun setStringValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setUriValue(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setFileValue(state: MutableState<File?>, value: File?) {
    state.value = value
}

private fun setUriStateValue(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setStringValue2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setUriValue3(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setFileValue2(state: MutableState<File?>, value: File?) {
    state.value = value
}

private fun setContactsValue(state: MutableState<List<DeviceContact>>, value: List<DeviceContact>) {
    state.value = value
}

private fun setStringValue3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStringValue4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStringValue5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setBitmapValue(state: MutableState<Bitmap?>, value: Bitmap?) {
    state.value = value
}
