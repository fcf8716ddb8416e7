package com.qualeno.messenger.ui.seller

// Functional Utility: Launches the `picker` (a ManagedActivityResultLauncher) to allow the user to select images from the system media store.
internal class PickImageAction(private val picker: androidx.activity.compose.ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, List<android.net.Uri>>) : () -> Unit {
    override fun invoke() {
        // ImageOnly limits the photo picker to images; the launcher returns List<Uri>, so several
        // may be chosen.
        picker.launch(androidx.activity.result.PickVisualMediaRequest(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
