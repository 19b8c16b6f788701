/*
 * Binds a paged list of piano ranking entries to rows of the piano_rank_item layout. The adapter
 * creates one view holder type, whose child views are looked up lazily on first access. Each bind
 * call chooses a medal icon or a rank number from the row position, then fills in the avatar, name
 * and duration from the item at that position.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoRankApi
import app.ui.PagedAdapter
import com.calnelix.yxt.http.glide.GlideApp

class PianoRankAdapter(context: Context) : PagedAdapter<PianoRankApi.Bean.ListBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PianoRankViewHolder {
        return PianoRankViewHolder()
    }

    inner class PianoRankViewHolder : BaseViewHolder(R.layout.piano_rank_item) {
        val rankIcon: ImageView? by lazy { findViewById<ImageView>(R.id.iv_piano_chart_it_rank) }
        val rankText: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_chart_it_rank) }
        val avatar: ImageView? by lazy { findViewById<ImageView>(R.id.iv_piano_chart_it_avatar) }
        val name: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_chart_it_name) }
        val time: TextView? by lazy { findViewById<TextView>(R.id.tv_piano_chart_it_time) }
        override fun bind(position: Int) {
            // The top three ranks show a medal icon, the rest a rank number
            if (position <= 2) {
                // Each branch sets the visibility of both views, so a holder bound again at
                // another position never shows the icon and the number together.
                rankIcon?.visibility = View.VISIBLE
                rankText?.visibility = View.GONE
                when (position) {
                    0 -> rankIcon?.setImageResource(R.drawable.rank_top1_ic)
                    1 -> rankIcon?.setImageResource(R.drawable.rank_top2_ic)
                    else -> rankIcon?.setImageResource(R.drawable.rank_top3_ic)
                }
            } else {
                rankIcon?.visibility = View.GONE
                rankText?.visibility = View.VISIBLE
                // Position is zero-based, so position 3 is shown as rank 4.
                rankText?.text = (position + 1).toString()
            }
            avatar?.let {
                // Glide loads the item's avatar into the image view, using the adapter's context.
                GlideApp.with(this@PianoRankAdapter.context).load(getItem(position)?.avatar).into(it)
            }
            name?.text = getItem(position)?.name
            // The common_hours string resource is appended directly after the formatted duration.
            time?.text =
                getItem(position)?.formattedTotalDuration + this@PianoRankAdapter.resources.getString(R.string.common_hours)
        }
    }
}
