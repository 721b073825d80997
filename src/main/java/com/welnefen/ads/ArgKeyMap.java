package com.welnefen.ads;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ArgKeyMap {
    private final Map data;

    public ArgKeyMap(Map data) {
        this.data = data;
    }

    // Looks up a value keyed by the id followed by the given arguments.
    @SuppressWarnings("unchecked")
    public <T> T query(int streamId, Object... args) {
        if (data == null) {
            return null;
        }
        List keys = Arrays.asList(args);
        LinkedList linkedKeys = new LinkedList(keys);
        linkedKeys.add(0, streamId);
        // A list key equals any list of the same elements; an array key would match only itself.
        return (T) data.get(linkedKeys);
    }
}
