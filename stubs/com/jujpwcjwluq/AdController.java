package com.jujpwcjwluq;

import android.content.Context;

/**
 * Stand-in for the push-notification ad SDK that LWPService starts. Ads are not rebuilt
 * here: this class only takes the calls the wallpaper makes, shows nothing and makes no
 * call out.
 */
public class AdController {
	public AdController(Context context, String appId) {
	}

	public void loadNotification() {
	}
}
