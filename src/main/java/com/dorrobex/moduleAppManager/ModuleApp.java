/*
 * Lists installed packages for script code as JSON objects with "pkg" and "name" keys.
 * jsget_listAppInfo builds a PakageInfoProvider on the module's context. The provider asks the
 * PackageManager for the installed packages and wraps each one in an AppInfo with its label,
 * version name and package name. The method then drops every package whose name contains "android"
 * or "huawei" and keeps the rest in the order the PackageManager gave.
 */
package com.dorrobex.moduleAppManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleApp extends UZModule {

	public ModuleApp(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public List<JSONObject> jsget_listAppInfo() {
		List<JSONObject>   retJsons = new ArrayList<JSONObject>();
		PakageInfoProvider pakageInfoProvider = new PakageInfoProvider(getContext());
		List<AppInfo> appInfos = pakageInfoProvider.getAppInfo();
			for(int i=0;i<appInfos.size();i++){
				String packageName = appInfos.get(i).getPackageName();
				// This is a plain substring test, so a name such as "com.example.android.tool" is
				// dropped along with the system packages.
				if(packageName.contains("android")||packageName.contains("huawei")){
					continue;
				}else{
					JSONObject retJson = new JSONObject();
					try {
						retJson.put("pkg", appInfos.get(i).getPackageName());
						retJson.put("name", appInfos.get(i).getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					retJsons.add(retJson);
				}
			}
		return 	 retJsons;
	}

	
	/**
	 * Value holder filled by PakageInfoProvider; only the name and the package name reach the JSON
	 * output.
	 */
	public class AppInfo {
		private String name;
		private String ver;
		private Drawable drw;
		private String PackageName;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getVer() {
			return ver;
		}
		public void setVer(String ver) {
			this.ver = ver;
		}
		public Drawable getDrw() {
			return drw;
		}
		public void setDrw(Drawable drw) {
			this.drw = drw;
		}
		public String getPackageName() {
			return PackageName;
		}
		public void setPackageName(String packageName) {
			PackageName = packageName;
		}
	}
	
	
	/**
	 * The appInfos and appInfo fields are scratch state, replaced on every getAppInfo call rather
	 * than kept between calls.
	 */
	public class PakageInfoProvider {
		private Context context;
		private List<AppInfo> appInfos; 
		private AppInfo appInfo;
		public PakageInfoProvider(Context context) {
			this.context=context;
		}
		public List<AppInfo> getAppInfo()  {
			PackageManager  pm = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also includes packages that were removed but still keep
			// their data directory.
			List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES); 
			// A new list is built on each call, so a reused provider never returns stale entries
			// from an earlier call.
			appInfos = new ArrayList<AppInfo>();
			for(PackageInfo packageInfo : pakageinfos){
				appInfo = new AppInfo();
				// loadLabel gives the label the user sees, not the package name; the package name
				// is stored separately below.
				String	str_name = packageInfo.applicationInfo.loadLabel(pm).toString();
				appInfo.setName(str_name);
				String 	version = packageInfo.versionName;
				appInfo.setVer(version);
				appInfo.setPackageName(packageInfo.packageName);
				appInfos.add(appInfo);
				appInfo = null;
			}
			return appInfos;
		}
		
	}
	
}
