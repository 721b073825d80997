// Stand-in for the ST ad SDK: one native ad (the stand-in never delivers any).
package com.welnefen.ads;

import android.view.View;

public interface STNativeAd {
    Data getData();

    void onShown(View view);

    class Data {
        public String title;
        public String imageUrl;
    }
}
