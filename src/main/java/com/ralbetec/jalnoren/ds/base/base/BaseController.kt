package com.ralbetec.jalnoren.ds.base.base

/**
 * Base of a controller of the debug system, registered through IDebugSystem.addController.
 */
abstract class BaseController
