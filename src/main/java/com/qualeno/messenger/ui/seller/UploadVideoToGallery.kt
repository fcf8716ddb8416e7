/*
 * Suspends on CommerceRepository.uploadServiceGalleryVideo for a cached file and returns its
 * response.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.CommerceRepository

import java.io.File

internal suspend fun uploadVideoToGallery(commerce: CommerceRepository, file: File) = commerce.uploadServiceGalleryVideo(file)
