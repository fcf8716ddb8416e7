/*
 * Lists the fixed set of values an AppServiceTile can carry in its action field; declaration order
 * sets each constant's ordinal.
 */
package com.qualeno.messenger.ui.home

enum class AppServiceAction {
    JobServices, Market, Rafq, Lipslay, EducationAi, TvBox,
    Rooms, Group, Community, Channel, Updates, Help, MyOrders, PlanAds,
    PerfumesBonus, AffiliateStarted, Account,
    StickyNote, DailyTask, Calendar, Reminder, Planner,
    LockFolder, CloudStorage, PhotoGallery,
    Humsafer, Experts, ShopByMarket, Shop, Education, CloneMaster
}
