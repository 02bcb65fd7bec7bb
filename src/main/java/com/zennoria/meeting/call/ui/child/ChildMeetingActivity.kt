/*
 * Base of the screens opened inside a meeting. onCreate sets the title, inflates and binds the
 * layout as content, gets the view model from ViewModelProvider, and then calls initViews.
 * Subclasses can therefore use getBinding and getViewModel from initViews onward.
 */
package com.zennoria.meeting.call.ui.child

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * A screen opened inside a live meeting: its title, its content bound with [bindView], and its view
 * model; then [initViews] sets them up.
 */
abstract class ChildMeetingActivity<VM : ChildMeetingViewModel, B : ViewBinding> : FragmentActivity() {

    private lateinit var binding: B
    private lateinit var viewModel: VM

    @StringRes
    abstract fun getTitleResId(): Int

    abstract fun getViewModelClass(): Class<VM>

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun bindView(inflated: View): B

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getTitleResId())
        // Inflated with no parent, so the root's XML layout params are not applied.
        binding = bindView(layoutInflater.inflate(getLayoutResId(), null))
        setContentView(binding.root)
        // Set before initViews, which may read it; calling getViewModel any earlier throws,
        // because the lateinit is still unset.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        initViews()
    }

    fun getBinding(): B = binding

    fun getViewModel(): VM = viewModel
}
