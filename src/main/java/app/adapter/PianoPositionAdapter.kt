/*
 * Shows piano locations as an expandable two-level list of full-row buildings with their rooms
 * beneath. getItemType maps each node class to the view type of a provider registered in init, and
 * each provider binds its own layout. Clicking a building toggles its rooms. Clicking an occupied
 * room locks it, sets the earlier choice back to occupied, and reports the choice to
 * PianoChooseActivity when that is the context. The current choice is held in fields of the one
 * RoomProvider instance, so it spans all buildings.
 */
package app.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.view.ShapeTextView
import com.calnelix.yxt.R
import com.calnelix.yxt.http.api.PianoPositionApi
import com.calnelix.yxt.ui.activity.PianoChooseActivity
import logging.Logger

/**
 *    desc   : 钢琴地址选择
 */
class PianoPositionAdapter : BaseNodeAdapter() {

    init {
        // Full-span registration lets a building header fill the whole row when a grid layout
        // manager is used.
        addFullSpanNodeProvider(BuildingProvider())
        addNodeProvider(RoomProvider())
    }

    /**
     * View types must match BuildingProvider's and RoomProvider's itemViewType: 0 is a
     * building, 1 is a room, -1 is anything else.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is PianoPositionApi.BuildingBean -> 0
            is PianoPositionApi.BuildingBean.RoomBean -> 1
            else -> -1
        }
    }


    class BuildingProvider : BaseNodeProvider() {
        override val itemViewType: Int get() {
            return 0
        }

        override val layoutId: Int get() {
            return R.layout.piano_choose_building_item
        }

        override fun convert(holder: BaseViewHolder, item: BaseNode) {
            item as PianoPositionApi.BuildingBean
            holder.getView<TextView>(R.id.tv_piano_choose_building)?.run {
                text = item.getBuildingName()
                // Collapsed headers get a bottom padding of dp_15 and expanded ones get none, so
                // the rooms sit directly below.
                var padding = if (item.isExpanded) 0 else context?.resources?.getDimensionPixelOffset(R.dimen.dp_15)
                padding?.let {
                    setPadding(0,0,0,it)
                }
            }
            // The divider line is hidden at the first adapter position only.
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

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // Shows or hides the clicked building's rooms in the adapter's flat list.
            getAdapter()?.expandOrCollapse(position)
        }
    }

    class RoomProvider : BaseNodeProvider() {
        override val itemViewType: Int get() {
            return 1
        }

        override val layoutId: Int get() {
            return R.layout.piano_choose_room_item

        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int,
        ) {
            super.onClick(helper, view, data, position)
            (data as PianoPositionApi.BuildingBean.RoomBean).run {
                // Rooms flagged available ignore clicks. Rooms that are neither available nor
                // occupied fall through with no change.
                if (isAvailable) return
                if (isOccupied) {
                    // The room must have a parent building in the adapter, because the !! throws
                    // otherwise. Its index among that building's children is found by equality and
                    // stays -1 if the room is absent.
                    var currentBuilding = getAdapter()?.getItem(getAdapter()?.findParentNode(this)!!)
                    var currentRoomIndex: Int = -1
                    if (null != currentBuilding) {
                        currentBuilding.childNode?.forEachIndexed { index, node ->
                            if (node == data) {
                                currentRoomIndex = index
                            }
                        }
                        if (currentRoomIndex != -1) {
                            // Only a room found in its building is locked, written back through
                            // nodeSetData to refresh its row, and passed to the activity.
                            this.markLocked()
                            getAdapter()?.nodeSetData(currentBuilding,currentRoomIndex,this)
                            if (context is PianoChooseActivity) {
                                val topActivity = context as PianoChooseActivity
                                topActivity.setSelectedPosition(currentBuilding as PianoPositionApi.BuildingBean, this)
                            }
                        }
                    }

                    // The earlier choice is set back to occupied only when its index and building
                    // were recorded. For example, after choosing A1 and then B2, B2 becomes locked
                    // and A1 is occupied again.
                    if (selectedRoomIndex != -1 && selectedBuilding != null) {
                        if (selectedRoom != null) {
                            var roomBean = selectedRoom as PianoPositionApi.BuildingBean.RoomBean
                            roomBean.markOccupied()
                            selectedBuilding?.run {
                                getAdapter()?.nodeSetData(this,selectedRoomIndex,roomBean)
                            }
                        }


                    }
                    // The new choice is stored even when its index is -1; in that case the next
                    // click skips the restore.
                    selectedBuilding = currentBuilding
                    selectedRoom = this
                    selectedRoomIndex = currentRoomIndex
                    // 记录
                }
            }
        }

        override fun convert(holder: BaseViewHolder, item: BaseNode) {
            item as PianoPositionApi.BuildingBean.RoomBean
            var roomTv = holder.getView<ShapeTextView>(R.id.tv_piano_choose_room)
            roomTv.run {
                text = item.getName()
                Logger.debug("text===" + roomTv.text + "  status=" + item.isLocked + "，" + item.isAvailable + "，" + item.isOccupied)
                // Available rooms show as disabled. Occupied rooms are enabled and unselected. Any
                // other state is enabled and selected.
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
         * Selection state shared by every room click through this provider; -1 and null mean
         * nothing has been chosen yet.
         */
        var selectedRoomIndex: Int = -1
        var selectedBuilding: BaseNode? = null
        var selectedRoom: BaseNode? = null
    }


}
