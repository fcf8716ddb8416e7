package com.qualeno.messenger.call

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-call live captions from the device's own SpeechRecognizer: local only, best-effort
 * (see [CallCaptionsHonesty]). Start, stop and release run on the main thread, as
 * SpeechRecognizer requires.
 */
class CallLiveCaptions(context: Context) {
    private val appContext = context.applicationContext

    private var recognizer: SpeechRecognizer? = null

    private val _active = MutableStateFlow(false)
    val active: StateFlow<Boolean> = _active.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun isAvailable(): Boolean = runCatching { SpeechRecognizer.isRecognitionAvailable(appContext) }.getOrDefault(false)

    fun clearError() {
        _error.value = null
    }

    /** Starts listening; false (with [error] set) when the device has no recognizer or it refuses. */
    fun start(): Boolean {
        if (_active.value) return true
        if (!isAvailable()) {
            _error.value = CallCaptionsHonesty.UNAVAILABLE
            return false
        }
        _busy.value = true
        val started = runCatching {
            val r = recognizer ?: SpeechRecognizer.createSpeechRecognizer(appContext).also { recognizer = it }
            r.setRecognitionListener(listener)
            r.startListening(recognizerIntent())
        }.onFailure {
            Log.w(TAG, "captions start failed: ${it.message}")
            _error.value = CallCaptionsHonesty.UNAVAILABLE
        }.isSuccess
        _active.value = started
        _busy.value = false
        return started
    }

    fun stop() {
        _busy.value = true
        _active.value = false
        runCatching { recognizer?.cancel() }
        _busy.value = false
    }

    fun release() {
        stop()
        runCatching { recognizer?.destroy() }
        recognizer = null
    }

    private fun recognizerIntent(): Intent =
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)

    // Recognition ends after each utterance; while captions are on it listens again.
    private fun listenAgain() {
        if (_active.value) runCatching { recognizer?.startListening(recognizerIntent()) }
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        override fun onResults(results: Bundle?) {
            listenAgain()
        }

        override fun onError(error: Int) {
            when (error) {
                SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> listenAgain()
                SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> {
                    _error.value = CallCaptionsHonesty.NOT_CLOUD
                    _active.value = false
                }
                else -> {
                    _error.value = CallCaptionsHonesty.MIC_CONFLICT
                    _active.value = false
                }
            }
        }
    }

    private companion object {
        const val TAG = "CallLiveCaptions"
    }
}
