/*
 * Connects the app's banner calls to the Qhad floating-banner SDK. onCreate registers this object
 * under key "3" with the shared i instance, and addBanner and removeBanner forward to that same
 * instance. The 360 methods show, close or destroy a default-size top float banner on App's
 * throws_ object.
 */
package com.jalnoren.plugin.qihooad;

import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.h.i;
import com.jalnoren.i.a.g;
import com.jalnoren.k.an;
import com.qhad.ads.sdk.adcore.Qhad;

/**
 * 360广告SDK插件
 */
public class PluginQihooAd extends com.jalnoren.base.a_2 implements i.b_2,g {

    @Override
    public void onCreate() {
        i.do__2().do__3("3", this);
    }

    @Override
    public boolean addBanner(int pFlag) {
        i.do__2().do__5(pFlag);
        // Reports true whatever do__5 does.
        return true;
    }

    @Override
    public void removeBanner() {
        i.do__2().case_();
    }

    @Override
    public View bulldAdView() {
        // Supplies no View, so callers must handle null.
        return null;
    }

    @Override
    public void build360AdView() {
        // The QH_360_ID value from App's case_ is passed through an.do__3 before it is used as the
        // ad id.
        String adId = an.do__3(App.do__2().case_.getString("QH_360_ID"));

        Qhad.showFloatbannerAd(App.do__2().throws_, adId, false, Qhad.FLOAT_BANNER_SIZE.SIZE_DEFAULT, Qhad.FLOAT_LOCATION.TOP);
    }

    @Override
    public void close360AdView() {
        Qhad.closeFloatbannerAd(App.do__2().throws_);
    }

    @Override
    public void destory360AdView() {
        Qhad.activityDestroy(App.do__2().throws_);
    }

}
