// Stand-in for the hybrid app engine's call context (the engine is served by no registry):
// only the members the modules call.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/** One script call: its JSON parameters and the page's callback. */
public class UZModuleContext {

    /** The page's callback, handed (ret, err) each time the module answers. */
    public interface Callback {
        void call(Object ret, JSONObject err);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public void success(String ret, boolean json, boolean delete) {
        callback.call(ret, null);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.call(ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.call(ret, err);
    }
}
