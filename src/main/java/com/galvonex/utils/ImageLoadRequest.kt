/*
 * Builds one Glide image load through a chain of setters and then runs it in into(). The private
 * constructor binds the request to a fragment, an activity or a plain context, in that order of
 * preference. Each setter only stores an option in a mutable field and returns the same instance.
 * into() reads all the fields once: it picks the source, then applies size, caching, placeholder
 * or thumbnail, the transformation list and the animation, and finally targets the view. Setters
 * may be called in any order, but setCornerRadius turns its dimension into pixels at the moment it
 * is called.
 */
package com.galvonex.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.yto.yzj.R
import java.io.File
import overlay.ColorOverlayTransformation
import transformations.BlurTransformation
import transformations.CropCircleTransformation
import transformations.FitCenterTransformation
import transformations.GrayscaleTransformation
import transformations.RoundedCornersTransformation
import logging.Logger

class ImageLoadRequest  private constructor(fragment : Fragment?, activity : Activity?, context : Context?) {

    /**
     * The first non-null of fragment, activity or context decides which lifecycle Glide ties the
     * load to. The factories always pass exactly one non-null owner.
     */
    private val requestManager = when {
        fragment != null -> Glide.with(fragment)
        activity != null -> Glide.with(activity)
        else -> Glide.with(context)
    }

    /**
     * This is the context used for transformations and resource lookups. fragment.context!! throws
     * if the fragment is not attached when the request is created.
     */
    private val context : Context = when {
        fragment != null -> fragment.context!!
        activity != null -> activity
        else -> context!!
    }

    /**
     * When set, this resource is loaded as the main image, and file and url are ignored.
     */
    @DrawableRes
    private var placeholderRes: Int? = null
    private var url: String? = null
    private var file: File? = null
    /**
     * Holds either a resource or a drawable, whichever placeholder overload was called last.
     */
    private var placeholder: PlaceholderParams? = null
    private var circleCrop = false
    private var cornerRadius: Int? = null
    @ColorRes
    private var overlayColor: Int? = null
    private var size: SizeParams? = null
    private var blurRadius: Int? = null
    private var centerCrop = false
    /**
     * When true, the shape step becomes GrayscaleTransformation(context, 0) instead of rounded
     * corners; circleCrop still takes precedence over it.
     */
    private var specialCrop = false
    private var crossFade = true

    companion object {
        @JvmStatic
        fun create(context: Context): ImageLoadRequest {
            // An Activity passed as a Context goes through the activity path, so the load follows
            // that activity's lifecycle.
            return if (context is Activity) {
                ImageLoadRequest(null, context, null)
            } else {
                ImageLoadRequest(null, null, context)
            }
        }

        @JvmStatic
        fun fromActivity(activity: Activity): ImageLoadRequest {
            return ImageLoadRequest(null, activity, null)
        }

        fun fromFragment(fragment: Fragment): ImageLoadRequest {
            return ImageLoadRequest(fragment, null,null)
        }
    }

    private val TAG = ImageLoadRequest::class.java.simpleName

    private data class SizeParams(val width: Int, val height: Int)
    private data class PlaceholderParams(
            @DrawableRes val drawableRes: Int?, val drawable: Drawable?, val transformation: Boolean)

