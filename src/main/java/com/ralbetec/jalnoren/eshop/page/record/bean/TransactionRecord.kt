package com.ralbetec.jalnoren.eshop.page.record.bean

import com.ralbetec.jalnoren.eshop.page.record.TransactionRecordInfo

/**
 * One entry of the records list: a group key (a date, say) and the records under it.
 */
class TransactionRecord(val key: String, val list: MutableList<TransactionRecordInfo>)
