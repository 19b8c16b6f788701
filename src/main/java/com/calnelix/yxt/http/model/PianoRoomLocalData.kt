/*
 * Stores piano-room reservation settings in MMKV as a Parcelable under one key, and builds the
 * bookable hours and time slots from them. load returns the stored copy or a new instance.
 * applyConfigList merges server config entries and saves, and each setter changes one field and
 * saves at once. The getters supply defaults for unset values, and the slot builders call
 * listHours or listAvailableHours and then fill each hour from createEmptySlots. The Parcel write
 * order and read order must match field by field.
 */
package com.calnelix.yxt.http.model

import android.os.Parcel
import android.os.Parcelable
import annotations.Description
import com.tencent.mmkv.MMKV
import com.calnelix.yxt.http.api.PianoConfigApi
import app.date.DateUtils
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The primary constructor leaves every number at 0 and every string empty, and the getters treat
 * those values as unset.
 */
class PianoRoomLocalData() : Parcelable {

    // ==================== 基础配置字段（直接存储）====================

    @Description("可提前预约天数")
    private var advanceReservationDayValue = 0
    @Description("单次最短预约时长")
    private var singleDurationMinValue = 0
    @Description("单次最长预约时长")
    private var singleDurationMaxValue = 0
    @Description("爽约时长判定限制")
    private var promiseMinuteValue = 0
    @Description("")
    private var cancelNumDayValue = 0
    @Description("单日最多取消预约次数")
    private var subscribeCountMaxValue = 0
    @Description("设置开门距离")
    private var openDoorDistanceValue = 0
    @Description("琴房使用时间段")
    private var reservationTime: String? = ""
    /**
     * Stays null until the typeList getter fills it, and writeTypedList writes it as null in that
     * case.
     */
    private var typeListValue: ArrayList<MajorBean>? = null
    /**
     * The start and end getters overwrite these two fields on every read, so they only hold the
     * result of the last read.
     */
    private var reservationStartTimeValue: String? = ""
    private var reservationEndTimeValue: String? = ""
    @Description("")
    private var subscribeRuleValue: String? = ""

    // 琴房订阅规则
    val subscribeRule: String?
        get() = subscribeRuleValue

    // 获取单次最短预约时长（分钟），未设置时默认20
    val singleDurationMin: Int
        get() {
            // A value of 0 means unset. The getter writes the default back into the field, so a
            // later save stores 20 even if the server never sent a minimum.
            if(singleDurationMinValue==0){
                singleDurationMinValue =20
            }
            return singleDurationMinValue
        }


    // 获取单次最长预约时长（分钟），未设置时默认120
    val singleDurationMax: Int
        get() {
            // Works the same way as singleDurationMin, but with 120 as the default, which then
            // gets persisted.
            if(singleDurationMaxValue==0){
                singleDurationMaxValue =120
            }
            return singleDurationMaxValue
        }

    // 获取爽约时长限制
    val promiseMinute: Int
        get() = promiseMinuteValue

    // 获取取消预约天数限制
    val cancelNumDay: Int
        get() = cancelNumDayValue

    // 获取单日最多取消预约次数
    val subscribeCountMax: Int
        get() = subscribeCountMaxValue

    // 获取设置开门距离
    val openDoorDistance: Int
        get() = openDoorDistanceValue

    // 可提前预约天数
    val advanceReservationDay: Int
        get() = advanceReservationDayValue

    // 专业列表，未设置时生成默认的两项
    val typeList: MutableList<MajorBean>
        get() {
            // The first read with no stored list creates the two default entries with ids 1 and 2,
            // and keeps them so later reads and saves return the same list object.
            if (typeListValue != null) {
                return typeListValue!!
            }
            typeListValue = ArrayList()
            val majorBean = MajorBean().apply {
                name = ""
                id = "1"
            }
            val majorBean2 = MajorBean().apply {
                name = ""
                id = "2"
            }
            typeListValue?.add(majorBean)
            typeListValue?.add(majorBean2)
            return typeListValue!!
        }

