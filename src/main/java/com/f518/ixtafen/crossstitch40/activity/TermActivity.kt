/*
 * Shows the terms text under its menu title through TextActivity's page.
 */
package com.f518.ixtafen.crossstitch40.activity

import com.cross.stitch.color.by.number.cn.R

class TermActivity : TextActivity(R.string.menu_terms, R.string.terms_text)
