package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.widget.Toast;

public class Market256591 {
	public void runIntent(Context context) {

        Context appContext = context.getApplicationContext();
        
    	String url = appContext.getResources().getString(R.string.Market256591_sublink);

        if (IntentUtils.isAmazonBuild()) {
        	String marketLink = IntentUtils.toAmazonPath(url);
        	
        	if (marketLink.length() > 0) {
				IntentUtils.openUri(context, "amzn://apps/" + marketLink, "http://www.amazon.com/gp/mas/dl/" + marketLink);
        	}
        	else {
        		Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        	}
		}   
		else if (IntentUtils.isAlternateStoreBuild()) {
	    	
        	String marketLink = IntentUtils.getAlternateStoreLink(context, url);
        	
        	if (marketLink != null && !marketLink.equals("")) { 
        		IntentUtils.openUri(context, marketLink, marketLink);
        	}
		}
    	else {
			// The web link's prefix depends on the sublink. details? and developer? go under the
			// store's apps path over http, dev? under the same path over https, and anything else
			// directly under the store path. For example, "details?id=x" gets the http apps path.
			IntentUtils.openUri(context, "market://" + url,
					((url.startsWith("details?") || url.startsWith("developer?")) ?
							"http://play.google.com/store/apps/" + url :
								((url.startsWith("dev?")) ?
										"https://play.google.com/store/apps/" + url :
											"http://play.google.com/store/" + url)));
        }
	}
}
