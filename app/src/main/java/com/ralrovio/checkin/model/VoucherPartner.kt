/*
 * Names two partners as enum constants, whose declaration order fixes their ordinals and values()
 * order.
 */
package com.ralrovio.checkin.model

enum class VoucherPartner {
    SMARTPHONE_CASH,
    CLEVER_MOBILE_RECYCLING,
}
