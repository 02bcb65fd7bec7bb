/*
 * Keeps watermark settings in WaterMarkConfig and paints them as a two-line WaterMarkDrawable onto
 * views. requestWaterMarkInfo fetches the server settings, and handleWaterMarkResponse writes the
 * texts, transparency, flag and update time, falling back to local values when the server gives
 * none. The painting methods read WaterMarkConfig through default arguments when they are called,
 * so they show whatever was last stored. On API 23 and up the drawable becomes the view's
 * foreground. Below that, a tagged FrameLayout is laid over the activity's content instead.
 * getWaterMarkColor turns the stored percentage into the alpha of a black text color.
 */
package com.galvonex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.dornemex.eas.eclite.model.Me
import com.yto.yzj.R
import com.galvonex.config.FeatureConfigsDisableHelper
import com.galvonex.domain.WaterMarkInfo
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import com.galvonex.request.GetWaterMarkInfoRequest
import com.galvonex.ui.view.WaterMarkDrawable
import textutil.StringUtils
import app.AppContext
import config.WaterMarkConfig
import mathutil.MathUtils

/**
 * des 水印工具类
 */
object WaterMarkUtil {
    /**
     * 请求水印
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun requestWaterMarkInfo() {
        /**先判断企业是否开启了水印功能*/
        if (!WaterMarkConfig.isWaterMarkEnabled()) {
            // When the feature is off, no request is sent and the stored config is left as it is.
            return
        }
        val getWaterMarkInfoRequest = GetWaterMarkInfoRequest(null)
        NetManager.getInstance().rxRequest(getWaterMarkInfoRequest)
            .H { response: Response ->
                handleWaterMarkResponse(response)
            }
    }

    /**
     * The update time is recorded for every response, successful or not. Server values are used
     * only when the request succeeded, a result exists, flag is true and both texts are non-empty.
     * Every other case falls through to the local defaults below.
     */
    private fun handleWaterMarkResponse(t: Response) {
        WaterMarkConfig.setWaterMarkUpdateTime(System.currentTimeMillis())
        if (t.isSuccess && t.result != null && (t.result as WaterMarkInfo).flag == true) {
            if (((t.result as WaterMarkInfo).firstWatermark?.isNotEmpty() == true) && ((t.result as WaterMarkInfo).secondWatermark?.isNotEmpty() == true)) {
                WaterMarkConfig.setFirstWatermark((t.result as WaterMarkInfo).firstWatermark)
                WaterMarkConfig.setSecondWatermark((t.result as WaterMarkInfo).secondWatermark)
                t.result?.let { result ->
                    val transparency = (result as WaterMarkInfo).transparency ?: 8
                    if (transparency in 0..100) {
                        WaterMarkConfig.setWaterMarkTransparency(transparency)
                    }
                }
                WaterMarkConfig.setWaterMarkFlag(true)

                return
            }
        }
        // Fallback: the first line comes from a string resource, the second is built from the
        // current user's name, transparency is 8 and the flag is false.
        WaterMarkConfig.setFirstWatermark(AppContext.getContext().getString(R.string.ext_486))
        val mName = Me.get().name
        WaterMarkConfig.setSecondWatermark(buildWaterMarkText(mName))
        WaterMarkConfig.setWaterMarkTransparency(8)
        WaterMarkConfig.setWaterMarkFlag(false)
    }

    @JvmOverloads
    @JvmStatic
    fun applyBlankWaterMark(activity: Activity, view: View) {
        // Empty texts and transparent colors replace any existing watermark with an invisible one,
        // on the view or on the overlay layer.
        setWaterMarkForeground(activity, view, "", "", ContextCompat.getColor(activity, R.color.transparent), ContextCompat.getColor(activity, R.color.transparent))
    }

    @JvmStatic
    private fun emailUsername(email: String): String {
        if (StringUtils.isEmpty(email)) return ""
        val i = email.indexOf('@')
        return if (i > 0) email.substring(0, i) else email
    }

    @JvmOverloads
    @JvmStatic
    fun showWaterMark(context: Context, view: View) {
        setWaterMarkBackground(context, view)
    }

    @JvmOverloads
    @JvmStatic
    fun setWaterMarkBackground(
        context: Context,
        view: View,
        firstText: String = WaterMarkConfig.getFirstWatermark(),
        secondText: String = WaterMarkConfig.getSecondWatermark(),
        color: Int = getWaterMarkColor(),
        colorBackground: Int = ContextCompat.getColor(
            context, R.color.chat_bg
        )
    ) {
        // Default arguments are evaluated on each call, so they reflect the latest WaterMarkConfig
        // values and the chat_bg background color.
        val drawable = WaterMarkDrawable(arrayOf(firstText, secondText), color, colorBackground)
        view.background = drawable
    }

    @JvmOverloads
    @JvmStatic
    fun setWaterMarkBackgroundAlt(
        context: Context,
        view: View, firstText: String = WaterMarkConfig.getFirstWatermark(),
        secondText: String = WaterMarkConfig.getSecondWatermark(),
        color: Int = getWaterMarkColor(),
        colorBackground: Int = ContextCompat.getColor(context, R.color.transparent)

    ) {
        // Identical to setWaterMarkBackground except that the default background is transparent.
        val drawable = WaterMarkDrawable(arrayOf(firstText, secondText), color, colorBackground)
        view.background = drawable
    }

    /**
     * 添加水印
     *
     * @param activity        activity
     * @param view            添加水印的view
     */
    @JvmOverloads
    @JvmStatic
    fun applyWaterMark(activity: Activity, view: View) {
        setWaterMarkForeground(activity, view)
    }

    /**
     * 添加水印
     *
     * @param activity        activity
     * @param view            添加水印的view
     * @param firstText       水印A
     * @param secondText      水印B
     * @param color           水印颜色
     * @param colorBackground 背景颜色

     */
    @JvmOverloads
    @JvmStatic
    fun setWaterMarkForeground(
        activity: Activity, view: View, firstText: String = WaterMarkConfig.getFirstWatermark(),
        secondText: String = WaterMarkConfig.getSecondWatermark(),
        color: Int = getWaterMarkColor(),
        colorBackground: Int = ContextCompat.getColor(activity, R.color.transparent)
    ) {
        // View.foreground is settable only from API 23. Below that, the watermark covers the whole
        // activity content rather than just this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground = WaterMarkDrawable(
                arrayOf(firstText, secondText), color, colorBackground
            )
        } else {
            addWaterMarkLayer(
                activity, firstText, secondText, color, colorBackground
            )
        }
    }

    /**
     * 系统版本小于 23 在最外层布局上添加一层水印layout
     *
     */
    @JvmOverloads
    @JvmStatic
    fun addWaterMarkLayer(
        activity: Activity, firstText: String, secondText: String,
        color: Int, colorBackground: Int
    ) {
        val window = activity.window
        val rootLayout = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // Only the last child of the content root is checked for the tag. Repeated calls therefore
        // redraw the existing layer instead of stacking new ones, as long as nothing was added
        // after it.
        val childView = rootLayout.getChildAt(rootLayout.childCount - 1)
        if ("com.galvonex.utils.WaterMarkUtil" == childView.tag) {
            childView.background = WaterMarkDrawable(
                arrayOf(firstText, secondText), color, colorBackground
            )
        } else {
            val waterMarkLayer = FrameLayout(activity)
            waterMarkLayer.tag = "com.galvonex.utils.WaterMarkUtil"
            waterMarkLayer.background = WaterMarkDrawable(
                arrayOf(firstText, secondText), color, colorBackground
            )
            // The layer is appended as the last child, so it draws above the existing content.
            rootLayout.addView(waterMarkLayer)
        }
    }

    @JvmStatic
    fun buildWaterMarkText(name: String): String {
        var name = name
        var username = ""
        val mobile = Me.get().defaultPhone
        val email = Me.get().email
        if (StringUtils.isEmpty(name)) {
            return if (!StringUtils.isEmpty(mobile)) mobile else if (!StringUtils.isEmpty(
                    email
                )
            ) emailUsername(email) else username
        }
        if (name.length > 4) name = name.substring(0, 4)
        if (!StringUtils.isEmpty(mobile)) {
            // Requires the mobile number to have at least 4 characters, or substring throws.
            val shortMobile = mobile.substring(mobile.length - 4, mobile.length)
            username = name + shortMobile
        } else if (!StringUtils.isEmpty(email)) {
            username = name + emailUsername(email)
        }
        return username
    }

    /**
     * 构建水印颜色
     */
    @JvmStatic
    fun getWaterMarkColor(): Int {
        // Example: stored transparency 8 gives 8*255/100 = 20.4 before rounding. The result is
        // clamped to 0..255 and used as the alpha of pure black.
        val transparency = WaterMarkConfig.getWaterMarkTransparency() * 255 / 100.00f
        val transAlpha = if (transparency < 0) 0 else if (transparency < 255) MathUtils.roundToInt(
            transparency
        ) else 255
        return Color.argb(transAlpha, 0, 0, 0)
    }

    /**
     * 是否禁用水印，true 表示禁用
     */
    @JvmStatic
    fun isWaterMarkDisabled(): Boolean {
        // Reads a feature-config switch. This is separate from WaterMarkConfig.isWaterMarkEnabled,
        // which decides whether requestWaterMarkInfo sends its request.
        return FeatureConfigsDisableHelper.isDisabled("disableWaterMark")
    }
}
