/*
 * Carries one user account's fields; many are typed Any, so they accept any value and need a cast
 * before type-specific use.
 */
package com.valratro.music.bean.cancelAccount

data class CancelAccountModel(
    val address: Any,
    val age: Any,
    val creationTime: String,
    val dept: Any,
    val deptId: Any,
    val email: Any,
    val icon: Any,
    val id: String,
    val introduction: Any,
    val ip: Any,
    val isManager: Boolean,
    val name: Any,
    val nick: String,
    val phone: Long,
    val posts: Any,
    val remark: Any,
    val roles: Any,
    val sex: String,
    val state: Boolean,
    val userName: String
)
