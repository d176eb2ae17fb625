/*
 * Exposes one script-callable method that stores its call context in PollingService and then
 * starts or stops wake polling through WakePollingUtils, depending on the "cmd" and "time"
 * arguments.
 */
package com.dorrobex.moduleAlarmTimer;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ModuleAlarmTimer extends UZModule{

	public ModuleAlarmTimer(UZWebView webView) {
		super(webView);
	}
	
 
	 @UzJavascriptMethod
		public void jsmethod_wakeSleep(UZModuleContext moduleContext) {
		     // This is set before the arguments are checked, so even a call that is then ignored
		     // replaces the stored context.
		     PollingService.context =moduleContext; 
	    		String cmd = moduleContext.optString("cmd");
	    		int  interval = moduleContext.optInt("time");
	    		// A stop request is also ignored unless time is above zero. Any cmd that contains
	    		// "start" (for example "restart") starts polling; every other value stops it.
	    		if(cmd != null &&interval>0){
	    			WakePollingUtils wakePollingUtils = new WakePollingUtils();
	    			if(cmd.contains("start")){
	    				 wakePollingUtils.start(getContext(), interval);
	    			}else{
	    				 wakePollingUtils.stop(getContext()); 
	    			}
	    		}
		}
	 
	
}
