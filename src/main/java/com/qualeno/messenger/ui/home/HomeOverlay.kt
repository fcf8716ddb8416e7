package com.qualeno.messenger.ui.home

/** Overlay shown on the home screen, or [None]. */
internal enum class HomeOverlay {
    None,
    Shop,
    CloudStorage,
    PhotoGallery,
    EducationAi,
    TvBox,
    Experts,
    Humsafer,
    InAppPortal,
    MarketCart,
    CloneMaster,
}
