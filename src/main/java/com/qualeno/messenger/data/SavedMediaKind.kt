/*
 * Lists the three kinds of saved media: image, video and document.
 */
package com.qualeno.messenger.data

enum class SavedMediaKind { Image, Video, Document }
