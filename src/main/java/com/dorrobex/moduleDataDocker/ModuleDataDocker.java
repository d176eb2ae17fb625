/*
 * Keeps an in-memory store of name/data string pairs that script code can put, delete and look up
 * by name. The list is static, so every module instance in the process shares it, and every scan
 * of it holds the list's lock. jsmethod_add removes the first earlier entry with the same name
 * before adding, so each name is stored at most once. jsmethod_del and jsmethod_get answer "false"
 * for a name that isn't found.
 */
package com.dorrobex.moduleDataDocker;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDataDocker extends UZModule{

	private static  List<JSONObject> dataList =Collections.synchronizedList(new ArrayList<JSONObject>());	
	public ModuleDataDocker(UZWebView webView) {
		super(webView);
	}
	 
	private  boolean add(UZModuleContext moduleContext){
		JSONObject objData =new JSONObject();
		String name = moduleContext.optString("name");
		String data = moduleContext.optString("data");
		// Only null is rejected here; empty strings pass and are stored as given.
		if(  name != null && data != null){
			try {
				objData.put("name", name);
				objData.put("data", data);
				// The list is already a synchronized list, but the explicit lock is the same one
				// that remove and get hold while they step through it.
				synchronized (dataList) {
					dataList.add(objData);
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private  boolean remove(UZModuleContext moduleContext){
		String name = moduleContext.optString("name");
	  synchronized (dataList) {
		 // Only the first match is removed; the method returns right after removing it, so the
		 // shifted indexes are never read.
		 for(int i=0;i<dataList.size();i++){
		   JSONObject object = dataList.get(i);
		try {
			if(object.get("name").equals(name)){
				dataList.remove(i);
				return  true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A stored object without a "name" key ends the search, so entries after it are not
			// checked.
			break;
		}
	}
	  }
		return false;
	}
	
	
	 @UzJavascriptMethod
	public void jsmethod_add(UZModuleContext moduleContext){
	 // The earlier entry goes first and its result is ignored, so adding a brand-new name still
	 // answers "true".
	 remove(moduleContext);
	 if(!add(moduleContext)){
		 	moduleContext.success("false", false, true);
	 }else{
		 	moduleContext.success("true", false, true);
	 }
	}
	 
	 @UzJavascriptMethod
	public void jsmethod_del(UZModuleContext moduleContext){
	 if(!remove(moduleContext)){
		 	moduleContext.success("false", false, true);
	 }else{
		 	moduleContext.success("true", false, true);
	 }
	}
	 
	 @UzJavascriptMethod
	public void jsmethod_get(UZModuleContext moduleContext){
	 		String name = moduleContext.optString("name");
		  synchronized (dataList) {
		 for(int i=0;i<dataList.size();i++){
				JSONObject ret = dataList.get(i);
				try {
					if(ret.get("name").equals(name)){
						// On a match the whole stored object, with both name and data, is
						// returned.
						moduleContext.success(ret, true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}  
			}
			}
		moduleContext.success("false", false, true);
	}
	 
}
