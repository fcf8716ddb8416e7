/*
 * Lists six status compose modes: photo or video from camera or gallery, text, and voice.
 */
package com.qualeno.messenger.ui.status

enum class StatusComposeMode {
    PhotoCamera,
    PhotoGallery,
    VideoCamera,
    VideoGallery,
    Text,
    Voice
}
