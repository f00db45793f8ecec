/*
 * Shows the import screen: the camera and gallery buttons hand their clicks to the hosting
 * MainActivity, and a message line shows one of two texts depending on AppConfig.isForceUpdate.
 * onViewCreated wires the listeners and keeps the message view, so onSubscribeStateChange only has
 * an effect after the view exists.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.widget.BackgroundDrawable

class ImportFragment: BaseFragment(), View.OnClickListener {

	private var msgText: TextView? = null

	override fun onClick(v: View?) {
		when(v?.id) {
			// The host activity must be a MainActivity; any other host makes this cast throw.
			R.id.camera -> (activity as MainActivity).onRequestImportFromCamera()
			R.id.gallery -> (activity as MainActivity).onRequestImportFromGallery()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_import, container, false)
		val context = inflater.context

		view.background = BackgroundDrawable.BackgroundDrawableBuilder(context).build()
		return view
	}

	/**
	 * Called from outside to refresh the message; before onViewCreated msgText is null and nothing
	 * changes.
	 */
	fun onSubscribeStateChange() {
		if (AppConfig.isForceUpdate) {
			msgText?.setText(R.string.import_msg_sub)
		} else {
			msgText?.setText(R.string.import_msg_unsub)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		view.findViewById<View>(R.id.camera).setOnClickListener(this)
		view.findViewById<View>(R.id.gallery).setOnClickListener(this)
		msgText = view.findViewById<TextView>(R.id.msg)
		// Only the subscribed text is set here; otherwise the layout's own text stays until
		// onSubscribeStateChange runs.
		if (AppConfig.isForceUpdate) msgText?.setText(R.string.import_msg_sub)
	}
}
