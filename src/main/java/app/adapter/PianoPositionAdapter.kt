package app.adapter

import android.view.View
import android.widget.TextView
import app.log.Logger
import app.manager.ActivityManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.view.ShapeTextView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoPositionApi
import com.calnelix.yxt.ui.activity.PianoChooseActivity

/**
 *    desc   : 钢琴地址选择
 */
class PianoPositionAdapter : b6.h_2() {

    init {
        a2(BuildingProvider())
        b2(RoomProvider())
    }

    /**
     * View types must match what BuildingProvider and RoomProvider return from j(): 0 is a
     * building, 1 is a room, -1 is anything else.
     */
    override fun U1(data: List<i6.b_2>, position: Int): Int {
        return when (data[position]) {
            is PianoPositionApi.BuildingBean -> 0
            is PianoPositionApi.BuildingBean.RoomBean -> 1
            else -> -1
        }
    }


    class BuildingProvider : m6.b_2() {
        override fun j(): Int {
            return 0
        }

        override fun k(): Int {
            return R.layout.piano_choose_building_item
        }

        override fun c(holder: BaseViewHolder, item: i6.b_2) {
            item as PianoPositionApi.BuildingBean
            holder.getView<TextView>(R.id.tv_piano_choose_building)?.run {
                text = item.buildingName
                // Expanded headers get no bottom padding and collapsed ones get dp_15. If the
                // resources are unreachable, padding is null and the current padding stays.
                var padding = if (item.isExpanded) 0 else i()?.resources?.getDimensionPixelOffset(R.dimen.dp_15)
                padding?.let {
                    setPadding(0,0,0,it)
                }
            }
            // Only the row at layout position 0 hides its divider line.
            when (holder.layoutPosition) {
                0 -> holder.setVisible(R.id.line_piano_choose_building, false)
                else -> holder.setVisible(R.id.line_piano_choose_building, true)
            }
            if (item.isExpanded) {
                holder.setImageResource(R.id.iv_piano_choose_building, R.drawable.piano_choose_arrow_up_ic)
            } else {
                holder.setImageResource(R.id.iv_piano_choose_building, R.drawable.piano_choose_arrow_dwon_ic)
            }
        }

        override fun o(helper: BaseViewHolder, view: View, data: i6.b_2, position: Int) {
            val item = e()
            item?.M2(position)
        }
    }

    class RoomProvider : m6.b_2() {
        override fun j(): Int {
            return 1
        }

        override fun k(): Int {
            return R.layout.piano_choose_room_item

        }

        override fun o(
            helper: BaseViewHolder,
            view: View,
            data: i6.b_2,
            position: Int,
        ) {
            super.o(helper, view, data, position)
            (data as PianoPositionApi.BuildingBean.RoomBean).run {
                // Available rooms are shown disabled and ignore clicks. Only occupied rooms can
                // become the selection.
                if (isAvailable) return
                if (isOccupied) {
                    var currentBuilding = e()?.getItem(e()?.O2(this)!!)
                    var currentRoomIndex: Int = -1
                    if (null != currentBuilding) {
                        currentBuilding.b()?.forEachIndexed { index, node ->
                            if (node == data) {
                                currentRoomIndex = index
                            }
                        }
                        // Runs only if the room was found in its building. The room is locked and
                        // written back at its index, then passed on if PianoChooseActivity is the
                        // top activity.
                        if (currentRoomIndex != -1) {
                            this.markLocked()
                            e()?.X2(currentBuilding,currentRoomIndex,this)
                            if (ActivityManager.getInstance().getTopActivity() is PianoChooseActivity) {
                                val topActivity = ActivityManager.getInstance().getTopActivity() as PianoChooseActivity
                                topActivity.setSelectedPosition(currentBuilding as PianoPositionApi.BuildingBean, this)
                            }
                        }
                    }

                    // The previous selection goes back to occupied at its old index, so at most
                    // one room stays locked.
                    if (selectedRoomIndex != -1 && selectedBuilding != null) {
                        if (selectedRoom != null) {
                            var roomBean = selectedRoom as PianoPositionApi.BuildingBean.RoomBean
                            roomBean.markOccupied()
                            selectedBuilding?.run {
                                e()?.X2(this,selectedRoomIndex,roomBean)
                            }
                        }


                    }
                    // Kept for the next click. The index stays -1 if the room was not found.
                    selectedBuilding = currentBuilding
                    selectedRoom = this
                    selectedRoomIndex = currentRoomIndex
                    // 记录
                }
            }
        }

        override fun c(holder: BaseViewHolder, item: i6.b_2) {
            item as PianoPositionApi.BuildingBean.RoomBean
            var roomTv = holder.getView<ShapeTextView>(R.id.tv_piano_choose_room)
            roomTv.run {
                text = item.name
                Logger.debug("text===" + roomTv.text + "  status=" + item.isLocked + "，" + item.isAvailable + "，" + item.isOccupied)
                // Available rooms are disabled, occupied rooms are enabled and unselected, and any
                // other room, such as a locked one, is enabled and selected.
                if (item.isAvailable) {
                    isEnabled = false
                    isSelected = false
                } else {
                    if (item.isOccupied) {
                        isEnabled = true
                        isSelected = false
                    } else {
                        isEnabled = true
                        isSelected = true
                    }
                }
            }
        }

        /**
         * -1 and null mean nothing is selected yet. Each RoomProvider instance keeps its own
         * selection.
         */
        var selectedRoomIndex: Int = -1
        var selectedBuilding: i6.b_2? = null
        var selectedRoom: i6.b_2? = null
    }


}
