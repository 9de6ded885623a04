/*
 * Gates the upload-music screen on having albums: it requests the personal album list with
 * "Approved", shows a prompt toast when the list is empty, and otherwise navigates.
 */
package com.valratro.music.modules.mine

import androidx.navigation.NavHostController

import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.utils.toast

suspend fun openUploadMusic(viewModel: AlbumReviewViewModel, navController: NavHostController?) {
    viewModel.personalAlbumList(
        "Approved",
        onSucceedDeal = { list ->
            if (list.isEmpty()) {
                toast("请先创建专辑后再上传音乐")
            } else {
                // With a null controller, nothing happens on this branch.
                navController?.navigate("UPLOAD_MUSIC/")
            }
        }
    )
}
