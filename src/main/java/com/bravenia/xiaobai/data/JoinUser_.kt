/*
 * Parcelable record of four strings. The Parcel constructor must read fields in the same order
 * writeToParcel writes them, and equals and hashCode both cover all four fields.
 */
package com.bravenia.xiaobai.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class JoinUser_ (var userName: String, var sex: String, var userAge: String,var userPhone:String) :Parcelable{
    /**
     * Reads name, sex, age and phone in writeToParcel's order; changing the order on either side
     * swaps the fields.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(userName)
        writeString(sex)
        writeString(userAge)
        writeString(userPhone)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never counts as equal.
        if (javaClass != other?.javaClass) return false

        other as JoinUser_

        if (userName != other.userName) return false
        if (sex != other.sex) return false
        if (userAge != other.userAge) return false
        if (userPhone != other.userPhone) return false

        return true
    }

    override fun hashCode(): Int{
        // Uses the 31-multiplier combination over the same fields that equals compares, so equal
        // objects hash alike.
        var result = userName.hashCode()
        result = 31 * result + sex.hashCode()
        result = 31 * result + userAge.hashCode()
        result = 31 * result + userPhone.hashCode()
        return result
    }

    companion object {
        /**
         * Exposes CREATOR as a static field so Android can find it to rebuild instances from a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<JoinUser_> = object : Parcelable.Creator<JoinUser_> {
            override fun createFromParcel(source: Parcel): JoinUser_ = JoinUser_(source)
            override fun newArray(size: Int): Array<JoinUser_?> = arrayOfNulls(size)
        }
    }
}
