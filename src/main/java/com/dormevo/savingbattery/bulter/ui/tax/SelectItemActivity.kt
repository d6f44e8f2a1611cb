/*
 * Shows a checklist of deduction items, lets the user toggle each one, and returns the choices to
 * the caller as an activity result. itemList starts with six defaults, but initData replaces it
 * with a non-empty list passed in under "itemList", so a caller can reopen the screen with earlier
 * choices. Each tap flips isCheck on the item in itemList itself. finishItem runs from the back
 * arrow or the system back key, totals the checked rows and returns count, sum and the whole list.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class SelectItemActivity : BaseCRActivity() {

    /**
     * Created in initView; until then the ?. calls in initData do nothing.
     */
    private var specialItemAdapter: QMSpecialItemAdapter? = null


    private var itemList: ArrayList<SpecialItem> = arrayListOf(
        SpecialItem("子女教育",
            1000, false),
        SpecialItem("继续教育",
            400, false),
        SpecialItem("大病医疗",
            0, false),
        SpecialItem("住房贷款利息",
            1000, false),
        SpecialItem("住房租金",
            1500,
            false
        ),
        SpecialItem("赡养老人",
            2000,
            false
        )
    )

    override fun setLayoutId(): Int {
        return R.layout.activity_select_item
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rl_tax_top = findViewById<RelativeLayout>(R.id.rl_tax_top)
        RelaxStatusBarUtil.setPddingSmart(this, rl_tax_top)
        RelaxStatusBarUtil.darkMode(this,true)
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finishItem() }

        val tvExplain = findViewById<TextView>(R.id.tv_item_explain)
        RelaxRxUtils.doubleClick(tvExplain, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(this@SelectItemActivity, ItemExplainActivity::class.java))
            }
        })

        // Vertical scrolling is turned off, so the RecyclerView never scrolls its rows itself.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_special_item).layoutManager = layoutManager
        specialItemAdapter = QMSpecialItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_special_item).adapter = specialItemAdapter

    }

    /**
     * Counts the checked items and adds up their account values. With the defaults, checking the
     * 1000 and 1500 rows gives count 2 and sum 2500; checking none gives 0 and 0.
     */
    private fun finishItem() {
        var count = 0
        var sum = 0
        for ((_,amount,isCheck) in itemList) {
            if (isCheck) {
                count++
                sum += amount
            }
        }
        val intent = Intent()
        intent.putExtra("count", count)
        intent.putExtra("sum", sum)
        intent.putParcelableArrayListExtra("itemList", itemList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initData() {
        if (intent != null) {
            val list: ArrayList<SpecialItem>? =
                intent.getParcelableArrayListExtra("itemList")
            // A null or empty extra keeps the six defaults.
            if (list != null && list.size > 0) {
                itemList = list
            }
        }

        specialItemAdapter?.setNewInstance(itemList)

        specialItemAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Changes the item inside itemList, so finishItem sees the new flag; the whole
                // list is then redrawn.
                itemList.get(position).isCheck = !(itemList.get(position).isCheck)
                specialItemAdapter?.notifyDataSetChanged()
            }

        })

    }

    /**
     * Back always goes through finishItem, so the result is set before the screen finishes.
     */
    override fun onBackPressed() {

        finishItem()
    }
}
