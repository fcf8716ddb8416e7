/*
 * Renders one Reload text button for a row slot and hands every piece of gallery screen state it
 * was built with straight to a RefreshOnClick handler, which calls refreshGallery with them. The
 * class keeps no state of its own; busy only decides whether the button can be pressed.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

internal class ActionsRowSlot(
    private val busy: Boolean,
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
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // A new RefreshOnClick is built on each recomposition from the same captured references,
        // and while busy is true the button is disabled, so no refresh can start from it.
        TextButton(onClick = RefreshOnClick(scope, loading, error, softGate, selectedIndex, commerce, gallery, honesty, canUpload, snackbar), enabled = !busy) {
            Text("Reload")
        }
    }
}
