/*
 * Shows one saved Work in a grid cell: the cell's shape follows the work's height-to-width ratio,
 * its filled picture is loaded into the image view, and either a whole-number completion
 * percentage or a done tag is shown. Clicks are handled on the mask view, not on the whole item.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.request.ImageRequest
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.widget.PreLayoutView

class WorkHolder(itemView: View) : BaseHolder<Work>(itemView) {
    private val imgView: ImageView
    private val maskView: View
    private val preLayout: PreLayoutView
    private val processText: TextView
    private val doneView: View

    init {
        imgView = itemView.findViewById(R.id.img)
        maskView = itemView.findViewById(R.id.mask)
        preLayout = itemView.findViewById(R.id.pre_layout)
        processText = itemView.findViewById(R.id.progress_text)
        doneView = itemView.findViewById(R.id.done_tag)
        // The mask carries this holder as its tag, so a click listener that only gets the clicked
        // view can reach the holder.
        maskView.setTag(this)
        itemView.findViewById<TextView>(R.id.size).visibility = View.INVISIBLE
        itemView.findViewById<View>(R.id.tag).visibility = View.INVISIBLE
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: Work, vararg args: Any?) {
        // Height is converted to Float first; integer division would truncate the ratio, e.g. 3/4
        // to 0.
        preLayout.ratioOfHW = data.height.toFloat() / data.width
        ImageLoader.load(ImageRequest(data.fillBitmap, imgView))
        // A remainNum of zero counts as finished, so the done tag replaces the percentage.
        if (data.remainNum == 0) {
            processText.visibility = View.INVISIBLE
            doneView.visibility = View.VISIBLE
        } else {
            processText.visibility = View.VISIBLE
            doneView.visibility = View.INVISIBLE
            // Multiplying by 100 before the integer divisions keeps precision, and the result is
            // truncated; e.g. a 10x20 work with 50 left gives (200-50)*100/10/20 = 75.
            val percent =
                (data.width * data.height - data.remainNum) * 100 / data.width / data.height
            processText.text = "$percent%"
        }
    }
}
