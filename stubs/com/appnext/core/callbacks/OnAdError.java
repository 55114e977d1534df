// Stand-in for the Appnext ad SDK's error callback, which can't be had here.
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
