/*
 * The kinds of guide page; each one selects its own text and images.
 */
package com.elvafen.android.mobildialog3.ui.setup.guide

enum class GuideType {
    SORT_ROOMS,
    SWIPE_ROOMS,
    SORT_QA,
    GRAPHS,
    TIME_SLOTS
}
