/*
 * Uploads one local file to the service gallery by delegating directly to the repository and
 * returning its response.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceGalleryUploadResponse

import java.io.File

internal suspend fun uploadServiceGalleryPhoto(
    repository: CommerceRepository,
    file: File,
): ServiceGalleryUploadResponse = repository.uploadServiceGalleryPhoto(file)