    // 琴房预约最早时间
    val reservationStartTime: String?
        get() {
            // reservationTime holds both ends of the range, with the start at index 0 and the end
            // at index 1 of the split. An empty value gives the fixed 08:00 start.
            if(!reservationTime.isNullOrEmpty()){
                reservationStartTimeValue = reservationTime?.split(*charArrayOf())?.get(0)
            }else{
                reservationStartTimeValue = "08:00"
            }
            return reservationStartTimeValue
        }

    // 琴房预约最晚时间
    val reservationEndTime: String?
        get() {
            // An empty range gives the fixed 16:30 end. A range that splits into fewer than two
            // parts makes get(1) throw.
            if(!reservationTime.isNullOrEmpty()){
                reservationEndTimeValue = reservationTime?.split(*charArrayOf())?.get(1)
            }else{
                reservationEndTimeValue = "16:30"
            }
            return reservationEndTimeValue
        }

    /**
     * Writes the whole object under the same key that load reads, so a change to one key alone
     * would leave load returning defaults.
     */
    fun save() {
        MMKV.defaultMMKV().encode("PianoRoomLocalData", this)
    }

    /**
     * 从API配置列表填充配置字段（忽略为0或为空的值），并保存
     */
    fun applyConfigList(configList: ArrayList<PianoConfigApi.Bean>?) {
        Logger.debug("size=${configList?.size}")
        // Later entries override earlier ones only for nonzero or non-empty values. For example,
        // prepDays 3 then 0 leaves 3. Zero and empty values are skipped, so this path cannot reset
        // a field to 0. save still runs when the list is null or empty.
        configList?.forEach { config ->
            Logger.debug("advanceReservationDay=${config.prepDays}")
            if (config.prepDays != 0) {
                this.advanceReservationDayValue = config.prepDays
            }
            if (config.minKeep != 0) {
                this.singleDurationMinValue = config.minKeep
            }
            if (config.maxKeep != 0) {
                this.singleDurationMaxValue = config.maxKeep
            }
            if (config.brokenTime != 0) {
                this.promiseMinuteValue = config.brokenTime
            }
            if (config.maxCreate != 0) {
                this.subscribeCountMaxValue = config.maxCreate
            }
            if (config.rules.isNullOrEmpty() != true) {
                this.subscribeRuleValue = config.rules
            }
            if (config.openDoorLimit != 0) {
                this.openDoorDistanceValue = config.openDoorLimit
            }
            if(config.workPart.isNullOrEmpty()!=true){
                this.reservationTime = config.workPart
            }
        }
        save()
    }

    /**
     * Each setter saves the full object immediately and returns this, so calls can be chained.
     */
    fun setOpenDoorDistance(value: Int): PianoRoomLocalData {
        openDoorDistanceValue = value
        save()
        return this
    }
    fun setSubscribeCountMax(value: Int): PianoRoomLocalData {
        subscribeCountMaxValue = value
        save()
        return this
    }

    fun setSubscribeRule(value: String?): PianoRoomLocalData {
        subscribeRuleValue = value
        save()
        return this
    }


    /**
     * 列出所有可预约的时段（小时）
     */
    fun listHours(): ArrayList<String> {
        val hours = ArrayList<String>()

        if (reservationStartTime.isNullOrEmpty() || reservationEndTime.isNullOrEmpty()) {
            return hours
        }

        // Takes the text before the colon as the hour, and toInt throws on non-digits. For 08:00
        // to 16:30 this gives the hours 8 through 16 inclusive, which is nine entries.
        val startHour = reservationStartTime?.split(":")?.get(0)?.toInt()
        val endHour = reservationEndTime?.split(":")?.get(0)?.toInt()


        // A start hour later than the end hour yields an empty list rather than throwing.
        if (startHour != null && endHour != null && startHour <= endHour) {
            for (hour in startHour..endHour) {
                hours.add(hour.toString())
            }
        }

        return hours
    }

