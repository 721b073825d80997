// Stand-in for the ST ad SDK: result callback.
package com.welnefen.ads;

public interface STListener {
    void onResponse(STBaseResponse response);
}
