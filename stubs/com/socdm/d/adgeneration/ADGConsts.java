/*
 * Stand-in for the ad SDK's constants: the ad service is not rebuilt here.
 */
package com.socdm.d.adgeneration;

public class ADGConsts {

	public enum ADGMiddleware { COCOS2DX }

	public enum ADGErrorCode { UNKNOWN, NEED_CONNECTION, NO_AD, EXCEED_LIMIT, RECEIVED_FILLER, COMMUNICATION_ERROR }
}
