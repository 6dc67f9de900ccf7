package com.jalnoren.plugin.parentcenter

/** Settings of the parent centre. */
object ParentCenterConfig {
    /** Address of the parent centre's server (the learning log and the week report). */
    @JvmStatic
    var baseUrl = "http://127.0.0.1:8089"
}
