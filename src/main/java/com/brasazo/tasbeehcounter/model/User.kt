/*
 * Room entity that is also Parcelable, holding a key, two text fields and a count. name and label
 * are read-only aliases for kirill and arabian. createFromParcel must read fields in the exact
 * order writeToParcel writes them.
 */
package com.brasazo.tasbeehcounter.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class User(
    @PrimaryKey(autoGenerate = true) val _id: Int,
    val kirill: String,
    val arabian: String,
    val count : Int
) : Parcelable {
    @get:Ignore val id get() = _id
    val name get() = kirill
    val label get() = arabian

    override fun toString(): String {
        return "User(_id=$_id, kirill=$kirill, arabian=$arabian, count=$count)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(_id)
        out.writeString(kirill)
        out.writeString(arabian)
        out.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        /**
         * Reads int, string, string, int; the !! throws if either string was written as null.
         */
        override fun createFromParcel(parcel: Parcel): User {
            return User(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
