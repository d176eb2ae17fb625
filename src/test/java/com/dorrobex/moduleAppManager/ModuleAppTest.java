/*
 * Installs three packages into Robolectric's package manager and checks ModuleApp's app list: the
 * ordinary app must appear as exactly {"pkg","name"}, and no entry may have a package name
 * containing "android" or "huawei".
 */
package com.dorrobex.moduleAppManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.uzmap.pkg.uzcore.UZWebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleAppTest {

    /**
     * Builds a minimal PackageInfo whose label is given directly as nonLocalizedLabel, since these
     * packages have no string resources.
     */
    private static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void listsInstalledAppsButAndroidAndHuaweiOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(app("com.example.notes", "Notes"));
        shadowOf(activity.getPackageManager()).installPackage(app("com.android.settings", "Settings"));
        shadowOf(activity.getPackageManager()).installPackage(app("com.huawei.health", "Health"));

        List<JSONObject> apps = new ModuleApp(new UZWebView(activity)).jsget_listAppInfo();
        // The whole JSON text is compared, so key order and any extra key both make this fail; the
        // message shows the full list.
        assertTrue(apps.toString(), apps.stream().anyMatch(app -> app.toString().equals("{\"pkg\":\"com.example.notes\",\"name\":\"Notes\"}")));
        for (JSONObject app : apps) {
            // A substring test, so a package with either word anywhere in its name must be
            // missing, including any package Robolectric installs itself.
            assertFalse(app.toString(), app.optString("pkg").contains("android") || app.optString("pkg").contains("huawei"));
        }
    }
}
