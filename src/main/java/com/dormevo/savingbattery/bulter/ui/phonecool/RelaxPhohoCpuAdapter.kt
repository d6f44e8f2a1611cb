/*
 * Binds RelaxPhoneCpuScanBean items into zh_item_phone_cpu rows. The text goes to tv_content, and
 * the row shows the progress view while isComplate is false and iv_complate once it is true.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

import android.content.Context
import com.dormevo.savingbattery.bulter.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelaxPhohoCpuAdapter(val mcontext: Context) :
    BaseQuickAdapter<RelaxPhoneCpuScanBean, BaseViewHolder>(R.layout.zh_item_phone_cpu) {


    override fun convert(holder: BaseViewHolder, item: RelaxPhoneCpuScanBean) {
        holder.setText(R.id.tv_content,item.content)
        // Both branches set both views, because a recycled holder keeps the previous item's
        // visibility.
        if(!item.isComplate){
            holder.setVisible(R.id.progress,true)
            holder.setGone(R.id.iv_complate,true)
        }else{
            holder.setGone(R.id.progress,true)
            holder.setVisible(R.id.iv_complate,true)
        }

    }
}