    /**
     * 生成所有时段数据，外层是小时，内层是该小时的时间槽
     */
    fun getAllSlots(): ArrayList<ArrayList<String>> {
        val defaultSlots = createEmptySlots()
        val result = ArrayList<ArrayList<String>>()

        if (reservationStartTime.isNullOrEmpty() || reservationEndTime.isNullOrEmpty()) {
            return result
        }

        val hours = listHours()
        val endHour = reservationEndTime?.split(":")?.get(0)?.toInt()
        val sdf = SimpleDateFormat("")
        val resultDate = sdf.parse(reservationEndTime)
        val maxTime = Date(resultDate.time - singleDurationMin*60*1000)
        hours.forEach { hourStr ->
            val hourSlots = ArrayList<String>()
            val currentHour = hourStr.replace("", "").toInt()
            // The closing hour gets one entry instead of the full template, because its minutes
            // run only up to the end time.
            if(endHour != null && endHour == currentHour){
                hourSlots.add("")
            }else {
                defaultSlots.forEach { slot ->
                    hourSlots.add(slot)
                }
            }
            result.add(hourSlots)
        }

        return result
    }

    /**
     * 列出从当前时间起可预约的时段（小时）
     */
    fun listAvailableHours(): ArrayList<String> {
        val hours = ArrayList<String>()

        if (reservationStartTime.isNullOrEmpty() || reservationEndTime.isNullOrEmpty()) {
            return hours
        }

        // The current hour and minute come from two separate formatted reads of the clock.
        val nowHour = DateUtils.getNowFormatted("")?.split(":")?.get(0)?.toInt()
        val nowMinute = DateUtils.getNowFormatted("")?.split(":")?.get(1)?.toInt()

        val startHour = reservationStartTime?.split(":")?.get(0)?.toInt()
        val endHour = reservationEndTime?.split(":")?.get(0)?.toInt()
        val endMinute = reservationEndTime?.split(":")?.get(1)?.toInt()

        // Once the current hour is past the closing hour, nothing is bookable today.
        if(nowHour!! > endHour!!){
            return hours
        }

        // In the closing hour, a minute at or past the closing minute also ends booking. For
        // example, at 16:30 with an end of 16:30 the list is empty.
        if(nowHour == endHour && nowMinute!! >= endMinute!!){
            return hours
        }

        var adjustedStartHour: Int? = startHour
        // The start moves only when the current time is past the configured start. At 10:55 with a
        // start of 8 the list begins at 11. At 10:30 it begins at 10. At 07:40 it stays at 8.
        if (startHour != null && nowHour > startHour) {
            adjustedStartHour = if (nowMinute!! > 50) {
                nowHour + 1
            } else {
                nowHour
            }
        }

        if (adjustedStartHour != null && adjustedStartHour <= endHour) {
            for (hour in adjustedStartHour..endHour) {
                hours.add(hour.toString())
            }
        }

        return hours
    }

    /**
     * Returns a new six-entry template on each call, so callers can change their copy without
     * affecting others.
     */
    fun createEmptySlots(): ArrayList<String> {
        val slots = ArrayList<String>()
        slots.add("")
        slots.add("")
        slots.add("")
        slots.add("")
        slots.add("")
        slots.add("")
        return slots
    }


