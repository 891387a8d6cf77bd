/*
 * Binds language pairs into rows built from ItemLanguageBinding, showing the source language name
 * beside its translation name; list storage and the item count come from BaseAdapter.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemLanguageBinding
import com.fenrozo.smartwatch.app.model.home.LanguageItem

class LanguageAdapter : BaseAdapter<LanguageItem, LanguageAdapter.LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = ItemLanguageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LanguageViewHolder(binding)
    }

    inner class LanguageViewHolder(private val binding: ItemLanguageBinding) :
        BaseViewHolder<LanguageItem>(binding.root) {
        /**
         * Both texts are set on every bind, so a recycled row never keeps an earlier pair.
         */
        override fun bind(item: LanguageItem, position: Int) {
            binding.languageName.text = item.sourceLanguageName
            binding.languageTranslation.text = item.targetLanguageName
        }
    }

    /**
     * Delegates to the base setData; this adapter adds no diffing or notification of its own.
     */
    fun updateData(newData: List<LanguageItem>) {
        this.setData(newData)
    }

    override fun getItemCount(): Int = super.getItemCount()
}
