package com.ralbetec.jalnoren.eshop.page.record

import com.google.gson.reflect.TypeToken

/**
 * Gson type of the "json" extra: group key to the records under it.
 */
class TransactionRecordsTypeToken : TypeToken<Map<String, MutableList<TransactionRecordInfo>>>()
