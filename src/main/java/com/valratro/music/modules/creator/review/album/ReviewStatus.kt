/*
 * Names the three review states an album can be in.
 */
package com.valratro.music.modules.creator.review.album

// 定义审核状态枚举类
enum class ReviewStatus {
    Pending, Approved, Rejected
}
