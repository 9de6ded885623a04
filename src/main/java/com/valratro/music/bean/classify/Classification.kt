/*
 * Holds one classification record: audit fields, a deletion flag, a sort order, a state flag and
 * an untyped musics value.
 */
package com.valratro.music.bean.classify

data class Classification(
    val concurrencyStamp: String,
    val creationTime: String,
    val creatorId: String,
    val extraProperties: ExtraProperties?,
    val id: String,
    val isDeleted: Boolean,
    val lastModificationTime: String,
    val lastModifierId: String,
    val musics: Any?,
    val name: String,
    val orderNum: Int,
    val state: Boolean
)
