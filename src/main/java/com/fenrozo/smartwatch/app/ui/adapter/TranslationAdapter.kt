/*
 * Shows translation entries in rows from ItemTranslationBinding, each with its source content and
 * target content; storage and count come from BaseAdapter.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemTranslationBinding
import com.fenrozo.smartwatch.app.model.home.TranslationItem

class TranslationAdapter : BaseAdapter<TranslationItem, TranslationAdapter.TranslationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranslationViewHolder {
        val binding = ItemTranslationBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TranslationViewHolder(binding)
    }

    inner class TranslationViewHolder(private val binding: ItemTranslationBinding) :
        BaseViewHolder<TranslationItem>(binding.root) {
        override fun bind(item: TranslationItem, position: Int) {
            binding.tvSourceLanguage.text = item.sourceContent
            binding.tvTargetLanguage.text = item.targetContent
        }
    }

    /**
     * Replaces the whole list with just this one entry. listOf gives a List, so the call resolves
     * to the base list overload and does not recurse.
     */
    fun setData(newData: TranslationItem) {
        this.setData(listOf(newData))
    }

    override fun getItemCount(): Int = super.getItemCount()
}
