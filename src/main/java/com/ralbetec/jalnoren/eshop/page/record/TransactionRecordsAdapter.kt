/*
 * Supplies the bind step of the generic record adapter for TransactionRecord items. The entry
 * layout must contain both recordKeyTv and recordInfoTv.
 */
package com.ralbetec.jalnoren.eshop.page.record

import android.view.View
import android.widget.TextView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.page.record.adapter.TransactionRecordAdapter
import com.ralbetec.jalnoren.eshop.page.record.bean.TransactionRecord

/**
 * Binds a group's key and its records, one line each, into the entry layout.
 */
class TransactionRecordsAdapter(layoutId: Int) : TransactionRecordAdapter<TransactionRecord>(layoutId) {

    override fun bind(itemView: View, item: TransactionRecord) {
        itemView.findViewById<TextView>(R.id.recordKeyTv).text = item.key
        // Records (A, 1.99) and (B, null) give "A    1.99" and "B    " on two lines, and an empty
        // list leaves the text empty.
        itemView.findViewById<TextView>(R.id.recordInfoTv).text =
            item.list.joinToString("\n") { "${it.name.orEmpty()}    ${it.price.orEmpty()}" }
    }
}
