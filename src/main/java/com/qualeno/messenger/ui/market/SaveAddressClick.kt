/*
 * Submits the address form. Invoke sets the shared busy state, then launches a coroutine in the
 * given scope. The coroutine sends the current field states to the commerce repository as a new
 * default address. On success the chosen address id goes to onSaved, and any failure becomes a
 * message in the error state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveAddressClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val line1: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val line2: MutableState<String>,
    private val city: MutableState<String>,
    private val area: MutableState<String>,
    private val onSaved: (String?) -> Unit,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
            scope.launch {
                runCatching {
                    // Blank optional fields are sent as null, while line1 is passed as typed even
                    // when blank.
                    commerce.createAddress(
                        line1 = line1.value,
                        fullName = name.value.ifBlank { null },
                        phone = phone.value.ifBlank { null },
                        line2 = line2.value.ifBlank { null },
                        city = city.value.ifBlank { null },
                        area = area.value.ifBlank { null },
                        country = "AE",
                        makeDefault = true,
                    )
                }.onSuccess { r ->
                    // Prefer the server's default, else the newest address, else the first one
                    onSaved(
                        r.defaultId ?: r.addresses.lastOrNull()?.id
                            ?: r.addresses.firstOrNull()?.id,
                    )
                }.onFailure { error.value = ApiError.message(it) }
                // This line runs after both outcomes, because runCatching keeps failures from
                // escaping the coroutine.
                busy.value = false
            }
    }
}
