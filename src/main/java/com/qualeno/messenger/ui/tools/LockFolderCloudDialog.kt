/*
 * Shows a dialog for the lock folder's cloud storage. It loads the cloud summary and file list
 * from the API, and lets the user choose a package, a quantity and a coupon, buy, upload a vault
 * item, or refresh. All UI state is held in remembered MutableState holders created in the
 * composable. Helper classes and functions receive these holders and write to them from coroutines
 * launched on the composition's scope. Network work runs on Dispatchers.IO inside runCatching, and
 * the result or an error string goes back into state. The busy flag is raised around each call and
 * disables the action buttons while it is set.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.LockFolderCloudUploadResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Makes two sequential calls, summary then files, so a failure in either throws to the caller. The
 * cloud may be null, and a null file list becomes an empty list.
 */
internal suspend fun fetchCloudState(api: MessengerApi): Pair<LockFolderCloudDto?, List<LockFolderCloudFileDto>> {
    val cloud = api.lockFolderCloud().cloud
    val files = api.lockFolderCloudFiles().files ?: emptyList()
    return cloud to files
}

internal suspend fun uploadLocalFile(
    store: LockFolderStore,
    item: LockFolderItem,
    api: MessengerApi,
): LockFolderCloudUploadResponse {
    // A zero-byte item is rejected here, before any request part is built, so nothing is sent for
    // it.
    val bytes = store.fileFor(item.id).readBytes()
    if (bytes.isEmpty()) throw IllegalArgumentException("Missing vault file")

    // The upload is a multipart request: a binary part named "file" carries the item's name as its
    // filename, and the name is also sent as a separate text/plain body.
    val filePart = bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())
    val part = MultipartBody.Part.createFormData("file", item.name, filePart)
    val nameBody = item.name.toRequestBody("text/plain".toMediaTypeOrNull())

    return api.uploadLockFolderCloud(part, nameBody)
}

/**
 * The lock folder's cloud: quota and wallet, storage packs to buy (with the coupon), the cloud files
 * (delete) and the upload of a vault item.
 */
