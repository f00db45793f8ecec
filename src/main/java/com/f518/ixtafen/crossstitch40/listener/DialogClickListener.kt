package com.f518.ixtafen.crossstitch40.listener

/** Told the code of the button tapped in a dialog; false keeps an options dialog open. */
interface DialogClickListener {
    fun onDialogClick(id: Int): Boolean
}
