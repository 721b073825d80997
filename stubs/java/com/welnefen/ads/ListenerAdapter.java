// Stand-in for the ST ad SDK: carries an STListener across the Map-typed boundary under "listener".
package com.welnefen.ads;

import java.util.HashMap;

public class ListenerAdapter extends HashMap<String, Object> {
    public ListenerAdapter(STListener listener) {
        put("listener", listener);
    }
}