@Composable
internal fun LockFolderCloudDialog(api: MessengerApi, store: LockFolderStore, onDismiss: () -> Unit) {
    // This scope is tied to the dialog's composition, so coroutines launched from it are cancelled
    // when the dialog leaves the composition.
    val scope = rememberCoroutineScope()
    // Each holder survives recomposition but is rebuilt when the dialog is shown again, so every
    // opening starts from empty state and reloads.
    val cloud = remember { mutableStateOf<LockFolderCloudDto?>(null) }
    val files = remember { mutableStateOf<List<LockFolderCloudFileDto>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    // Starts empty, so pack stays null until the default-selection effect or a row click sets an
    // existing sku.
    val selectedSku = remember { mutableStateOf("") }
    val buyQty = remember { mutableStateOf(1) }
    val coupon = remember { mutableStateOf("") }
    val applyCoupon = remember { mutableStateOf(false) }
    val showPickLocal = remember { mutableStateOf(false) }
    // Keyed on Unit, so the initial load runs once each time the dialog enters the composition.
    LaunchedEffect(Unit) { refresh(api, scope, error, busy, cloud, files, coupon, applyCoupon) }
    val packages = cloud.value?.packages.orEmpty()
    // Re-runs whenever the package list changes, for example after a refresh, and skips an empty
    // list.
    LaunchedEffect(packages) { if (packages.isNotEmpty()) DefaultSkuSelector(packages, selectedSku).selectDefaultSku() }
    // Null when the selected sku matches no package; the purchase and label helpers receive this
    // possibly null value.
    val pack = packages.firstOrNull { it.sku == selectedSku.value }
    val c = cloud.value
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            LazyColumn(Modifier.heightIn(max = 640.dp).padding(16.dp).testTag("lock_folder_cloud")) {
                item {
                    Text("Lock Folder cloud", style = MaterialTheme.typography.titleLarge)
                    if (c != null) {
                        // Missing GB figures are shown as 0.00; String.format uses the default
                        // locale.
                        Text("${"%.2f".format(c.gbUsed ?: 0.0)} GB used of ${"%.2f".format(c.gbPurchased ?: 0.0)} GB")
                        val purchased = c.bytesPurchased ?: 0L
                        // The zero check avoids dividing by zero, and coerceIn caps an over-quota
                        // ratio: 6e9 used of 5e9 purchased gives 1.2, which is drawn as 1.0.
                        if (purchased > 0L) {
                            LinearProgressIndicator(
                                progress = LockFolderCloudProgress(((c.bytesUsed ?: 0L).toFloat() / purchased).coerceIn(0f, 1f)),
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            )
                        }
                        // Falls back to "AED" when the wallet has no currency.
                        c.wallet?.let { w -> Text("Wallet: ${"%.2f".format(w.availableBalance ?: 0.0)} ${w.currency ?: "AED"}", style = MaterialTheme.typography.labelSmall) }
                        c.honesty?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                    if (busy.value) ToolsStorageInlineBusy("Loading…")
                    // Message and error are shown only when non-blank; an empty string hides them
                    // just as null does.
                    message.value?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    error.value?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                // Adds one lazy item per package, and a click on the row hands that package and
                // the selected-sku holder to SelectPackageAction.
                packages.forEach { p ->
                    item {
                        Row(Modifier.fillMaxWidth().clickable(onClick = SelectPackageAction(p, selectedSku)).padding(vertical = 6.dp)) {
                            with(PackageRowContent(p.sku == selectedSku.value, p)) { Content() }
                        }
                    }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A fresh action object is built and invoked on each click, so no action
                        // instance outlives a recomposition.
                        TextButton(onClick = { DecreaseQtyAction(buyQty)() }) { Text("−") }
                        Text("${buyQty.value}")
                        TextButton(onClick = { IncreaseQtyAction(buyQty)() }) { Text("+") }
                    }
                    // The coupon summary, input and buttons appear only when the cloud summary
                    // carries a coupon.
                    val promo = c?.coupon
                    if (promo != null) {
                        CouponSummaryText(pack, promo, buyQty, applyCoupon, coupon).Content()
                        OutlinedTextField(
                            value = coupon.value,
                            onValueChange = { CouponInputChange(coupon)(it) },
                            label = { Text("Coupon") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row {
                            TextButton(onClick = { ApplyCouponAction(promo, coupon, applyCoupon)() }) { with(ApplyCouponLabel(promo)) { Content() } }
                            if (applyCoupon.value) TextButton(onClick = { ClearCouponAction(applyCoupon, coupon)() }) { Text("Clear") }
                        }
                    }
                    // Disabled while busy, so a purchase cannot start during a load or upload that
                    // sets the flag.
                    Button(
                        onClick = LockFolderCloudPurchase(api, pack, scope, selectedSku, applyCoupon, coupon, busy, error, message, buyQty, cloud, files),
                        enabled = !busy.value,
                    ) { LockFolderCloudBuyLabel(pack, selectedSku, buyQty, cloud, applyCoupon, coupon)(this) }
                    Row {
                        TextButton(onClick = LockFolderCloudShowLocalPicker(showPickLocal), enabled = !busy.value) { Text("Upload from vault") }
                        TextButton(onClick = LockFolderCloudRefresh(api, scope, error, busy, cloud, files, coupon, applyCoupon), enabled = !busy.value) { Text("Refresh") }
                        TextButton(onClick = onDismiss) { Text("Close") }
                    }
                }
                // While the picker is open, store.listFiles() is read on every recomposition, and
                // each vault item becomes its own lazy item.
                if (showPickLocal.value) {
                    store.listFiles().forEach { local ->
                        item {
                            TextButton(onClick = LockFolderCloudUploadAction(api, store, local, scope, showPickLocal, busy, message, error, cloud, files, coupon, applyCoupon)) {
                                LockFolderItemLabel(local)(this)
                            }
                        }
                    }
                    item { TextButton(onClick = LockFolderCloudHideLocalPicker(showPickLocal)) { Text("Cancel") } }
                }
                // The cloud file rows are appended after every other item and receive the same
                // state holders.
                LazyColumnItems(files, api, scope, busy, message, cloud, error, coupon, applyCoupon)(this)
            }
        }
    }
}

/** Reloads the cloud state and its files; a coupon no longer eligible is taken off. */
internal fun refresh(
    api: MessengerApi,
    scope: CoroutineScope,
    errorState: MutableState<in String>,
    busyState: MutableState<Boolean>,
    cloudState: MutableState<LockFolderCloudDto?>,
    filesState: MutableState<List<LockFolderCloudFileDto>>,
    couponState: MutableState<String>,
    applyCouponState: MutableState<Boolean>,
) {
    // Raises busy, then fetches on the IO dispatcher. On success it replaces the cloud and files;
    // on failure it writes an error and keeps the previous cloud and files. Busy is lowered after
    // either outcome.
    scope.launch {
        setBusy(busyState, true)
        runCatching { withContext(Dispatchers.IO) { fetchCloudState(api) } }
            .onSuccess { (cloud, files) ->
                setCloud(cloudState, cloud)
                filesState.value = files
                // The coupon input and the apply flag are cleared unless eligibility is exactly
                // true, so a null cloud, a missing coupon or a null flag all clear them.
                if (cloud?.coupon?.eligible != true) {
                    setApplyCoupon(applyCouponState, false)
                    setCoupon(couponState, "")
                }
            }
            .onFailure { errorState.value = cloudError(it) }
        setBusy(busyState, false)
    }
}

/** Uploads one vault item to the cloud; [onDone] gets the server's message. */
internal fun uploadLocal(
    api: MessengerApi,
    store: LockFolderStore,
    item: LockFolderItem,
    scope: CoroutineScope,
    onBusy: (Boolean) -> Unit,
    onDone: (String) -> Unit,
    onError: (String) -> Unit,
) {
    // Uses the same busy, run and reset pattern as refresh, but reports through callbacks; a null
    // server message becomes "Uploaded".
    scope.launch {
        onBusy(true)
        runCatching { withContext(Dispatchers.IO) { uploadLocalFile(store, item, api) } }
            .onSuccess { onDone(it.message ?: "Uploaded") }
            .onFailure { onError(cloudError(it)) }
        onBusy(false)
    }
}

/**
 * The error text comes entirely from ApiError.message.
 */
internal fun cloudError(t: Throwable): String = ApiError.message(t)

/**
 * The setters and readers below only write or read the holder's value, with no checks.
 */
internal fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun <T> setError(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setMessage(s: MutableState<T>, v: T) { s.value = v }
internal fun setCloud(s: MutableState<LockFolderCloudDto?>, v: LockFolderCloudDto?) { s.value = v }
internal fun setCoupon(s: MutableState<String>, v: String) { s.value = v }
internal fun setApplyCoupon(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setBuyQty(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setShowPickLocal(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun buyQty(s: MutableState<Int>): Int = s.value
internal fun applyCoupon(s: MutableState<Boolean>): Boolean = s.value
internal fun coupon(s: MutableState<String>): String = s.value
internal fun buyQtyOf(s: MutableState<Int>): Int = s.value
internal fun applyCouponOf(s: MutableState<Boolean>): Boolean = s.value
internal fun couponOf(s: MutableState<String>): String = s.value
internal fun selectedSkuOf(s: MutableState<String>): String = s.value
internal fun cloudOf(s: MutableState<LockFolderCloudDto?>): LockFolderCloudDto? = s.value
