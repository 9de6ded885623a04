/*
 * Flips one song's favorite state through the collection view model, then reloads the scene's data
 * so the list reflects it.
 */
package com.valratro.music.modules.songlist

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.scene.SceneViewModel

internal suspend fun toggleFavoriteAndReloadScene(
    viewModelCollection: CollectionViewModel,
    musicModel: MusicModel,
    vmScene: SceneViewModel,
    id: String
) {
    viewModelCollection.favorite(
        musicModel.id,
        !musicModel.isFavorite
    )
    // id selects which scene getSceneInitData reloads.
    getSceneInitData(vmScene, id)
}
