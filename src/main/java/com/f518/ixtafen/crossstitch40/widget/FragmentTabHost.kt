package com.f518.ixtafen.crossstitch40.widget

import android.content.Context
import android.util.AttributeSet

/** The tab host of the main screen: AndroidX's, which shows one fragment per tab in the container. */
class FragmentTabHost @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.fragment.app.FragmentTabHost(context, attrs)
