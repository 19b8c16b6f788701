/*
 * Keeps the user's school profile (coordinates, range, identity and school details, two flags) as
 * a Parcelable stored in the default MMKV store under the key "SchoolLocalData". Each setter
 * assigns one field, writes the whole object back through save, and returns the same instance so
 * calls can be chained. The companion's load reads the stored object back, or falls back to a
 * fresh default instance. The Parcel constructor and writeToParcel must list fields in the same
 * order for that round trip to work.
 */
package app.school

import android.os.Parcel
import android.os.Parcelable
import app.util.EncryptHelper
import com.tencent.mmkv.MMKV

class SchoolLocation() : Parcelable {

    var longitude = 116.494333
        private set
            
    var latitude = 39.914805
        private set
    var range = 150
        private set
    /**
     * A null here, such as one read back from a parcel, is replaced by an empty string on first
     * read, so this getter never returns null.
     */
    var avatar: String? = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
        private set
    var identity: String? = ""
        private set
    var school: String? = ""
        private set
    var grade: String? = ""
        private set
    var userNumber: String? = ""
        private set
    var major: String? = ""
        private set
    var musical: String? = ""
        private set
            
    var extra: String? = ""

    var grad = false
        private set
    var faceDevice = false
        private set

    /**
     * Like the other setters, this persists the entire object at once, so a chain of three setters
     * writes to MMKV three times.
     */
    fun setFaceDevice(faceDevice:Boolean):SchoolLocation{
        this.faceDevice = faceDevice
        save()
        return this
    }



    fun setGrad(grad:Boolean):SchoolLocation{
        this.grad = grad
        save()
        return this
    }

    fun setGrade(grade:String?):SchoolLocation{
        this.grade = grade
        save()
        return this
    }

    fun setIdentity(identity:String?):SchoolLocation{
        this.identity = identity
        save()
        return this
    }

    fun setLatitude(latitude:Double):SchoolLocation{
        this.latitude = latitude
        save()
        return this
    }

    fun setLongitude(longitude:Double):SchoolLocation{
        this.longitude = longitude
        save()
        return this
    }

    fun setMajor(major:String?):SchoolLocation{
        this.major = major
        save()
        return this
    }

    fun setMusical(musical:String?):SchoolLocation{
        this.musical = musical
        save()
        return this
    }

    fun setRange(range:Int):SchoolLocation{
        this.range = range
        save()
        return this
    }

    fun setSchool(school:String?):SchoolLocation{
        this.school = school
        save()
        return this
    }

    fun setUserNumber(userNumber:String?):SchoolLocation{
        this.userNumber = userNumber
        save()
        return this
    }

    /**
     * Appends "+Android" to the decimal text of longitude, so 116.494333 becomes
     * "116.494333+Android", and returns the result of EncryptHelper.encrypt on it.
     */
    fun getLongitudeTag() = EncryptHelper.encrypt(longitude.toString().plus("+Android"))

    /**
     * True only when identity is exactly "1"; a null or any other value gives false.
     */
    fun isStudent() = "1" == identity

    // Persists the current state to the default MMKV store
    fun save() {
        // MMKV serialises this object as a Parcelable, so what is stored is decided by
        // writeToParcel.
        MMKV.defaultMMKV().encode("SchoolLocalData", this)
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; each boolean comes back from
     * one byte, and any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this() {
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        range = parcel.readInt()
        avatar = parcel.readString()
        identity = parcel.readString()
        school = parcel.readString()
        grade = parcel.readString()
        userNumber = parcel.readString()
        major = parcel.readString()
        musical = parcel.readString()
        grad = parcel.readByte() != 0.toByte()
        faceDevice = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeInt(range)
        parcel.writeString(avatar)
        parcel.writeString(identity)
        parcel.writeString(school)
        parcel.writeString(grade)
        parcel.writeString(userNumber)
        parcel.writeString(major)
        parcel.writeString(musical)
        parcel.writeByte(if (grad) 1 else 0)
        parcel.writeByte(if (faceDevice) 1 else 0)
    }

    fun setAvatar(avatar: String?):SchoolLocation {
        this.avatar = avatar
        save()
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * The fallback instance is not written to storage until save or a setter is called on it.
         */
        fun load() = MMKV.defaultMMKV().decodeParcelable(
            "SchoolLocalData",SchoolLocation::class.java) ?: SchoolLocation()

        /**
         * Replaces whatever profile is stored with a fresh default instance.
         */
        fun saveDefault() = SchoolLocation().save()
        @JvmField
        val CREATOR = object : Parcelable.Creator<SchoolLocation> {
            override fun createFromParcel(parcel: Parcel): SchoolLocation {
                return SchoolLocation(parcel)
            }

            override fun newArray(size: Int): Array<SchoolLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
