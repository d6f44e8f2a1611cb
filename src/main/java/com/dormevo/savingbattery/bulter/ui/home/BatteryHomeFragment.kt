/*
 * Hosts a three-page home screen: a non-swiping view pager whose pages come from ModeAdapter, tied
 * to a fixed tab strip, plus three header icons that swap between selected and normal images as
 * the tab changes. The title list built in initView sets the page count and the tab labels, and
 * getItem maps each position to a fragment. Every view is looked up through requireView(), so
 * initView needs the fragment's view to exist already. The settings icon opens CRMineActivity
 * through RelaxRxUtils.doubleClick.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRFragment
import com.dormevo.savingbattery.bulter.ui.health.BLCalHealthFragment
import com.dormevo.savingbattery.bulter.ui.mine.CRMineActivity
import com.dormevo.savingbattery.bulter.ui.tax.TaxFragment
import com.dormevo.savingbattery.bulter.ui2.runAction
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.view.NoScrollViewPager
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList

class BatteryHomeFragment : BaseCRFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_battery_home
    }

    override fun initData() {

    }

    override fun initView() {
        val top = requireView().findViewById<RelativeLayout>(R.id.rl_top)
        RelaxStatusBarUtil.setPddingSmart(requireActivity(), top)
        val data = arrayListOf<String>()
        data.add("电池管理")
        data.add("个税计算")
        data.add("健康管理")
        // childFragmentManager makes the page fragments children of this fragment rather than of
        // the activity.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_content).adapter = ModeAdapter(childFragmentManager, data)
        // With three pages, a limit of 3 keeps every created page attached instead of destroying
        // pages that scroll out of range.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_content).offscreenPageLimit = 3

        requireView().findViewById<TabLayout>(R.id.tab_mode).tabMode = TabLayout.MODE_FIXED
        // setupWithViewPager builds the tabs from the adapter's page titles, so the tab order
        // follows the data list order.
        requireView().findViewById<TabLayout>(R.id.tab_mode).setupWithViewPager(requireView().findViewById(R.id.vp_content))
        // All three icons are set in every branch, so exactly one shows its selected image;
        // position 0 and position 1 have their own branches, and any other position, or a null
        // tab, shows the health icon as selected.
        requireView().findViewById<TabLayout>(R.id.tab_mode).setOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 0) {
                    requireView().findViewById<ImageView>(R.id.iv_home_1).setImageResource(R.mipmap.yx_icon_home_selected)
                    requireView().findViewById<ImageView>(R.id.iv_home_2).setImageResource(R.mipmap.yx_icon_mode_normal)
                    requireView().findViewById<ImageView>(R.id.iv_home_3).setImageResource(R.mipmap.icon_home_health)
                } else if (tab != null && tab.position == 1) {
                    requireView().findViewById<ImageView>(R.id.iv_home_1).setImageResource(R.mipmap.yx_icon_home_normal)
                    requireView().findViewById<ImageView>(R.id.iv_home_2).setImageResource(R.mipmap.yx_icon_mode_selected)
                    requireView().findViewById<ImageView>(R.id.iv_home_3).setImageResource(R.mipmap.icon_home_health)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_home_1).setImageResource(R.mipmap.yx_icon_home_normal)
                    requireView().findViewById<ImageView>(R.id.iv_home_2).setImageResource(R.mipmap.yx_icon_mode_normal)
                    requireView().findViewById<ImageView>(R.id.iv_home_3).setImageResource(R.mipmap.icon_home_health_selector)
                }
                requireActivity().runAction {
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        RelaxRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().runAction {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with request code 888.
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            CRMineActivity::class.java
                        ), 888
                    )
                }
            }
        })
    }


    /**
     * The page count and titles come from data, but the fragments are fixed by position in
     * getItem. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the other
     * created pages stay started.
     */
    inner class ModeAdapter(fm: FragmentManager, val data: ArrayList<String>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position, so a
         * new instance is made just once per page while the manager keeps it.
         */
        override fun getItem(position: Int): Fragment {
            if (position == 0) return CRHomeFragmentNew()
            if (position == 1) return TaxFragment()
            // Any position other than 0 or 1 gets the health page, so a data list longer than
            // three would repeat it.
            return BLCalHealthFragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return data[position]
        }

        override fun getCount(): Int {
            return data.size
        }
    }

}
