package com.f518.ixtafen.crossstitch40.model

import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Work

/** An entry of the imported list: a picture, and one of its works if it has any. */
class ListItem(var pic: Picture, var work: Work? = null)
