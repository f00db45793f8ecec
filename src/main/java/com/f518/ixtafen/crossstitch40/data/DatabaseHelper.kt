package com.f518.ixtafen.crossstitch40.data

import android.content.Context
import com.f518.ixtafen.crossstitch40.database.dao.DaoMaster

/** Opens the app's database, creating every table on first use. */
class DatabaseHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name)
