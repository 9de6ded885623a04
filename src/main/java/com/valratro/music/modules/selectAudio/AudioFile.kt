/*
 * Holds an audio file's id, name, duration, size and path, and lets it pass through a Parcel.
 * writeToParcel and createFromParcel must use the same field order: Long, String, Long, Long,
 * String.
 */
package com.valratro.music.modules.selectAudio

import android.os.Parcel
import android.os.Parcelable

data class AudioFile(
    val id: Long,
    val name: String,
    val duration: Long,
    val size: Long,
    val path: String
) : Parcelable {
    // SelectAudioPage lists only audio/mpeg files.
    val mimeType: String get() = "audio/mpeg"

    /**
     * Android looks up a static field named CREATOR when it unparcels this type.
     */
    companion object CREATOR : Parcelable.Creator<AudioFile> {
        override fun createFromParcel(parcel: Parcel): AudioFile {
            return AudioFile(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AudioFile?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeLong(duration)
        parcel.writeLong(size)
        parcel.writeString(path)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
