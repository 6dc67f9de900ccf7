package com.ralbetec.jalnoren.ds.base.base

/**
 * Base of a widget shown by the debug system, registered through IDebugSystem.addWidget.
 */
abstract class BaseWidget
