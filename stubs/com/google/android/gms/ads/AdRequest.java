package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (the ad service is not rebuilt): it carries nothing,
 * since no ad is fetched; the test devices the Builder is given are not needed.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
