// Stand-in for the ad service's AdRequest, which is not served here: it carries nothing and brings no ads.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
