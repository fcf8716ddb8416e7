package com.qualeno.messenger.ui.home

/** Overlay shown on the home screen, or [None]. */
private enum class HomeOverlay {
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
}
