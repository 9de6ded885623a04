/*
 * Complaint categories, each carrying identical wire and display strings.
 */
package com.valratro.music.minor.content

enum class MinorComplaintCategory(val wireValue: String, val displayName: String) {
    CONTENT_SAFETY("内容安全", "内容安全"),
    PRIVACY("隐私保护", "隐私保护"),
    FUNCTION_RESTRICTION("功能限制", "功能限制"),
    OTHER("其他", "其他")
}