    /**
     * Returns a new list on every call, so into() can append to it without changing the
     * thumbnail's list. FitCenter always comes first, followed by at most one shape, in the
     * priority circle, then grayscale, then rounded corners. Example: with no circle or special
     * crop and cornerRadius 12, the list is [FitCenter, RoundedCorners(12, all corners)].
     */
    private fun getDefaultTransformations(): MutableList<Transformation<Bitmap>> {
        return mutableListOf<Transformation<Bitmap>>().apply {
            this.add(FitCenterTransformation(context))
            if (circleCrop) {
                Logger.e(TAG, "getDefaultTransformations : borderParams is null")
                this.add(CropCircleTransformation(context))
            } else if (specialCrop) {
                this.add(GrayscaleTransformation(context, 0))
            } else {
                cornerRadius?.let { radius ->
                    this.add(RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL))
                }
            }
        }
    }

    /**
     * The circle crop set here applies to the main image and to a transformed placeholder
     * thumbnail.
     */
    fun placeholderCircle(@DrawableRes drawableRes: Int = R.drawable.common_img_people, transformation: Boolean = false): ImageLoadRequest {
        circleCrop = true
        placeholder(drawableRes, transformation)
        return this
    }

    fun into(view: ImageView?) {
        val requestBuilder = when {
            // The source is chosen by precedence: placeholderRes, then file, then url. A url may
            // be null.
            placeholderRes != null -> requestManager.load(placeholderRes!!)
            file != null -> requestManager.load(file!!)
            else -> requestManager.load(url)
        }
        size?.let {
            requestBuilder.override(it.width, it.height)
        }
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
        // A placeholder wrapping a null drawable is skipped entirely.
        if (placeholder?.drawableRes != null || placeholder?.drawable != null) placeholder?.let {
            // With transformation set, the placeholder is loaded as a thumbnail request through
            // the same default transformations, so it gets the same shape as the final image. That
            // request is built from Glide.with(context), not from requestManager.
            if (it.transformation) {
                requestBuilder.thumbnail(Glide.with(context)
                        .load(if (it.drawableRes != null) it.drawableRes else it.drawable)
                        .transform(*getDefaultTransformations().toTypedArray())
                )
            } else {
                it.drawableRes?.let { drawableRes ->
                    requestBuilder.placeholder(it.drawableRes!!)
                } ?: requestBuilder.placeholder(it.drawable)
            }
        }
        // Final order is [CenterCrop if set], FitCenter, shape, overlay, blur. Example:
        // centerCrop() + setCornerRadius() + blur() gives [CenterCrop, FitCenter, RoundedCorners,
        // Blur(65)].
        val transformations = getDefaultTransformations()
        overlayColor?.let {
            transformations.add(ColorOverlayTransformation(context, ContextCompat.getColor(context, it)))
        }
        blurRadius?.let {
            transformations.add(BlurTransformation(context, it))
        }
        centerCrop.let {
            if (it) {
                transformations.add(0, CenterCrop(context))
            }
        }
        if (transformations.size > 0) {
            requestBuilder.transform(*transformations.toTypedArray())
        }
        // crossFade defaults to true; passing false disables the animation.
        if (crossFade) {
            requestBuilder.crossFade()
        } else {
            requestBuilder.dontAnimate()
        }
        if (view == null || requestBuilder.into(view) == null) {
            requestBuilder.x()
        }

    }

    @JvmOverloads
    fun setUrlWithSpec(outUrl: String?, spec: Int? = null): ImageLoadRequest {
        // Adds spec as a query parameter, choosing '&' or '?'. Example: "a.jpg" with 180 gives
        // "a.jpg?spec=180", and "a.jpg?x=1" gives "a.jpg?x=1&spec=180". A null spec or null url
        // stores outUrl unchanged.
        this.url = spec?.let {
            outUrl?.let { url ->
                url + (if (url.contains("?")) "&" else "?") + "spec=${spec}"
            }
        } ?: outUrl
        return this
    }

    fun blur(value: Int = 65): ImageLoadRequest {
        this.blurRadius = value
        return this
    }

    fun centerCrop(): ImageLoadRequest {
        centerCrop = true
        return this
    }

    fun crossFade(crossFade: Boolean): ImageLoadRequest {
        this.crossFade = crossFade
        return this
    }

    fun overlayColor(@ColorRes colorRes: Int): ImageLoadRequest {
        overlayColor = colorRes
        return this
    }

    fun specialCrop(boolean: Boolean = true) : ImageLoadRequest{
        specialCrop = boolean
        return this
    }

    fun setPlaceholderRes(@DrawableRes resId : Int) : ImageLoadRequest{
        placeholderRes = resId
        return this
    }

    fun setFile(outFile : File): ImageLoadRequest{
        file = outFile
        return this
    }

    /**
     * Same as setUrlWithSpec with spec fixed at 180.
     */
    fun loadThumbnail(outUrl: String?): ImageLoadRequest {
        setUrlWithSpec(outUrl, 180)
        return this
    }


    /**
     * Replaces any earlier placeholder, including one set by the drawable overload.
     */
    fun placeholder(@DrawableRes drawableRes: Int, transformation: Boolean = false): ImageLoadRequest {
        placeholder = PlaceholderParams(drawableRes, null, transformation)
        return this
    }

    fun placeholder(drawable: Drawable?, transformation: Boolean = false): ImageLoadRequest {
        placeholder = PlaceholderParams(null, drawable, transformation)
        return this
    }

    /**
     * The dimension is resolved to whole pixels here. The radius has no effect when circleCrop or
     * specialCrop is set.
     */
    fun setCornerRadius(@DimenRes dimenRes: Int = R.dimen.yzj_image_corners_radius): ImageLoadRequest {
        cornerRadius = context.resources.getDimensionPixelOffset(dimenRes)
        return this
    }

    /**
     * The height defaults to the width, giving a square override.
     */
    fun setSize(width: Int, height: Int = width): ImageLoadRequest {
        this.size = SizeParams(width, height)
        return this

    }
}
