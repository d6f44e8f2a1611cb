/*
 * Binds a list of app icon drawables into zh_item_app rows, one row per Drawable. Each icon is
 * loaded into iv_app_icon through Glide, using the context given to the constructor.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.dormevo.savingbattery.bulter.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelaxAppListAdapter(val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.zh_item_app) {


    override fun convert(holder: BaseViewHolder, item: Drawable) {
        //使用glide加载手机中应用的icon

       Glide.with(mcontext).load(item).into(holder.getView<ImageView>(R.id.iv_app_icon))

    }
}
