package com.f518.ixtafen.crossstitch40.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R

/** A page of text with a back button: the terms, the privacy policy and the tutorial. */
abstract class TextActivity(private val titleId: Int, private vararg val textIds: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        findViewById<TextView>(R.id.title).setText(titleId)
        // Each text id becomes one paragraph, with a blank line between paragraphs. A single id
        // gives its text alone.
        findViewById<TextView>(R.id.text).text = textIds.joinToString("\n\n") { getString(it) }
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
    }
}
