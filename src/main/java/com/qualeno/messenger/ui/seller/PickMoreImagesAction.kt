package com.qualeno.messenger.ui.seller

// Functional Utility: Launches the `picker` (a ManagedActivityResultLauncher) to allow the user to select more images from the system media store.
internal class PickMoreImagesAction(private val picker: androidx.activity.compose.ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, List<android.net.Uri>>) : () -> Unit {
    override fun invoke() {
        // Same request as PickImageAction; any difference in outcome comes only from the launcher
        // passed in.
        picker.launch(androidx.activity.result.PickVisualMediaRequest(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
