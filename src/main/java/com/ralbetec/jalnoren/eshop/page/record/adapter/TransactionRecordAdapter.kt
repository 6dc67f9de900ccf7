/*
 * Copies the items it is given and inflates the same layout for every entry, leaving all view
 * filling to bind.
 */
package com.ralbetec.jalnoren.eshop.page.record.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose entries all use the layout [layoutId]; subclasses bind one item into it.
 */
abstract class TransactionRecordAdapter<T>(private val layoutId: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A private copy, so changes to the caller's list show only after setData runs again.
     */
    private val data = arrayListOf<T>()

    /**
     * Clears before adding, so an empty list empties the view, and every row is redrawn.
     */
    fun setData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    protected abstract fun bind(itemView: View, item: T)

    override fun getItemCount(): Int = data.size

    /**
     * Holders cache no views, so each bind call looks its views up again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, data[position])
    }
}
