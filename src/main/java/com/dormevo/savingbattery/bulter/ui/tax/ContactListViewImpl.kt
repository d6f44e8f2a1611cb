/*
 * A plain ListView subclass that can be inflated from XML through its (Context, AttributeSet)
 * constructor.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

class ContactListViewImpl(context: Context, attrs: AttributeSet?) : ListView(context, attrs)
