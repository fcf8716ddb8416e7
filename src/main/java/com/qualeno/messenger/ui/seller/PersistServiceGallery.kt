package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceGalleryUploadResponse

/** Save full gallery list (order matters — index 0 is cover). */
internal suspend fun persistServiceGallery(
    repository: CommerceRepository,
    urls: List<String>,
): ServiceGalleryUploadResponse = repository.updateServiceGallery(urls)
