/*
 * Draws a prize wheel and animates it to a weighted random sector. setItems must run first: it
 * keeps up to eight items, lets TurnTableItem.arrangeItems adjust them, and paints every sector
 * once into wheelBitmap. onDraw then only rotates that bitmap by rotation. spin picks an index by
 * weight, animates rotation so that sector ends at the top, returns the item at once and calls
 * OnRewardListener.onReward when the animation ends.
 */
package com.ixtafen.crossstitch40.turntable

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.ixtafen.util.LogUtil
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter
import java.util.Random

class TurntableView : View {

  private val ui = CoinPrefs.ui
  /**
   * The square bitmap's side is 261.3 scaled by CoinPrefs.ui, and it also fixes the view's
   * measured size.
   */
  private val wheelBitmap = Bitmap.createBitmap(261.3f.times(ui).toInt(), 261.3f.times(ui).toInt(), Bitmap.Config.ARGB_8888)
  private var items: ArrayList<SpinItem>? = null
  /**
   * -1 means the wheel has not been drawn yet; onDraw draws nothing while rotation is negative.
   */
  private var rotation = -1f

  private var rewardListener: OnRewardListener? = null

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  fun setItems(items: Array<SpinItem>, delta: Int) {
    val list = arrayListOf<SpinItem>().also {
      for (item in items) {
        it.add(item)
        if (it.size >= 8) break
      }
    }
    this.items = list
    TurnTableItem.arrangeItems(list, delta)
    val iconTopPx = 14f.times(ui).toInt()
    val priceTopPx = 80f.times(ui).toInt()
    val priceTextPaint = Paint().apply {
      color = Color.WHITE
      typeface = Typeface.DEFAULT_BOLD
      textSize = 14f.times(ui)
      style = Paint.Style.FILL
      textAlign = Paint.Align.CENTER
    }
    val bitmapPaint = Paint().apply {
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND
      isAntiAlias = true
    }
    Canvas(wheelBitmap).apply {
      drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
      // Clears earlier sectors so that calling setItems again repaints from empty.
      drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      val length = list.size
      // Example: six items give 60° sectors.
      val angle = 360f.div(length)
      val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
      }
      val rectF = RectF(0f, 0f, wheelBitmap.width.toFloat(), wheelBitmap.height.toFloat())
      var i = 0
      while (i < length) {
        val item = list[i]
        save()
        // Sector i is centred angle/2 + i*angle clockwise from the top. For example, with six
        // items sector 0 is centred at 30° and covers 0°–60°.
        rotate(angle.div(2).plus(i.times(angle)), wheelBitmap.width.div(2f), wheelBitmap.height.div(2f))
        paint.color = item.color
        // Starting at -angle/2 - 90 centres the arc on the top (-90°). The icon and text drawn
        // below then sit in that sector after the rotation.
        drawArc(rectF, -angle.div(2) - 90, angle, true, paint)

        // draw bitmap
        val bitmap = BitmapFactory.decodeResource(resources, item.unit.drawableId)
        LogUtil.d("TurntableViewTag", "initData", bitmap.width, bitmap.height)
        drawBitmap(bitmap, wheelBitmap.width.minus(bitmap.width).div(2f), iconTopPx.toFloat(), bitmapPaint)

        // draw price
        drawText("+${item.count}", wheelBitmap.width.div(2f), priceTopPx.toFloat(), priceTextPaint)
        restore()
        ++i
      }
    }

    // Enables drawing in onDraw.
    rotation = 0f
    invalidate()
  }

  fun spin(delta: Int): SpinItem? {
    val wheelItems = items ?: return null
    val length = wheelItems.size
    if (length == 0) return null

    // distributeWeights runs before the weights are summed, so the draw uses whatever weights it
    // leaves for this delta.
    TurnTableItem.distributeWeights(wheelItems, delta)

    // Starting from the remainder under 360 keeps the animation moving forward toward theta. For
    // example, a wheel left at 10770° restarts from 330°.
    val base = rotation.rem(360)
    val totalWeight = wheelItems.fold(0) { acc, item -> acc.plus(item.weight) }
    // nextInt throws if the weight total is not positive, so arrangeItems and distributeWeights
    // must leave at least one item with weight above zero.
    val randomTotal = Random().nextInt(totalWeight)
    // 按权重选出落点
    var index = 0
    // Example: weights 1, 1, 2 give a total of 4. A draw of 2 skips index 0 (2 left→1), then index
    // 1 (→0), and stops at index 2, so that item wins 2 times in 4.
    var remaining = randomTotal
    while (index < length) {
      val item = wheelItems[index]
      if (remaining < item.weight) {
        break
      }
      remaining = remaining.minus(item.weight)
      ++index
    }
    // With non-negative weights the draw is always below the total, so the loop stops inside the
    // list.
    if (index >= length) {
      return null
    }
    val angle = 360f.div(length)
    // Thirty full turns (10800°), minus the sector centre's offset. Example: six items, index 2:
    // 10800-120-30 = 10650, which is 210 mod 360, turning the 150° centre to the top.
    val theta = 360.times(30).minus(index.times(angle)).minus(angle.div(2f))
    val animator = ValueAnimator.ofFloat(base, theta).apply {
      addUpdateListener {
        rotation = it.animatedValue as Float
        invalidate()
      }
      interpolator = SpinInterpolator()
      // The duration is random between 5000 and 9999 ms.
      duration = 5000L.plus(Random().nextInt(5000))
      addListener(object : AnimatorCallbackAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          rewardListener?.onReward()
        }
      })
    }
    animator.start()
    // The item is returned before the animation finishes; callers hold it until onReward.
    return wheelItems[index]
  }

  override fun onDraw(canvas: Canvas) {
    if (rotation >= 0) {
      canvas.save()
      // The bitmap is rotated about its centre, which is also the view's centre because onMeasure
      // sizes the view to the bitmap.
      canvas.rotate(rotation, wheelBitmap.width.div(2f), wheelBitmap.height.div(2f))
      canvas.drawBitmap(wheelBitmap, 0f, 0f, null)
      canvas.restore()
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The parent's measure specs are overridden; the view is always exactly the bitmap's size.
    setMeasuredDimension(wheelBitmap.width, wheelBitmap.height)
  }

  fun setOnRewardListener(rewardListener: OnRewardListener) {
    this.rewardListener = rewardListener
  }


  interface OnRewardListener {
    fun onReward()
  }
}
