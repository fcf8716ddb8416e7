/*
 * Click handler with the same fields and the same body as RefreshOnClick: each invocation passes
 * its captured scope, state holders, repository and snackbar host to refreshGallery unchanged, so
 * both handlers start the same gallery refresh.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.SnackbarHostState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

internal class ReloadOnClick(
    private val scope: CoroutineScope,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val softGate: androidx.compose.runtime.MutableState<String?>,
    private val selectedIndex: androidx.compose.runtime.MutableState<Int?>,
    private val commerce: CommerceRepository,
    private val gallery: androidx.compose.runtime.MutableState<List<String>>,
    private val honesty: androidx.compose.runtime.MutableState<String?>,
    private val canUpload: androidx.compose.runtime.MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() { refreshGallery(scope, loading, error, softGate, selectedIndex, commerce, gallery, honesty, canUpload, snackbar) }
}
