/*
 * Contract for a debug system that registers widgets, pages and controllers, and converts an
 * activity lifecycle callback into a returned one.
 */
package com.ralbetec.jalnoren.ds.base.base;

import android.app.Application;

public interface IDebugSystem {

    void addWidget(BaseWidget widget);

    void addPage(BasePage page);

    void addController(BaseController controller);

    Application.ActivityLifecycleCallbacks conversionActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback);

}
