/*
 * Removes one song, identified by its id, from the song list with songListId through the view
 * model.
 */
package com.valratro.music.modules.songlist

import com.valratro.music.bean.classify.MusicModel

internal suspend fun removeMusicFromSongListAction(
    viewModelSongList: SongListViewModel,
    songListId: String,
    musicModel: MusicModel
) {
    viewModelSongList.removeMusicFromSongList(
        songListId,
        musicModel.id
    )
}
