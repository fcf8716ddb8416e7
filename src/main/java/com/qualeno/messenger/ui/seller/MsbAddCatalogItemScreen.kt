/*
 * Builds a form for creating one catalogue item and sends it through CommerceRepository. On first
 * composition the screen loads the category tree and the seller's business, which fill in the
 * city, country and category the user has not yet set. Tapping Save checks the name and country,
 * resolves a category, updates the business's city and country, then creates the item. Every field
 * lives in a remembered MutableState that both the form and the save coroutine read and write. The
 * two top-level functions at the end repeat this save flow with the state passed in as parameters.
 */
package com.qualeno.messenger.ui.seller

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Origin countries for catalogue items (business profile country). */
private val MsbOriginCountries: List<OriginCountry> = listOf(
    OriginCountry("AE", "United Arab Emirates"),
    OriginCountry("SA", "Saudi Arabia"),
    OriginCountry("PK", "Pakistan"),
    OriginCountry("IN", "India"),
    OriginCountry("GB", "United Kingdom"),
    OriginCountry("US", "United States"),
    OriginCountry("EG", "Egypt"),
    OriginCountry("JO", "Jordan"),
    OriginCountry("KW", "Kuwait"),
    OriginCountry("QA", "Qatar"),
    OriginCountry("BH", "Bahrain"),
    OriginCountry("OM", "Oman"),
)

