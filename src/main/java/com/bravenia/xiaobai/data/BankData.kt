/*
 * Holds a bank id, a name and a checked flag, and implements Parcelable so Android can write it to
 * a Parcel and rebuild it.
 */
package com.bravenia.xiaobai.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class BankData( var bank_id:String,
                      var bank_name:String,
                      var bank_check:Boolean= false ) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; the flag is true only when the
     * stored int is 1.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(bank_id)
        writeString(bank_name)
        // The flag is stored as 1 or 0 because it is written as an int.
        writeInt((if (bank_check) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankData> = object : Parcelable.Creator<BankData> {
            override fun createFromParcel(source: Parcel): BankData = BankData(source)
            override fun newArray(size: Int): Array<BankData?> = arrayOfNulls(size)
        }
    }

}
