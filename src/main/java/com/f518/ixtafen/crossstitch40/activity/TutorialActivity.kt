/*
 * Shows the four tutorial messages in order, with a blank line between them, under the tutorial
 * title.
 */
package com.f518.ixtafen.crossstitch40.activity

import com.cross.stitch.color.by.number.cn.R

class TutorialActivity : TextActivity(
    R.string.tutorial_title,
    R.string.tutorial_stitch_msg, R.string.tutorial_move_msg, R.string.tutorial_scale_msg, R.string.tutorial_clear_msg
)
