/*
 * Builds a paged room-position request filtered by teacher id, and holds the node types for the
 * building and room tree. BuildingBean is an expandable node whose children are its RoomBean
 * entries. The tree adapter reads them through childNode. RoomBean keeps an integer status of 1, 2
 * or 3 behind check methods and mark methods, so its status can change on the client.
 */
package com.calnelix.yxt.http.api

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class PianoPositionApi : PageRequestApi() {
    override fun getApi(): String = "piano/position"

    private var teacherId: String? = null

    fun setTeacherId(teacherId: String?): PianoPositionApi {
        this.teacherId = teacherId
        return this
    }

    class BuildingBean : BaseExpandNode() {
        private var buildingId: String? = null
        private var buildingName: String? = null
        /**
         * Holds a copy made in setChildNodeData, not the caller's list.
         */
        private var childNodeData: MutableList<BaseNode>? = null

        fun getBuildingId(): String? = buildingId

        fun getBuildingName(): String? = buildingName

        fun setBuildingId(buildingId: String?): BuildingBean {
            this.buildingId = buildingId
            return this
        }

        fun setBuildingName(buildingName: String?): BuildingBean {
            this.buildingName = buildingName
            return this
        }

        /**
         * toMutableList copies the list, so later changes to the argument are not seen here. A
         * null argument clears the children.
         */
        fun setChildNodeData(childNodeData: List<BaseNode>?): BuildingBean {
            this.childNodeData = childNodeData?.toMutableList()
            return this
        }

        /**
         * The node adapter reads the children from here, and this returns the stored copy itself.
         */
        override val childNode: MutableList<BaseNode>? get() = childNodeData

        /**
         * Always null, so a building has no parent node.
         */
        fun getParent(): BaseNode? = null

        class RoomBean : BaseNode() {
            private var id: String? = null
            private var name: String? = null
            /**
             * 1 means available, 2 occupied and 3 locked. Rooms start as available.
             */
            private var status: Int = 1
            private var roomType: String? = null

            fun getId(): String? = id

            fun getName(): String? = name

            fun getRoomType(): String? = roomType

            /**
             * Any status outside 1 to 3 makes all three checks false.
             */
            fun isAvailable(): Boolean = status == 1

            fun isOccupied(): Boolean = status == 2

            fun isLocked(): Boolean = status == 3

            // The same checks as properties, the form the room grid reads them in.
            @get:JvmName("availableValue") val isAvailable: Boolean get() = isAvailable()
            @get:JvmName("occupiedValue") val isOccupied: Boolean get() = isOccupied()
            @get:JvmName("lockedValue") val isLocked: Boolean get() = isLocked()

            fun setId(id: String?): RoomBean {
                this.id = id
                return this
            }

            fun setName(name: String?): RoomBean {
                this.name = name
                return this
            }

            fun setRoomType(roomType: String?): RoomBean {
                this.roomType = roomType
                return this
            }

            /**
             * The mark methods change only the local status. No request is sent.
             */
            fun markAvailable() {
                status = 1
            }

            fun markOccupied() {
                status = 2
            }

            fun markLocked() {
                status = 3
            }

            /**
             * Rooms are leaves with no children.
             */
            override val childNode: MutableList<BaseNode>? get() = null
        }
    }
}
