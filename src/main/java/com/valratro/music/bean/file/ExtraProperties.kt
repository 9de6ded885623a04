/*
 * ExtraProperties declares no members, so its instances carry no data.
 */
package com.valratro.music.bean.file

class ExtraProperties
