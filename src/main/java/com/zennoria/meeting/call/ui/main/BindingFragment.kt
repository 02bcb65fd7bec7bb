/*
 * Fragment base that builds its view from createBinding and keeps the binding only between
 * onCreateView and onDestroyView.
 */
package com.zennoria.meeting.call.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose view comes from a view binding, kept while the view lives.
 */
abstract class BindingFragment<B : ViewBinding> : Fragment() {

    private var binding: B? = null

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createBinding(inflater, container).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the old view hierarchy be released while the fragment itself
        // lives on.
        binding = null
    }

    /**
     * Throws a NullPointerException outside the view's lifetime, such as after onDestroyView.
     */
    fun requireBinding(): B = binding!!

    fun hostActivity(): FragmentActivity? = activity
}
