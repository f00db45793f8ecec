package com.f518.ixtafen.crossstitch40.fragment

import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments.
 */
abstract class BaseFragment : Fragment()
