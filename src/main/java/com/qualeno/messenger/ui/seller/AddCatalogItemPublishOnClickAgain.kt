/*
 * Packages a publish request as a no-argument callback. The stored form states, repository and
 * callbacks are handed straight to addCatalogItemScreenSave on each call, so any retry reuses the
 * same state holders the screen displays.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are MutableState holders, not snapshots, so the shared save routine reads the form as
 * it stands at click time, not as it stood when this object was built.
 */
internal class AddCatalogItemPublishOnClickAgain(
    private val scope: CoroutineScope,
    private val price: MutableState<String>,
    private val title: MutableState<String>,
    private val error: MutableState<String>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val categoryId: MutableState<Long>,
    private val saving: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val type: MutableState<String>,
    private val salePrice: MutableState<String>,
    private val description: MutableState<String>,
    private val itemInstructions: MutableState<String>,
    private val imagePaths: MutableState<List<String>>,
    private val sensitive: MutableState<Boolean>,
    private val onSaved: (String) -> Unit,
    private val createBusyHint: MutableState<String>,
    private val createErrorHint: MutableState<String>,
    private val createRetryTip: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // The only literal here is publish = true; the rest is forwarded by name. A change to
        // addCatalogItemScreenSave's parameters needs the same edit in each caller.
        addCatalogItemScreenSave(
            scope = scope,
            price = price,
            title = title,
            error = error,
            city = city,
            country = country,
            categoryId = categoryId,
            saving = saving,
            commerce = commerce,
            type = type,
            salePrice = salePrice,
            description = description,
            itemInstructions = itemInstructions,
            imagePaths = imagePaths,
            sensitive = sensitive,
            onSaved = onSaved,
            createBusyHint = createBusyHint,
            createErrorHint = createErrorHint,
            createRetryTip = createRetryTip,
            publish = true,
        )
    }
}
