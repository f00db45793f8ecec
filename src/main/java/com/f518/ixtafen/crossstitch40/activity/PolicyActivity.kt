/*
 * Shows the privacy policy text under its menu title through TextActivity.
 */
package com.f518.ixtafen.crossstitch40.activity

import com.cross.stitch.color.by.number.cn.R

class PolicyActivity : TextActivity(R.string.menu_policy, R.string.policy_text)
