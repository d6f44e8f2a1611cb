/*
 * Runs a two-page tax calculator. Page one takes a pre-tax salary plus twelve personal and
 * employer contribution rates, and page two takes a year-end award and the month's salary. Both
 * pages are inflated once in initView, kept in mViews and served by an inline PagerAdapter, while
 * the tab buttons and the page-change listener keep the highlighted tab in step with the
 * ViewPager. Picking a city or special items starts another activity for a result, and
 * onActivityResult writes the returned values into the page-one views, sum and itemList. Input
 * that passes the checks goes to a result activity: a TaxBean for salary, plain string extras for
 * awards.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRFragment
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import kotlinx.android.synthetic.main.fragment_tax.*

class TaxFragment : BaseCRFragment() {

    // Created in initView and kept as a field so the adapter outlives that call.
    private var mAdapter: PagerAdapter? = null
    // Holds the page views in pager order: index 0 is the salary page and index 1 the awards page,
    // matching the positions the tab buttons and onPageSelected use.
    private val mViews = mutableListOf<View>()

    // Page-one views are held as fields because onActivityResult must update them after the picker
    // activities return, outside initView.
    private var tv_select_location: TextView? = null
    private var tv_select_item: TextView? = null
    // Total returned by the item picker. It stays 0 until a selection comes back and becomes null
    // if the result carries no data, which is why TaxBean reads it as sum ?: 0.
    private var sum: Int? = 0

    // The twelve rate fields are filled together from a CityBean in onActivityResult, so choosing
    // a city overwrites whatever the user typed into them.
    private var et_personal_pension: EditText? = null
    private var et_unit_pension: EditText? = null
    private var et_personal_treatment: EditText? = null
    private var et_unit_treatment: EditText? = null
    private var et_personal_unemployment: EditText? = null
    private var et_unit_unemployment: EditText? = null
    private var et_personal_injury: EditText? = null
    private var et_unit_injury: EditText? = null
    private var et_personal_fertility: EditText? = null
    private var et_unit_fertility: EditText? = null
    private var et_personal_provident_fund: EditText? = null
    private var et_unit_provident_fund: EditText? = null

    // Tracks whether the pay-item section is expanded; because this starts false, the first tap on
    // rl_pay_item takes the show branch.
    private var isShowItem = false
    // Distinct request codes let onActivityResult tell the city picker's reply from the item
    // picker's.
    private val REQUEST_CODE_TAX_SELECT_CITY = 10000
    private val REQUEST_CODE_TAX_SELECT_ITEM = 10001
    // Sent to the item picker on each launch and replaced by the list it returns, so earlier
    // choices travel back into the picker next time.
    private var itemList: List<SpecialItem>? = mutableListOf<SpecialItem>()
    override fun setLayoutResId(): Int {
        return R.layout.fragment_tax
    }

    override fun initData() {
        // Selects the salary page.
        viewPager.currentItem = 0
    }

    override fun initView() {
        // Styles tab one as selected before any page change happens.
        tax_btn_one.setBackgroundResource(R.drawable.shape_tab_buttom_line)
        tax_btn_one.setTextColor(resources.getColor(R.color.color_FFFFFF))
        // Each tab button clears both tabs through updateDefault, then highlights itself and greys
        // the other tab's text.
        tax_btn_one.setOnClickListener {
            viewPager.currentItem = 0
            updateDefault()
            tax_btn_one.setBackgroundResource(R.drawable.shape_tab_buttom_line)
            tax_btn_one.setTextColor(resources.getColor(R.color.color_FFFFFF))
            tax_btn_two.setTextColor(resources.getColor(R.color.color_999999))
        }
        tax_btn_two.setOnClickListener {
            viewPager.currentItem = 1
            updateDefault()
            tax_btn_two.setBackgroundResource(R.drawable.shape_tab_buttom_line)
            tax_btn_two.setTextColor(resources.getColor(R.color.color_FFFFFF))
            tax_btn_one.setTextColor(resources.getColor(R.color.color_999999))
        }


        // Both pages are inflated without a parent because the adapter attaches them to the pager
        // later, in instantiateItem.
        val layoutInflater: LayoutInflater = LayoutInflater.from(requireActivity())
        val tab01: View = layoutInflater.inflate(R.layout.layout_tax_one, null)
        val tab02: View = layoutInflater.inflate(R.layout.layout_tax_two, null)

        val ll_tax_one = tab01.findViewById<LinearLayout>(R.id.ll_tax_one)

        val rl_pay_item = tab01.findViewById<RelativeLayout>(R.id.rl_pay_item)
        val iv_arrow = tab01.findViewById<ImageView>(R.id.iv_arrow)
        val ll_pay_item = tab01.findViewById<LinearLayout>(R.id.ll_pay_item)

        tv_select_location = tab01.findViewById(R.id.tv_select_location)
        tv_select_item = tab01.findViewById(R.id.tv_select_item)
        et_personal_pension = tab01.findViewById(R.id.et_personal_pension)
        et_unit_pension = tab01.findViewById(R.id.et_unit_pension)
        et_personal_treatment = tab01.findViewById(R.id.et_personal_treatment)
        et_unit_treatment = tab01.findViewById(R.id.et_unit_treatment)
        et_personal_unemployment = tab01.findViewById(R.id.et_personal_unemployment)
        et_unit_unemployment = tab01.findViewById(R.id.et_unit_unemployment)
        et_personal_injury = tab01.findViewById(R.id.et_personal_injury)
        et_unit_injury = tab01.findViewById(R.id.et_unit_injury)
        et_personal_fertility = tab01.findViewById(R.id.et_personal_fertility)
        et_unit_fertility = tab01.findViewById(R.id.et_unit_fertility)
        et_personal_provident_fund = tab01.findViewById(R.id.et_personal_provident_fund)
        et_unit_provident_fund = tab01.findViewById(R.id.et_unit_provident_fund)

        // Toggles the pay-item section and swaps the arrow icon. isShowItem is flipped after the
        // branch, so the branch acts on the state from before this tap.
        rl_pay_item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isShowItem) {
                    iv_arrow.setImageResource(R.mipmap.iv_arrow_gray_down)
                    ll_pay_item.visibility = View.GONE
                } else {
                    iv_arrow.setImageResource(R.mipmap.iv_arrow_gray_up)
                    ll_pay_item.visibility = View.VISIBLE
                }
                isShowItem = !isShowItem
            }
        })
        // Opens the city picker; its reply arrives in onActivityResult under
        // REQUEST_CODE_TAX_SELECT_CITY.
        RelaxRxUtils.doubleClick(tv_select_location!!, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), SelectCityActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_CITY)
            }

        })
        RelaxRxUtils.doubleClick(tv_select_item!!, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), SelectItemActivity::class.java)
                    // The extra needs an ArrayList. The starting mutableListOf value is an
                    // ArrayList on the JVM, and so is the list that getParcelableArrayListExtra
                    // hands back.
                    intent.putParcelableArrayListExtra("itemList", itemList as ArrayList<SpecialItem>)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_ITEM)
            }

        })

        RelaxRxUtils.doubleClick(tab01.findViewById<View>(R.id.bt_start_1), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                val et_salary = tab01.findViewById<EditText>(R.id.et_salary)
                val salaryText = et_salary.text.toString()
                if (salaryText.length == 0) {
                    Toast.makeText(requireActivity(), "\u8bf7\u8f93\u5165\u7a0e\u524d\u5de5\u8d44\uff01", Toast.LENGTH_SHORT).show()
                }else if((salaryText.toDoubleOrNull() ?: 0.0)<=0){
                    Toast.makeText(requireActivity(), "\u7a0e\u524d\u5de5\u8d44\u4e0d\u80fd\u4e3a0\uff01", Toast.LENGTH_SHORT).show()
                } else {
                    // Builds the bean from raw text: the location label, the salary, the item
                    // total, then the twelve rate fields in personal/unit pairs. The rates are
                    // passed as strings and nothing is parsed here.
                    val taxBean = TaxBean(
                            tv_select_location?.text.toString(),
                            tab01.findViewById<EditText>(R.id.et_salary).text.toString(),
                            sum ?: 0,
                            et_personal_pension?.text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                            tab01.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                    )
                    // Hands the bean to the salary result screen.
                    TaxSalaryResultActivity.actionStart(requireActivity(), taxBean)
                }
            }

        })
        RelaxRxUtils.doubleClick(tab02.findViewById<View>(R.id.bt_start_2), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // Checks the award amount first and only then the month's salary, each with the
                // same empty and non-positive rules as the salary page, so one tap shows at most
                // one toast.
                val et_awards = tab02.findViewById<EditText>(R.id.et_awards)
                val awardsText = et_awards.text.toString()
                if (awardsText.length == 0) {
                    Toast.makeText(requireActivity(), "\u8bf7\u8f93\u5165\u5e74\u7ec8\u5956\uff01", Toast.LENGTH_SHORT).show()
                } else if ((awardsText.toDoubleOrNull() ?: 0.0)<=0) {
                    Toast.makeText(requireActivity(), "\u5e74\u7ec8\u5956\u4e0d\u80fd\u4e3a0\uff01", Toast.LENGTH_SHORT).show()
                } else {
                    val et_month_salary = tab02.findViewById<EditText>(R.id.et_month_salary)
                    val monthSalaryText = et_month_salary.text.toString()
                    if (monthSalaryText.length == 0) {
                        Toast.makeText(requireActivity(), "\u8bf7\u8f93\u5165\u5f53\u6708\u5de5\u8d44\uff01", Toast.LENGTH_SHORT).show()
                    } else  if ((monthSalaryText.toDoubleOrNull() ?: 0.0)<=0){
                        Toast.makeText(requireActivity(), "\u5f53\u6708\u5de5\u8d44\u4e0d\u80fd\u4e3a0\uff01", Toast.LENGTH_SHORT).show()
                    } else {
                        // Passes both amounts as their raw text under the keys preTaxIncome and
                        // monthSalary.
                        val intent = Intent(requireActivity(), TaxAwardsResultActivity::class.java)
                        intent.putExtra("preTaxIncome",tab02.findViewById<EditText>(R.id.et_awards).text.toString())
                        intent.putExtra("monthSalary",tab02.findViewById<EditText>(R.id.et_month_salary).text.toString())
                        startActivity(intent)
                    }
                }
            }

        })

        // The order of adding fixes the page positions.
        mViews.add(tab01)
        mViews.add(tab02)
        // Pages are never recreated: instantiateItem re-adds the cached view and destroyItem only
        // detaches it, so typed text survives paging away.
        mAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return mViews.size
            }

            // The key returned by instantiateItem is the page view itself, so a plain equality
            // test identifies it.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }
        }
        viewPager.adapter = mAdapter

        // Keeps the tab styling in step when the user swipes; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Reads viewPager.currentItem rather than position. The when covers only 0 and 1,
                // the two pages in mViews.
                val currentItem = viewPager.currentItem
                updateDefault()
                when (currentItem) {
                    0 -> {
                        tax_btn_one.setBackgroundResource(R.drawable.shape_tab_buttom_line)
                        tax_btn_one.setTextColor(resources.getColor(R.color.color_FFFFFF))
                    }
                    1 -> {
                        tax_btn_two.setBackgroundResource(R.drawable.shape_tab_buttom_line)
                        tax_btn_two.setTextColor(resources.getColor(R.color.color_FFFFFF))
                    }
                }
            }
        })

    }


    // Resets both tabs to white text with no background; callers then restyle the selected tab.
    private fun updateDefault() {
        tax_btn_one.setTextColor(resources.getColor(R.color.color_FFFFFF))
        tax_btn_two.setTextColor(resources.getColor(R.color.color_FFFFFF))
        tax_btn_one.setBackgroundResource(0)
        tax_btn_two.setBackgroundResource(0)
    }

    // Handles both pickers; any result other than RESULT_OK is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_TAX_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            val cityBean = data?.getSerializableExtra("CityBean") as CityBean
            // For cities with an id under 8, the first two characters of the title are dropped: a
            // five-character title keeps its last three.
            if (cityBean.id < 8) {
                tv_select_location?.text = cityBean.title.substring(2, cityBean.title.length)
            }else{
                tv_select_location?.text = cityBean.title
            }
            // Copies the city's twelve rate strings into the matching fields.
            et_personal_pension?.setText(cityBean.personalPension)
            et_unit_pension?.setText(cityBean.unitPension)
            et_personal_treatment?.setText(cityBean.personalTreatment)
            et_unit_treatment?.setText(cityBean.unitTreatment)
            et_personal_unemployment?.setText(cityBean.personalUnemployment)
            et_unit_unemployment?.setText(cityBean.unitUnemployment)
            et_personal_injury?.setText(cityBean.personalInjury)
            et_unit_injury?.setText(cityBean.unitInjury)
            et_personal_fertility?.setText(cityBean.personalFertility)
            et_unit_fertility?.setText(cityBean.unitFertility)
            et_personal_provident_fund?.setText(cityBean.personalProvidentFund)
            et_unit_provident_fund?.setText(cityBean.unitProvidentFund)

        }else if(requestCode == REQUEST_CODE_TAX_SELECT_ITEM && resultCode == Activity.RESULT_OK) {
            // Reads count, sum and itemList from the item picker's reply.
            val count = data?.getIntExtra("count", 0)
            sum  = data?.getIntExtra("sum", 0)
            // Replaces the whole list, so the next launch of the picker sees this selection.
            itemList = data?.getParcelableArrayListExtra<SpecialItem>("itemList")
            // The label shows the count, then the sum in parentheses, each followed by a fixed
            // suffix. For example, count 3 and sum 1500 show 3 and its suffix, then 1500 and its
            // suffix inside the parentheses.
            tv_select_item?.text = count.toString() + "\u9879(" + sum.toString() + "\u5143)"
        }
    }

}
