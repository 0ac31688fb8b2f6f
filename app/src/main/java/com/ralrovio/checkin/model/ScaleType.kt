/*
 * Five scaling mode names, carrying no data or behavior of their own.
 */
package com.ralrovio.checkin.model

enum class ScaleType(){
    SCALE_TO_FIT,ACTUAL_SIZE,SHRINK_TO_FIT,STRETCH_TO_FIT,NONE
}
