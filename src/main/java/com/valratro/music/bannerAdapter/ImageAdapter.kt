/*
 * Supplies pages to a carousel from the com.youth.banner library, one per BannerModel, each
 * showing an image and a title. onCreateHolder inflates item_banner and sizes it to fill its
 * parent. onBindView then fills one page: Coil queues the image load for the model's file path,
 * and the model's name is set as the title.
 */
package com.valratro.music.bannerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.valratro.music.R
import com.valratro.music.bean.banner.BannerModel
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(mDatas: List<BannerModel?>?) :
    BannerAdapter<BannerModel, ImageAdapter.BannerViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent,false)
        // Replacing the inflated layout params makes every page fill the carousel, whatever size
        // the item layout's root declares.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder, data: BannerModel?, position: Int, size: Int) {
        holder.view.findViewById<ImageView>(R.id.iv_banner)!!
            .let {
                Coil.imageLoader(it.context).enqueue(
                    ImageRequest.Builder(it.context)
                        .data(data?.logoFile?.realFilePath)
                        .target(it)
                        .build()
                )
            }
        // A null model or null name shows an empty title instead of the text "null".
        holder.view.findViewById<TextView>(R.id.tv_title)!!.text = data?.name?:""
    }

    inner class BannerViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
