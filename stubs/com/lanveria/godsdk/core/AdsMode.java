// Stand-in for the channel SDK's ads mode (only the exit mode is used).
package com.lanveria.godsdk.core;

public enum AdsMode {
	ADS_MODE_EXIT
}
