package com.jalnoren.plugin.parentcenter.bean

/** One entry of the learning log: when and what the baby learnt. */
class LogBean(val time: String? = null, val content: String? = null)
