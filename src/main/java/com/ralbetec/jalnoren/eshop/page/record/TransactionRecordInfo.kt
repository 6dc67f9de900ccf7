package com.ralbetec.jalnoren.eshop.page.record

/**
 * One purchase record of the "json" extra: what was bought and what it cost.
 */
class TransactionRecordInfo(val name: String? = null, val price: String? = null)