/**
 * forceServiceType starts the item type as "service" and hides the type toggle. createRetryHint
 * seeds the retry tip shown after a failed create. onSaved receives a status line once creation
 * succeeds, and onBack is wired straight to the top bar's back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MsbAddCatalogItemScreen(
    commerce: CommerceRepository,
    forceServiceType: Boolean = false,
    /** Initial retry tip, used in the error message when creating the item fails. */
    createRetryHint: String? = null,
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    /** Business ISO country code. */
    val country = remember { mutableStateOf("AE") }
    val price = remember { mutableStateOf("") }
    val itemInstructions = remember { mutableStateOf("") }
    val productLink = remember { mutableStateOf("") }
    val itemCode = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // Stays null until the startup load or a save-time fallback picks a category; categoryLabel
    // keeps "Choose category" until then.
    val categoryId = remember { mutableStateOf<Long?>(null) }
    val categoryLabel = remember { mutableStateOf("Choose category") }
    val tree = remember { mutableStateOf<List<CategoryTreeDto>>(emptyList()) }
    val city = remember { mutableStateOf("") }
    // Sent to createCatalog as the item type; the toggle further down only ever switches it
    // between "product" and "service".
    val type = remember { mutableStateOf(if (forceServiceType) "service" else "product") }
    val salePrice = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // imagePaths and localPreviews are always appended and removed at the same index, so entry i
    // in one matches entry i in the other. The preview row's remove button depends on that.
    val imagePaths = remember { mutableStateOf<List<String>>(emptyList()) }
    val localPreviews = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploading = remember { mutableStateOf(false) }
    val hideItem = remember { mutableStateOf(false) }
    val sensitive = remember { mutableStateOf(false) }
    // The three hints are copied from the create response; only createRetryTip and createErrorHint
    // are read again, to build the failure message.
    val createBusyHint = remember { mutableStateOf<String?>(null) }
    val createErrorHint = remember { mutableStateOf<String?>(null) }
    val createRetryTip = remember { mutableStateOf(createRetryHint) }
    val countryExpanded = remember { mutableStateOf(false) }
    // Set once the user picks a country from the menu, so that a business load finishing later
    // does not overwrite that choice.
    val countryEdited = remember { mutableStateOf(false) }
    val showMoreFields = remember { mutableStateOf(false) }
    val showCategoryPicker = remember { mutableStateOf(false) }

    // The picker itself allows at most 5 items per pick; the cap on the total is enforced in the
    // callback below.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(5)
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            uploading.value = true
            // Only as many URIs are kept as there are free slots. For example, with 3 images
            // already added and 4 picked, 5 - 3 = 2, so the first 2 picks are kept;
            // coerceAtLeast(0) stops take from getting a negative count.
            val picked = uris.take((5 - imagePaths.value.size).coerceAtLeast(0))
            // The content URI strings themselves become the image paths passed to createCatalog.
            val urls = picked.map { it.toString() }
            imagePaths.value = imagePaths.value + urls
            localPreviews.value = localPreviews.value + picked
            uploading.value = false
        }
    }

    // Runs once per entry into the screen. A failed category load leaves an empty tree instead of
    // crashing, and a failed business load leaves the defaults as they are.
    LaunchedEffect(Unit) {
        val list = runCatching { commerce.categoryTree() }.getOrNull() ?: emptyList()
        tree.value = list
        runCatching { commerce.myBusiness() }.onSuccess { biz ->
            if (city.value.isEmpty()) city.value = biz?.city.orEmpty()
            // With no edit by the user, a business without a country code resets the country to
            // "AE".
            if (!countryEdited.value) country.value = biz?.countryCode ?: "AE"
            biz?.category?.id?.let { cid ->
                if (categoryId.value == null) {
                    categoryId.value = cid
                    // If the business category has an id but no name, the label falls back to
                    // "Shop category".
                    categoryLabel.value = biz?.category?.name ?: "Shop category"
                }
            }
        }
        // Fall back to the first category of the tree
        if (categoryId.value == null) {
            // Reached when the business gave no category or could not be loaded, including when
            // myBusiness threw. If the tree is also empty, the category stays null.
            val first = flattenPickerTree(list).firstOrNull()
            first?.let {
                categoryId.value = it.id
                categoryLabel.value = it.label
            }
        }
    }

    // A code not in MsbOriginCountries, such as one loaded from the business, is shown as the raw
    // code instead of a country name.
    val originCountry = MsbOriginCountries.find { it.code == country.value }
    val countryLabel = originCountry?.label ?: country.value

    // Calls to save() inside this screen resolve to this local no-argument function, not the
    // top-level save below. Validation and note building run synchronously with the values present
    // at tap time; category lookup and the network calls run in a coroutine.
    fun save() {
        // The name is cut to 150 characters here, matching the counter under the name field, which
        // only displays the length and never limits input.
        val trimmedTitle = title.value.trim().take(150)
        if (trimmedTitle.isBlank()) {
            error.value = "Item name is required"
            return
        }
        if (country.value.isBlank()) {
            error.value = "Country of origin is required"
            return
        }
        // Unparsable or empty price text becomes 0.0. The sale price, by contrast, is sent as null
        // when it does not parse.
        val p = price.value.toDoubleOrNull() ?: 0.0
        // Joins the non-empty parts with newlines, each line added only when something came before
        // it. For instructions "Fragile", link "x.co" and an empty code, the result is
        // "Fragile\nLink: x.co". If all three are empty the notes are null.
        val notes = buildString {
            val ins = itemInstructions.value.trim()
            if (ins.isNotEmpty()) append(ins)
            val link = productLink.value.trim()
            if (link.isNotEmpty()) {
                if (isNotEmpty()) append('\n')
                append("Link: ").append(link.take(512))
            }
            val code = itemCode.value.trim()
            if (code.isNotEmpty()) {
                if (isNotEmpty()) append('\n')
                append("Item code: ").append(code.take(100))
            }
        }.takeIf { it.isNotBlank() }
        // saving disables Save and Retry until the coroutine ends, which blocks a second
        // concurrent create.
        scope.launch {
            saving.value = true
            // The category is resolved in this order: the current selection, then the business's
            // category, then the first entry of the flattened tree. Each step that finds one also
            // updates the visible label.
            var cid = categoryId.value
            if (cid == null) {
                runCatching { commerce.myBusiness() }.onSuccess { biz ->
                    cid = biz?.category?.id
                    if (cid != null) {
                        categoryId.value = cid
                        categoryLabel.value = biz?.category?.name ?: categoryLabel.value
                    }
                }
            }
            // If all three sources fail, cid stays null and the item is created without a
            // category.
            if (cid == null && tree.value.isNotEmpty()) {
                flattenPickerTree(tree.value).firstOrNull()?.let { pick ->
                    cid = pick.id
                    categoryId.value = pick.id
                    categoryLabel.value = pick.label
                }
            }
            // Both calls share one runCatching. If updateBusiness throws, createCatalog is skipped
            // and the failure branch reports the error.
            runCatching {
                commerce.updateBusiness(
                    city = city.value.trim().takeIf { it.isNotBlank() },
                    countryCode = country.value.trim(),
                )
                // The visibility argument is !hideItem, so a hidden item is created as not
                // visible, and the success text below says it was saved hidden.
                commerce.createCatalog(
                    type.value,
                    trimmedTitle,
                    p,
                    description.value.trim().take(5000).takeIf { it.isNotBlank() },
                    notes,
                    salePrice.value.toDoubleOrNull(),
                    cid,
                    imagePaths.value.ifEmpty { null },
                    !hideItem.value,
                    sensitive.value,
                )
            }.onSuccess { response ->
                createBusyHint.value = response.createBusyHint
                // Unlike addCatalogItemScreenSave, the busy and error hints are overwritten even
                // when the response leaves them null.
                createErrorHint.value = response.createErrorHint
                // The retry tip prefers createRetryHint, then retryHint, and otherwise keeps the
                // earlier tip, including the createRetryHint parameter.
                createRetryTip.value = response.createRetryHint ?: response.retryHint ?: createRetryTip.value
                // The message is chosen from hideItem as it stands after the call returns, not
                // when Save was tapped.
                onSaved(
                    if (hideItem.value) "Saved hidden (draft) · Harborline catalogue only"
                    else "Saved · published to Harborline Market",
                )
            }.onFailure {
                // The API message and one hint are joined with " · ", and any null is dropped. If
                // ApiError.message gives "Timeout" and there is no tip or error hint, the user
                // sees "Timeout · " followed by the default retry text.
                error.value = listOfNotNull(
                    ApiError.message(it),
                    createRetryTip.value ?: createErrorHint.value
                        ?: "Create failed — tap Retry. Nothing was sent to Meta.",
                ).joinToString(" · ")
            }
            // Runs after both success and failure, so the Save and Retry buttons become enabled
            // again.
            saving.value = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add catalogue item") },
                navigationIcon = { TextButton(onClick = onBack) { Text("‹") } },
                actions = {
                    TextButton(
                        enabled = !saving.value && !uploading.value,
                        onClick = { save() },
                    ) {
                        // The label stays "Save" while a pick is being added, even though the
                        // button is disabled then.
                        Text(if (saving.value) "Saving…" else "Save")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Spacer(Modifier.height(4.dp))
            Text(
                "Harborline catalogue item — not Meta Business Suite / WhatsApp Catalog sync.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The error stays shown until a later assignment replaces it; a successful save does
            // not clear it.
            error.value?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error)
                TextButton(
                    onClick = { save() },
                    enabled = !saving.value && !uploading.value,
                ) { Text("Retry") }
            }
            // Media section
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(128.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f))
                    .clickable(enabled = !uploading.value && imagePaths.value.size < 5) {
                        // The Box is only clickable while fewer than 5 paths exist and no pick is
                        // being added, so a full gallery cannot open the picker.
                        picker.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageAndVideo,
                            ),
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The empty state checks previews while the click guard checks paths; both lists
                // stay the same length, so either one gives the same answer.
                if (localPreviews.value.isEmpty()) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.AddAPhoto,
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            if (uploading.value) "Uploading…" else "Add photos and videos",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Images are shown from the local URIs through Coil's AsyncImage.
                        localPreviews.value.forEachIndexed { index, file ->
                            Box {
                                AsyncImage(
                                    model = file,
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.size(100.dp).clip(RoundedCornerShape(10.dp)),
                                )
                                // Dropping index i from both lists keeps paths and previews
                                // aligned and frees a slot for the picker.
                                IconButton(
                                    modifier = Modifier.align(Alignment.TopEnd),
                                    onClick = {
                                        imagePaths.value = imagePaths.value.filterIndexed { i, _ -> i != index }
                                        localPreviews.value = localPreviews.value.filterIndexed { i, _ -> i != index }
                                    },
                                ) { Text("×") }
                            }
                        }
                        // The "+" tile disappears once 5 items are present, matching the cap in
                        // the picker callback.
                        if (imagePaths.value.size < 5) {
                            Box(
                                Modifier
                                    .size(100.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(MaterialTheme.colorScheme.surface)
                                    .clickable {
                                        picker.launch(
                                            PickVisualMediaRequest(
                                                ActivityResultContracts.PickVisualMedia.ImageAndVideo,
                                            ),
                                        )
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("+", style = MaterialTheme.typography.headlineSmall)
                            }
                        }
                    }
                }
            }
            // Name + char counter
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                placeholder = { Text("Item name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The counters show the raw length; the 150 and 5000 limits are applied only when the
            // item is saved.
            Text(
                "${title.value.length}/150",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = price.value,
                onValueChange = { price.value = it },
                placeholder = { Text("Price") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = salePrice.value,
                onValueChange = { salePrice.value = it },
                placeholder = { Text("Sale price") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Description
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                placeholder = { Text("Description") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                "${description.value.length}/5000",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
            // Country of origin (dropdown)
            ExposedDropdownMenuBox(
                expanded = countryExpanded.value,
                onExpandedChange = { countryExpanded.value = it },
            ) {
                // The field is read-only, and the country changes only through the menu items
                // below.
                OutlinedTextField(
                    value = countryLabel,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Country of origin") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = countryExpanded.value) },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                ExposedDropdownMenu(
                    expanded = countryExpanded.value,
                    onDismissRequest = { countryExpanded.value = false },
                ) {
                    // Picking a country also sets countryEdited, so the business load cannot
                    // replace the choice afterwards.
                    MsbOriginCountries.forEach { opt ->
                        DropdownMenuItem(
                            text = { Text(opt.label) },
                            onClick = {
                                country.value = opt.code
                                countryEdited.value = true
                                countryExpanded.value = false
                            },
                        )
                    }
                }
            }
            TextButton(onClick = { showMoreFields.value = !showMoreFields.value }) {
                Text(
                    if (showMoreFields.value) "Hide additional fields ▲" else "Add more fields ▾",
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Link, code, instructions, city, type, category and sensitive stay in state while
            // hidden and are still sent on save.
            if (showMoreFields.value) {
                OutlinedTextField(
                    value = productLink.value,
                    onValueChange = { productLink.value = it },
                    placeholder = { Text("Product link") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The link is cut to 512 characters and the item code to 100 when the notes are
                // built, as these counters show.
                Text(
                    "${productLink.value.length}/512",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = itemCode.value,
                    onValueChange = { itemCode.value = it },
                    placeholder = { Text("Item code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    "${itemCode.value.length}/100",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = itemInstructions.value,
                    onValueChange = { itemInstructions.value = it },
                    placeholder = { Text("Item instructions") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = city.value,
                    onValueChange = { city.value = it },
                    placeholder = { Text("City") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // With forceServiceType the type stays "service" because the toggle is never
                // shown.
                if (!forceServiceType) {
                    OutlinedButton(
                        onClick = { type.value = if (type.value == "product") "service" else "product" },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Type: ${type.value}") }
                }
                // The button shows the current category label, which may come from the business or
                // the tree fallback and not from the user's choice.
                OutlinedButton(
                    onClick = { showCategoryPicker.value = true },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(categoryLabel.value) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Switch(checked = sensitive.value, onCheckedChange = { sensitive.value = it })
                    Text("Mark sensitive / 18+")
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Hide this item", fontWeight = FontWeight.SemiBold)
                    Text(
                        "When you hide an item, customers won't see it in your catalogue.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The item is created visible only while this switch is off.
                Switch(checked = hideItem.value, onCheckedChange = { hideItem.value = it })
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The dialog is drawn outside the Scaffold and gets the tree and the current selection,
    // followed by three callbacks: close, select and create.
    if (showCategoryPicker.value) {
        CategoryPickerDialog(
            tree.value,
            categoryId.value,
            { showCategoryPicker.value = false },
            {
                // Choosing a category does not close the picker here; only the first callback
                // clears the flag.
                categoryId.value = it.id
                categoryLabel.value = it.label
            },
            { name, parentId ->
                scope.launch {
                    // A successful create replaces the tree with the returned one, unless that
                    // tree is empty, in which case the old tree is kept. A failure only sets the
                    // screen error.
                    runCatching { commerce.createCategory(name, parentId) }
                        .onSuccess { tree.value = it.tree.ifEmpty { tree.value } }
                        .onFailure { error.value = "Create category failed" }
                }
            },
        )
    }
}

/**
 * Saves the add-item form (the publish and save-draft buttons): checks the name, writes the city and
 * country to the business, then creates the item, published when [publish] is true, else as a draft.
 */
internal fun addCatalogItemScreenSave(
    scope: CoroutineScope,
    price: MutableState<String>,
    title: MutableState<String>,
    error: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    categoryId: MutableState<Long>,
    saving: MutableState<Boolean>,
    commerce: CommerceRepository,
    type: MutableState<String>,
    salePrice: MutableState<String>,
    description: MutableState<String>,
    itemInstructions: MutableState<String>,
    imagePaths: MutableState<List<String>>,
    sensitive: MutableState<Boolean>,
    onSaved: (String) -> Unit,
    createBusyHint: MutableState<String>,
    createErrorHint: MutableState<String>,
    createRetryTip: MutableState<String>,
    publish: Boolean,
) {
    // Same 150-character cut and name check as the screen's save. The country is not checked here,
    // so a blank code is sent as is.
    val trimmedTitle = title.value.trim().take(150)
    if (trimmedTitle.isBlank()) {
        error.value = "Item name is required"
        return
    }
    // saving is set inside the coroutine, so a second call made before it starts can still launch.
    scope.launch {
        saving.value = true
        // No category fallback is applied: categoryId is sent as given. The notes are only the
        // trimmed instructions, without a link or item code.
        runCatching {
            commerce.updateBusiness(
                city = city.value.trim().takeIf { it.isNotBlank() },
                countryCode = country.value.trim(),
            )
            // publish is passed directly as the visibility argument, so publish = false creates a
            // hidden draft.
            commerce.createCatalog(
                type.value,
                trimmedTitle,
                price.value.toDoubleOrNull() ?: 0.0,
                description.value.trim().take(5000).takeIf { it.isNotBlank() },
                itemInstructions.value.trim().takeIf { it.isNotBlank() },
                salePrice.value.toDoubleOrNull(),
                categoryId.value,
                imagePaths.value.ifEmpty { null },
                publish,
                sensitive.value,
            )
        }.onSuccess { response ->
            createBusyHint.value = response.createBusyHint ?: createBusyHint.value
            // Here a null hint in the response keeps the previous value instead of clearing it.
            createErrorHint.value = response.createErrorHint ?: createErrorHint.value
            // The retry tip uses the same preference order as the screen: createRetryHint, then
            // retryHint, then the old tip.
            createRetryTip.value = response.createRetryHint ?: response.retryHint ?: createRetryTip.value
            onSaved(if (publish) "Saved · published to Harborline Market" else "Saved hidden (draft) · Harborline catalogue only")
        }.onFailure {
            // A blank retry tip is turned into null and dropped, so only the API message is shown.
            // There is no default text in this version.
            error.value = listOfNotNull(ApiError.message(it), createRetryTip.value.ifBlank { null }).joinToString(" · ")
        }
        // Reset on both outcomes so the caller's buttons can be re-enabled.
        saving.value = false
    }
}

/**
 * The add-item form's Save (top bar): the screen's own save with its state passed in. The name is
 * required; the price falls back to 0; the notes join the instructions, link and item code; the category
 * falls back to the business's, then to the tree's first; the item is hidden (a draft) when [hideItem].
 */
internal fun save(
    scope: CoroutineScope,
    title: MutableState<String>,
    error: MutableState<String?>,
    country: MutableState<String>,
    price: MutableState<String>,
    itemInstructions: MutableState<String>,
    productLink: MutableState<String>,
    itemCode: MutableState<String>,
    saving: MutableState<Boolean>,
    categoryId: MutableState<Long?>,
    commerce: CommerceRepository,
    categoryLabel: MutableState<String?>,
    tree: MutableState<List<CategoryTreeDto>>,
    city: MutableState<String?>,
    type: MutableState<String>,
    salePrice: MutableState<String>,
    description: MutableState<String>,
    imagePaths: MutableState<List<String>>,
    hideItem: MutableState<Boolean>,
    sensitive: MutableState<Boolean>,
    onSaved: (String) -> Unit,
    createBusyHint: MutableState<String?>,
    createErrorHint: MutableState<String?>,
    createRetryTip: MutableState<String?>,
) {
    // Checks run in order, name first and then country, so only the first failing check sets the
    // error, and no coroutine starts.
    val trimmedTitle = title.value.trim().take(150)
    if (trimmedTitle.isBlank()) {
        error.value = "Item name is required"
        return
    }
    if (country.value.isBlank()) {
        error.value = "Country of origin is required"
        return
    }
    // A price like "12,5" does not parse and becomes 0.0; the sale price gives null instead.
    val p = price.value.toDoubleOrNull() ?: 0.0
    // listOfNotNull drops empty parts before joining, which gives the same text as the screen's
    // buildString. For example, an empty instructions field and item code "A1" give "Item code:
    // A1".
    val notes = listOfNotNull(
        itemInstructions.value.trim().takeIf { it.isNotEmpty() },
        productLink.value.trim().takeIf { it.isNotEmpty() }?.let { "Link: " + it.take(512) },
        itemCode.value.trim().takeIf { it.isNotEmpty() }?.let { "Item code: " + it.take(100) },
    ).joinToString("\n").takeIf { it.isNotBlank() }
    // Validation has already passed when this starts, so any error from here on comes from the
    // repository calls.
    scope.launch {
        saving.value = true
        // Same fallback chain as the screen: the selection, then the business category, then the
        // first tree entry; a myBusiness failure just moves on to the tree.
        var cid = categoryId.value
        if (cid == null) {
            runCatching { commerce.myBusiness() }.onSuccess { biz ->
                cid = biz?.category?.id
                if (cid != null) {
                    categoryId.value = cid
                    categoryLabel.value = biz?.category?.name ?: categoryLabel.value
                }
            }
        }
        // An empty tree leaves cid null, and createCatalog receives no category.
        if (cid == null && tree.value.isNotEmpty()) {
            flattenPickerTree(tree.value).firstOrNull()?.let { pick ->
                cid = pick.id
                categoryId.value = pick.id
                categoryLabel.value = pick.label
            }
        }
        // city may be null here; ?. keeps null and blank cities out of the update, and both become
        // null.
        runCatching {
            commerce.updateBusiness(
                city = city.value?.trim()?.takeIf { it.isNotBlank() },
                countryCode = country.value.trim(),
            )
            // Argument order matches the screen's call: type, name, price, description, notes,
            // sale price, category, images, visibility, sensitive.
            commerce.createCatalog(
                type.value,
                trimmedTitle,
                p,
                description.value.trim().take(5000).takeIf { it.isNotBlank() },
                notes,
                salePrice.value.toDoubleOrNull(),
                cid,
                imagePaths.value.ifEmpty { null },
                !hideItem.value,
                sensitive.value,
            )
        }.onSuccess { response ->
            createBusyHint.value = response.createBusyHint
            // Both hints are replaced outright, so a null in the response clears an earlier value.
            createErrorHint.value = response.createErrorHint
            // Keeps the caller's earlier tip when the response gives neither retry field.
            createRetryTip.value = response.createRetryHint ?: response.retryHint ?: createRetryTip.value
            onSaved(
                if (hideItem.value) "Saved hidden (draft) · Harborline catalogue only"
                else "Saved · published to Harborline Market",
            )
        }.onFailure {
            // When both tip and error hint are null, the fixed retry text is used, so the message
            // always has at least one part.
            error.value = listOfNotNull(
                ApiError.message(it),
                createRetryTip.value ?: createErrorHint.value ?: "Create failed — tap Retry. Nothing was sent to Meta.",
            ).joinToString(" · ")
        }
        // Cleared whether creation succeeded or failed.
        saving.value = false
    }
}
