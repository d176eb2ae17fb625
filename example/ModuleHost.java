// Example host: does the engine's part for the modules under Robolectric. Not a test; its name keeps
// it out of a plain `mvn test`. Run: mvn -q test -Dtest=ModuleHost [-Dcalls=FILE]
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric so the Activity, its content view and its record of started activities
 * exist without a device; the one test method plays every line of the calls file in order against
 * the same set of modules.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView page = new UZWebView(activity);
        Map<String, Object> modules = new HashMap<>();
        // module.json must hold a JSON array of objects with "class" and "name", and each class
        // needs a public constructor taking a UZWebView; all modules share this one page, and a
        // repeated name keeps only the module built last.
        JSONArray registered = new JSONArray(Files.readString(Paths.get("src/main/module.json")));
        for (int i = 0; i < registered.length(); i++) {
            JSONObject entry = registered.getJSONObject(i);
            Class<?> moduleClass = Class.forName(entry.getString("class"));
            modules.put(entry.getString("name"), moduleClass.getConstructor(UZWebView.class).newInstance(page));
        }
        // Without -Dcalls the host reads example/calls.txt.
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // The limit of 3 keeps spaces inside the JSON together; for example "timer wakeSleep
            // {cmd:'start', time:5}" splits into "timer", "wakeSleep" and "{cmd:'start', time:5}".
            String[] call = line.trim().split("\\s+", 3);
            // A blank line splits into one empty string, so it is skipped along with lines
            // starting with #.
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            // A name not in module.json gives null here, and the getClass call below then throws
            // and ends the run.
            Object module = modules.get(call[0]);
            String label = call[0] + "." + call[1];
            try {
                Method method = module.getClass().getMethod("jsmethod_" + call[1], UZModuleContext.class);
                // With no third part the call gets empty parameters.
                JSONObject params = new JSONObject(call.length > 2 ? call[2] : "{}");
                method.invoke(module, new UZModuleContext(params,
                        (ret, err) -> System.out.println(label + " ret=" + ret + " err=" + err)));
            } catch (NoSuchMethodException e) {
                // With no jsmethod_ of that name the host reads a no-argument jsget_ and prints
                // its value; if neither exists, this getMethod throws NoSuchMethodException out of
                // the run.
                System.out.println(label + " = " + module.getClass().getMethod("jsget_" + call[1]).invoke(module));
            }
            // What the call asked the device to open (gallery, camera, crop); Robolectric answers none.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Each getNextStartedActivity takes one recorded intent, so a call that started two
            // shows its second one after the next call.
            if (started != null) {
                System.out.println("  started " + started);
            }
        }
    }
}
