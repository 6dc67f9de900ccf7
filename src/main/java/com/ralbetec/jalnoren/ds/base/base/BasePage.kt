package com.ralbetec.jalnoren.ds.base.base

/**
 * Base of a page of the debug system, registered through IDebugSystem.addPage.
 */
abstract class BasePage
