package com.qualeno.messenger.data

/** Категории для локального хранилища. */
enum class LocalMediaBucket { Photos, Videos, Audio, Documents }
