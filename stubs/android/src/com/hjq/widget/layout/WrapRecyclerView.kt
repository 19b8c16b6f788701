// Stand-in for the widget library's WrapRecyclerView (not served): a RecyclerView.
package com.hjq.widget.layout

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class WrapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs)
