/*
 * Supplies a ViewPager with one full-size ImageView per drawable in images. A new view is made
 * when a page is instantiated and removed when the page is destroyed.
 */
package com.obrirel.fastpay.adapters_auth

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.obrirel.fastpay.R

/**
 * Pages of the theme backgrounds bg1 to bg6, in that order.
 */
class ImageAdapter(private val context: Context) : PagerAdapter() {
    private val images = intArrayOf(
        R.drawable.bg1,
        R.drawable.bg2,
        R.drawable.bg3,
        R.drawable.bg4,
        R.drawable.bg5,
        R.drawable.bg6
    )

    override fun getCount(): Int = images.size

    /**
     * The page object returned by instantiateItem is the view itself, so identity decides the
     * match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // CENTER_CROP fills the page, keeping the image's proportions and cropping whatever
        // overflows.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(images[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
