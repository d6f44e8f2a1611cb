package com.dormevo.savingbattery.bulter.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that ignores swipes; pages change only through code (currentItem, a TabLayout).
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Never intercepting lets children get every touch, and a false onTouchEvent stops swipe
     * paging.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
