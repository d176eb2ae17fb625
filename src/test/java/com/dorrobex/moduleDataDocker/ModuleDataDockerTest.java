/*
 * Drives ModuleDataDocker's add, get and del through one module and then through fresh modules,
 * recording each callback's ret as text. The expected answers show that add replaces an entry by
 * name, that del and get answer "false" for a missing name, and that entries stay readable from a
 * module built later on another Activity, so the stored data outlives a module instance.
 */
package com.dorrobex.moduleDataDocker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleDataDockerTest {

    private final List<String> answers = new ArrayList<>();

    private ModuleDataDocker newModule() {
        return new ModuleDataDocker(new UZWebView(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    private UZModuleContext call(String params) throws JSONException {
        // ret.toString() turns both "true"/"false" answers and JSON results into strings, so every
        // assertion compares text.
        return new UZModuleContext(new JSONObject(params), (ret, err) -> answers.add(ret.toString()));
    }

    private String last() {
        // Throws if no callback has happened yet.
        return answers.get(answers.size() - 1);
    }

    @Test
    public void storesReplacesDeletesAndSharesEntries() throws JSONException {
        ModuleDataDocker docker = newModule();
        docker.jsmethod_add(call("{name:'a',data:'1'}"));
        docker.jsmethod_add(call("{name:'b',data:'2'}"));
        // Only the second add's answer is checked, since each add overwrites the last answer.
        assertEquals("true", last());
        docker.jsmethod_get(call("{name:'a'}"));
        assertEquals("{\"name\":\"a\",\"data\":\"1\"}", last());
        docker.jsmethod_get(call("{name:'b'}"));
        assertEquals("{\"name\":\"b\",\"data\":\"2\"}", last());

        // Adding an existing name replaces its data; get must then return 3, not 1.
        docker.jsmethod_add(call("{name:'a',data:'3'}"));
        docker.jsmethod_get(call("{name:'a'}"));
        assertEquals("{\"name\":\"a\",\"data\":\"3\"}", last());
        docker.jsmethod_del(call("{name:'a'}"));
        assertEquals("true", last());
        docker.jsmethod_get(call("{name:'a'}"));
        assertEquals("false", last());
        // Deleting a name already gone answers "false", so del tells the page whether anything was
        // removed.
        docker.jsmethod_del(call("{name:'a'}"));
        assertEquals("false", last());

        // A new module, on a new Activity, still finds "b".
        newModule().jsmethod_get(call("{name:'b'}"));
        assertEquals("{\"name\":\"b\",\"data\":\"2\"}", last());
        newModule().jsmethod_get(call("{name:'unknown'}"));
        assertEquals("false", last());
    }
}
