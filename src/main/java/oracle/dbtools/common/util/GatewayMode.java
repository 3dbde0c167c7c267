package oracle.dbtools.common.util;

/**
 * How requests reach the PL/SQL gateway.
 */
public enum GatewayMode {
	/**
	 * The gateway is not offered.
	 */
	DISABLED
}
