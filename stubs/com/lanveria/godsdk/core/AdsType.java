// Stand-in for the channel SDK's ads type.
package com.lanveria.godsdk.core;

public enum AdsType {
	AD_TYPE_FULLSCREEN, AD_TYPE_BANNER
}
