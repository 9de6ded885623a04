/*
 * Signs values by sorting them together with a ticket, concatenating them, and returning the
 * uppercase SHA-1 hex digest.
 */
package com.valratro.music.modules.creator.musician.verify

import com.google.common.base.Charsets
import com.google.common.hash.Hashing
import java.util.Locale

/**
 * 表单签名算法工具
 *
 */
object SignUtils {

    /**
     * sign签名算法
     */
    fun sign(values: MutableList<String>, ticket: String): String {
        // Changes the caller's list in place.
        values.removeAll(mutableSetOf(null))
        values.add(ticket)
        // Sorts in natural string order: for example, ["b","a"] with ticket "c" joins to "abc"
        // before hashing.
        values.sort() // 参数排序
        val sign = StringBuilder()
        for (s in values) {
            sign.append(s) // 拼接参数
        }
        return Hashing.sha1().hashString(sign, Charsets.UTF_8)
                .toString().uppercase(Locale.getDefault())// sha1加密并转大写
    }
}
