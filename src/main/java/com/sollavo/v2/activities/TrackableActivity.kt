package com.sollavo.v2.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's screens. Each tells which list it scrolls, if any.
 */
abstract class TrackableActivity : AppCompatActivity() {
    abstract fun getScrollView(): RecyclerView?
}
