/*
 * The activity drives an ImportView. onCreate wires both seek bars and the three buttons to
 * itself, then passes the photo URI to importView.loadFromUri with itself as the ImportCallback.
 * The view answers through onLoaded, which seeds the colour bar and both labels, or through
 * onFailed, which closes the screen with an error. During a drag the labels follow the slider only
 * for user moves, and importView.refreshImport runs once when the drag ends. save then stores the
 * bitmap as a row and hands the new row's id to the game screen and back to the caller.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.listener.ImportCallback
import com.f518.ixtafen.crossstitch40.view.ImportView
import java.io.File

/**
 * Turns the photo in intent.data into a pattern: the colour count, the size and a quarter turn can
 * be changed; next saves it as an imported picture, opens it in the game and reports it back.
 */
class ImportActivity : BaseActivity(), ImportCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private lateinit var importView: ImportView
    private lateinit var sizeText: TextView
    private lateinit var colorText: TextView
    private lateinit var colorBar: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import)
        importView = findViewById(R.id.import_view)
        sizeText = findViewById(R.id.size_text)
        colorText = findViewById(R.id.color_text)
        colorBar = findViewById(R.id.colors)
        colorBar.setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.size).setOnSeekBarChangeListener(this)
        findViewById<View>(R.id.rotate).setOnClickListener(this)
        findViewById<View>(R.id.next).setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
        // With no data URI nothing is loaded, and the screen closes with an error before
        // loadFromUri is reached.
        val uri = intent.data ?: return finishWithError()
        importView.loadFromUri(uri, this)
    }

    override fun onFailed() {
        finishWithError()
    }

    override fun onLoaded(colorOffset: Int, sizeText: String, colorText: String) {
        // Setting progress from code reaches onProgressChanged with fromUser false, so this does
        // not call back into the view.
        colorBar.progress = colorOffset
        this.sizeText.text = sizeText
        this.colorText.text = colorText
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Changes made from code, such as onLoaded's, are ignored here; the labels for them come
        // straight from the view.
        if (!fromUser) return
        // Any bar other than the colour bar is taken as the size bar.
        if (seekBar.id == R.id.colors) colorText.text = importView.updateColorNum(progress)
        else sizeText.text = importView.applySliderSize(progress, Point())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Labels change on every move, but for either bar the import is refreshed only here, once
        // per drag.
        importView.refreshImport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // rotate returns the new size text, which replaces the label.
            R.id.rotate -> sizeText.text = importView.rotate()
            R.id.back -> onBackPressed()
            R.id.next -> save()
        }
    }

    /** Saves the pattern as a new imported picture (numbered below every other import). */
    private fun save() {
        // When the view has no bitmap, next does nothing.
        val bitmap = importView.getImportBitmap() ?: return
        // The millisecond timestamp gives each import its own file name under
        // filesDir/picture_pixel.
        val file = File(File(filesDir, "picture_pixel"), "import_${System.currentTimeMillis()}.png")
        DatabaseInitializer.saveBitmap(bitmap, file)
        val dao = PictureRepository()
        val picture = Picture().apply {
            state = Picture.IMPORTED or Picture.UNLOCKED
            pixelsBitmap = file.absolutePath
            // The same file serves as both the pixel and the source bitmap, and the columns and
            // rows come from the bitmap's size.
            srcBitmap = file.absolutePath
            columns = bitmap.width
            rows = bitmap.height
            // Imported numbers stay negative and fall: the lowest imported number, capped at 0,
            // minus one. With imports numbered -1 and -3 the new one gets -4, and with none it
            // gets -1. A number not yet stored means PictureRepository.insert adds a row instead
            // of updating one.
            number = minOf(0, dao.getAll().minOfOrNull { it.number } ?: 0) - 1
        }
        val id = dao.insert(picture)
        // This flag and id go with the launch of CrossStitchActivity2.
        addSendFlag(FLAG_FROM_IMPORT)
        addSendLongExtra(PICTURE_ID, id)
        startActivity(CrossStitchActivity2::class.java)
        // They are added again after startActivity, this time with RESULT_NEW_IMPORT, for the
        // report back to the caller.
        addSendFlag(RESULT_NEW_IMPORT)
        addSendLongExtra(PICTURE_ID, id)
        finish()
    }
}
