/*
 * Makes sure a local E2EE key pair exists, exposes both halves through the screen's state holders,
 * and then publishes the keys through the repository.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.data.ChatRepository

internal class PublishE2eeKeysCoroutine(
    private val column: ColumnScope,
    private val e2eeKeyStore: E2eeKeyStore,
    private val chat: ChatRepository,
    private val myE2eePublic: MutableState<String?>,
    private val myE2eePrivate: MutableState<String?>,
) {
    // Returns the private key once the keys are published, or null on any failure.
    suspend fun run(): String? {
        return runCatching {
            e2eeKeyStore.ensureKeyPair().let { (publicKey, privateKey) ->
                myE2eePublic.value = publicKey
                myE2eePrivate.value = privateKey
                // Both state holders are set before publishing, so a failed publish still leaves
                // them filled while run returns null.
                chat.publishE2eeKeys(e2eeKeyStore)
                privateKey
            }
        }.getOrNull()
    }

}