    /**
     * 生成从当前时间起可预约的时段数据
     * @return 返回二维列表，外层是小时，内层是该小时的时间槽
     */
    fun getAvailableSlots(): ArrayList<ArrayList<String>> {
        var defaultSlots = createEmptySlots()
        val result = ArrayList<ArrayList<String>>()

        if (reservationStartTime.isNullOrEmpty() || reservationEndTime.isNullOrEmpty()) {
            return result
        }

        // 1. 获取当前可预约的小时列表
        val hours = listAvailableHours()
        // The closing hour is found here so it can get the single-entry treatment, as in
        // getAllSlots.
        val endHour = reservationEndTime?.split(":")?.get(0)?.toInt()
        val nowHour = DateUtils.getNowFormatted("")?.split(":")?.get(0)?.toInt()
        val nowKey = "$nowHour"
        val nowMinute = DateUtils.getNowFormatted("")?.split(":")?.get(1)?.toInt()
        val sdf = SimpleDateFormat("")
        val resultDate = sdf.parse(reservationEndTime)
        val maxTime = Date(resultDate.time - singleDurationMin*60*1000)
        // 2. 遍历每个小时，生成该小时的时间槽
        hours.forEachIndexed { index, hourStr ->
            val hourSlots = ArrayList<String>()
            val currentHour = hourStr.replace("", "").toInt()
            if(endHour != null && endHour == currentHour){
                hourSlots.add("")
            }else {
                defaultSlots.forEachIndexed { minuteIndex, slot ->
                    if(index == 0 && hourStr == nowKey){
                        val currentMinute = slot.replace("", "").toInt()
                        if(currentMinute >= nowMinute!!){
                            hourSlots.add(slot)
                        }
                    }else{
                        hourSlots.add(slot)
                    }
                }
            }
            result.add(hourSlots)
        }

        return result
    }

    companion object {
        /**
         * Falls back to a new default instance when nothing is stored under the key or decoding
         * returns null.
         */
        fun load(): PianoRoomLocalData {
            return MMKV.defaultMMKV().decodeParcelable(
                "PianoRoomLocalData",
                PianoRoomLocalData::class.java
            ) ?: PianoRoomLocalData()
        }

        /**
         * Overwrites the stored data with an all-default instance, so the next load returns
         * defaults.
         */
        fun reset(){
            PianoRoomLocalData().save()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PianoRoomLocalData> =
            object : Parcelable.Creator<PianoRoomLocalData> {
                override fun createFromParcel(source: Parcel): PianoRoomLocalData {
                    return PianoRoomLocalData(source)
                }

                override fun newArray(size: Int): Array<PianoRoomLocalData?> {
                    return arrayOfNulls(size)
                }
            }
    }

    // ==================== Parcelable 实现 ====================

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 基础配置字段
        dest.writeInt(advanceReservationDayValue)
        // This order must match the secondary constructor exactly. The cached start and end time
        // strings are not written, because the getters rebuild them from reservationTime.
        dest.writeInt(singleDurationMinValue)
        dest.writeInt(singleDurationMaxValue)
        dest.writeInt(promiseMinuteValue)
        dest.writeInt(cancelNumDayValue)
        dest.writeInt(subscribeCountMaxValue)
        dest.writeString(subscribeRuleValue)
        dest.writeInt(openDoorDistanceValue)

        // 专业列表 - 使用 writeTypedList
        dest.writeTypedList(typeListValue)

        // 琴房使用时间段
        dest.writeString(reservationTime)
    }

    /**
     * Returns 0 because the object writes no file descriptors into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in the same order writeToParcel writes them, including subscribeRuleValue
     * placed between the two int fields. Any field added to one side must be added at the same
     * position on the other.
     */
    constructor(source: Parcel) : this() {
        // 基础配置字段
        advanceReservationDayValue = source.readInt()
        singleDurationMinValue = source.readInt()
        singleDurationMaxValue = source.readInt()
        promiseMinuteValue = source.readInt()
        cancelNumDayValue = source.readInt()
        subscribeCountMaxValue = source.readInt()
        subscribeRuleValue = source.readString()
        openDoorDistanceValue = source.readInt()

        // 专业列表 - 使用 createTypedArrayList
        typeListValue = source.createTypedArrayList(MajorBean.CREATOR)

        // 琴房使用时间段
        reservationTime = source.readString()
    }
}
