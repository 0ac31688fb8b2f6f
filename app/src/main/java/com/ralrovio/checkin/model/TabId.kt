/*
 * Lists eight fixed tab identifiers, from TAB_1 to TAB_8, which TabItem uses as its id.
 */
package com.ralrovio.checkin.model

enum class TabId {
    TAB_1,
    TAB_2,
    TAB_3,
    TAB_4,
    TAB_5,
    TAB_6,
    TAB_7,
    TAB_8,
}
