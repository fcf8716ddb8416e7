/*
 * Names the canvas styles a TvChannel carries in its canvas field, grouped by subject such as
 * markets, sports and language desks.
 */
package com.qualeno.messenger.ui.tvbox

enum class TvCanvasKind {
    Brand, FxMajor, FxCross, FxBoard, FxCalm, Gold, Oil, Silver, Metals,
    BizNews, MarketsOpen, BizDesk, MoneyHour,
    SportsDesk, SportsTalk, CricketDesk, FootballDesk, PlayFit, Outdoor,
    TrNews, TrWorld,
    TrKids, TrDocs, KidsStory, SpaceBoard,
    UrduDesk, ArDesk, IndianDesk, EnDesk,
}
