package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.LogBean

/** The learning log's entries, one row each: time and content. */
class LearningLogAdapter(private val context: Context, private var list: List<LogBean>) :
    RecyclerView.Adapter<LearningLogAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.learning_log_time)
        val content: TextView = view.findViewById(R.id.learning_log_content)
    }

    fun getData(): List<LogBean> = list

    fun setData(list: List<LogBean>) {
        this.list = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.learning_log_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.time.text = list[position].time
        holder.content.text = list[position].content
    }

    override fun getItemCount(): Int = list.size
}
