/*
 * Navigates to the VERIFY_FACE_SUCCEED route; with a null controller the call does nothing.
 */
package com.valratro.music.modules.creator.musician

import androidx.navigation.NavHostController

internal suspend fun navigateToVerifySucceed(
    navController: NavHostController?,
    result: Any?,
) {
    navController?.navigate("VERIFY_FACE_SUCCEED")
}
