package com.f518.ixtafen.crossstitch40.bonus.base

/** Base of the app's bonus schemes. */
open class BonusBase
