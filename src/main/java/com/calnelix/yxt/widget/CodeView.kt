/*
 * Shows a numeric code as a row of cells and builds it from key-up events, notifying an
 * InputListener on each change and when the last cell fills. onDraw splits the width into
 * codeLength equal cells separated by cellSpacing, then draws each cell's background, its digit or
 * mask string, and a cursor in the first empty cell. The cursor blinks through a Choreographer
 * callback that flips cursorVisible and redraws, and drawCursor posts it again after each draw.
 * Styled attributes read in init set up the paint, and the public setters change one field and
 * redraw, also requesting layout when the measured height depends on it.
 */
package com.calnelix.yxt.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import com.calnelix.yxt.R

class CodeView @JvmOverloads constructor(
   context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
   View(context, attrs, defStyleAttr, defStyleRes) {

   /**
    * This default is replaced in init by the styled attribute, and textPaint holds the size
    * actually drawn.
    */
   private var textSize: Float = 50f
   private var textColor: Int = Color.BLACK
   private var codeLength: Int = 4
   /**
    * May be null, and every reader treats null as length 0.
    */
   var text: String? = ""
   private var maskChar: String? = "●"
   private var cellSpacing: Int = 20
   private var fixedSize: Boolean = true
   private var cellDrawable: Drawable? = null
   private var masked: Boolean = false
   private var boldText: Boolean = false
   private var cursorDrawable: Drawable? = null

   private var cursorWidth: Int = 0
   private var cursorHeight: Int = 0
   private var cursorVisible = false

   /**
    * Assigned by initPaint at the start of init, so the setters that touch it work only after
    * construction.
    */
   private lateinit var textPaint: Paint

   /**
    * Both methods default to no-ops, so an implementer overrides only the callbacks it needs.
    */
   interface InputListener {
      fun onComplete(text: String?) {}
      fun onTextChanged(text: String?) {}
   }

   private var listener: InputListener? = null

   /**
    * Each run flips visibility and invalidates, and the redraw reaches drawCursor, which posts
    * this callback again, giving a blink of about one second while the cursor cell is drawn.
    */
   private val frameCallback = Choreographer.FrameCallback {
      cursorVisible = !cursorVisible
      invalidate()
   }

   fun clearText() {
      setTextInvalidated("")
   }

   private fun dpToPx(dipValue: Float): Int {
      val metrics = context.resources.displayMetrics
      return (dipValue * metrics.density + 0.5f).toInt()
   }

   /**
    * Unfocused, the cursor is not drawn and no callback is reposted, so blinking stops; setting
    * cursorVisible true makes the cursor appear at once on the next focused draw.
    */
   private fun drawCursor(canvas: Canvas, index: Int, width: Int) {
      if (!isInEditMode) {
         cursorVisible = true
         return
      }
      if (cursorVisible) {
         // Centres the cursor in cell index: with width 100, spacing 20, index 2 and cursorWidth
         // 4, left = 200 + 40 + 50 - 2 = 288.
         val left = width * index + cellSpacing * index + width / 2 - cursorWidth / 2
         cursorDrawable?.setBounds(
            left, (height - cursorHeight) / 2, left + cursorWidth, (height + cursorHeight) / 2
         )
         cursorDrawable?.draw(canvas)
      }
      // Removing before posting keeps at most one pending blink however often onDraw runs.
      Choreographer.getInstance().removeFrameCallback(frameCallback)
      Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 1000)
   }

   private fun drawCellBackground(canvas: Canvas, index: Int, width: Int) {
      if (cellDrawable == null) return

      val len = if (text != null) text!!.length else 0

      val left = width * index + cellSpacing * index
      cellDrawable?.setBounds(left, 0, left + width, height)

      if (cellDrawable is StateListDrawable) {
         // Only the next cell to fill gets the focused state; filled and later cells get
         // state_empty, and a full code leaves no cell focused.
         if (index == len && isFocused) {
            (cellDrawable as StateListDrawable).state = intArrayOf(android.R.attr.state_focused)
         } else {
            (cellDrawable as StateListDrawable).state = intArrayOf(android.R.attr.state_empty)
         }
         (cellDrawable as StateListDrawable).draw(canvas)
      } else {
         cellDrawable?.draw(canvas)
      }

   }

   private fun getInputMethodManager() =
      context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

   private fun hideKeyboard() {
      if (getInputMethodManager().isActive(this)) {
         getInputMethodManager().hideSoftInputFromWindow(windowToken, 0)
      }
   }

   /**
    * Focus stands in for edit mode here, and drawCursor uses it to decide whether to draw.
    */
   override fun isInEditMode() = isFocused

   private fun initPaint() {
      textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
      textPaint.isAntiAlias = true
      // Clickable and focusable in touch mode let a tap focus the view so onTouchEvent can raise
      // the keyboard.
      isClickable = true
      isFocusable = true
      isFocusableInTouchMode = true
   }

   fun setBoldText(boldText: Boolean) {
      this.boldText = boldText
      textPaint.isFakeBoldText = boldText
      invalidate()
   }

   fun setCursorDrawable(cursorDrawable: Drawable?) {
      this.cursorDrawable = cursorDrawable
      invalidate()
   }

   fun setCursorHeight(cursorHeight: Int) {
      this.cursorHeight = cursorHeight
      invalidate()
   }

   fun setCursorWidth(cursorWidth: Int) {
      this.cursorWidth = cursorWidth
      invalidate()
   }

   /**
    * Unlike key input, this does not call the listener.
    */
   fun setTextInvalidated(text: String?) {
      this.text = text
      invalidate()
   }

   override fun onCheckIsTextEditor(): Boolean {
      return true
   }

   override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
      // Asks the soft keyboard for a number layout; digits then reach onKeyUp as key events.
      outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
      val connection = super.onCreateInputConnection(outAttrs)
      return connection ?: return null
   }

   override fun onDetachedFromWindow() {
      super.onDetachedFromWindow()
      Choreographer.getInstance().removeFrameCallback(frameCallback)
   }

   override fun onDraw(canvas: Canvas) {
      super.onDraw(canvas)

      val fontMetrics = textPaint.fontMetrics
      // Offset from the vertical centre to the baseline that centres the glyph box: with top -46
      // and bottom 12, 58 / 2 - 12 = 17, so text sits at height / 2 + 17.
      val distance =
         (((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom).toInt()
      val baseline = (height / 2.0f).toInt()

      // Cell width: a 460 px view with 4 cells and spacing 20 gives (460 - 60) / 4 = 100.
      val width = (this.width - (codeLength - 1) * cellSpacing) / codeLength

      for (i in 0 until codeLength) {
         drawCellBackground(canvas, i, width)
         val len = if (text != null) text!!.length else 0
         if (i < len) {
            // When masked, each entered character is drawn as the whole maskChar string.
            val str = if (masked) maskChar else text!![i].toString()
            canvas.drawText(
               str!!,
               i * width + width / 2 - textPaint.measureText(str) / 2 + cellSpacing * i,
               baseline + distance.toFloat(),
               textPaint
            )
         }
         // Once the code is full, len equals codeLength, the loop never reaches this cell, and the
         // blink callback is not reposted.
         if (i == len) {
            drawCursor(canvas, i, width)
         }
      }
   }

   override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
      return super.onKeyPreIme(keyCode, event)
   }

   override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
      val len = if (text != null) text!!.length else 0
      when (keyCode) {
         KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
            if (len < codeLength) {
               // Appends the key's display label; when the code is already full the key is still
               // consumed but ignored.
               text = (text ?: "") + event.displayLabel
               invalidate()
               // Length is read again after appending, so onComplete fires only on the key that
               // fills the last cell.
               val len = if (text != null) text!!.length else 0
               listener?.onTextChanged(text)
               if (len == codeLength) {
                  listener?.onComplete(text)
               }
            }
            return true
         }
         // Removes the last character; onTextChanged fires even when text was already empty.
         KeyEvent.KEYCODE_DEL -> {
            if (!TextUtils.isEmpty(text)) {
               text = text!!.substring(0, len - 1)
               invalidate()
            }
            listener?.onTextChanged(text)
            return true
         }
         KeyEvent.KEYCODE_ENTER -> {
            // Enter reports onComplete with the current text even if fewer than codeLength digits
            // were entered.
            hideKeyboard()
            listener?.onComplete(text)
            return true
         }
         else -> return super.onKeyUp(keyCode, event)
      }
   }

   override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      // With fixedSize, the exact height is one cell's width taken from the width spec, so cells
      // come out square: a width of 460 gives a height of 100.
      val heightSize = MeasureSpec.getSize(widthMeasureSpec)
      if (fixedSize) {
         val defaultHeight = (heightSize - (codeLength - 1) * cellSpacing) / codeLength
         super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY)
         )
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec)
      }
   }

   override fun onTouchEvent(event: MotionEvent): Boolean {
      // On release, focuses the view and shows the keyboard, then still passes the event to View
      // so click handling runs.
      if (event.action == MotionEvent.ACTION_UP) {
         val imm = getInputMethodManager()
         if (isFocusable && !isFocused) requestFocus()
         imm.viewClicked(this)
         imm.showSoftInput(this, 0)
      }
      return super.onTouchEvent(event)
   }

   fun setCodeLength(codeLength: Int) {
      this.codeLength = codeLength
      // Layout is requested because the fixed-size height depends on codeLength.
      requestLayout()
      invalidate()
   }

   fun setInputListener(listener: InputListener?) {
      this.listener = listener
   }

   fun setMasked(masked: Boolean) {
      this.masked = masked
      invalidate()
   }

   fun setMaskChar(maskChar: String?) {
      this.maskChar = maskChar
      invalidate()
   }

   override fun setEnabled(enabled: Boolean) {
      // Hides the keyboard before disabling and restarts input after enabling, so the input method
      // reconnects to the view.
      if (enabled == isEnabled) return

      if (!enabled) hideKeyboard()

      super.setEnabled(enabled)

      if (enabled) getInputMethodManager().restartInput(this)
   }

   fun setCellSpacing(cellSpacing: Int) {
      this.cellSpacing = cellSpacing
      // Only redraws; the fixed-size height picks up the new spacing on the next layout.
      invalidate()
   }

   fun setFixedSize(fixedSize: Boolean) {
      this.fixedSize = fixedSize
      requestLayout()
   }

   fun setCellDrawable(cellDrawable: Drawable?) {
      this.cellDrawable = cellDrawable
      invalidate()
   }

   fun setTextColor(textColor: Int) {
      this.textColor = textColor
      textPaint.color = textColor
      invalidate()
   }

   fun setTextSizeValue(size: Float) {
      this.textSize = size
      textPaint.textSize = size
      invalidate()
   }

   fun showKeyboard() {
      val imm = getInputMethodManager()
      if (isFocusable && !isFocused) requestFocus()
      imm.viewClicked(this)
      imm.showSoftInput(this, 0)
   }

   init {
      initPaint()

      // Attribute values are written straight to fields, bypassing the setters, so they are copied
      // into textPaint at the end of this block.
      val a = context!!.obtainStyledAttributes(attrs, R.styleable.CodeView)
      textSize = a.getDimension(R.styleable.CodeView_textSize, 50f)
      textColor = a.getColor(R.styleable.CodeView_textColor, Color.BLACK)
      codeLength = a.getInt(R.styleable.CodeView_codeLength, 4)
      cellSpacing = a.getDimensionPixelSize(R.styleable.CodeView_codeCellSpacing, 10)
      fixedSize = a.getBoolean(R.styleable.CodeView_codeFixedSize, true)
      cellDrawable = a.getDrawable(R.styleable.CodeView_codeCellDrawable)
      masked = a.getBoolean(R.styleable.CodeView_codeMasked, false)
      maskChar = a.getString(R.styleable.CodeView_codeMaskChar) ?: "●"
      boldText = a.getBoolean(R.styleable.CodeView_codeBoldText, false)
      cursorDrawable = a.getDrawable(R.styleable.CodeView_codeCursorDrawable)
      cursorWidth = a.getDimensionPixelSize(R.styleable.CodeView_codeCursorWidth, dpToPx(1f))
      // Cursor height defaults to the text size attribute read just above.
      cursorHeight = a.getDimensionPixelSize(R.styleable.CodeView_codeCursorHeight, textSize.toInt())
      // Starts visible unless there is neither a cursor drawable nor a cursor width.
      cursorVisible = !(cursorDrawable == null && cursorWidth == 0)
      a.recycle()

      textPaint.textSize = textSize
      textPaint.color = textColor
      textPaint.isFakeBoldText = boldText
   }

}
