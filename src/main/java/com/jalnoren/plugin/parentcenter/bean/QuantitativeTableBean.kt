package com.jalnoren.plugin.parentcenter.bean

/**
 * One subject's row of the quantitative table: how far the baby has come through the table's three
 * phases (0 to 3; 1.5 is half way through the second phase).
 */
class QuantitativeTableBean(val progress: Float = 0f)
