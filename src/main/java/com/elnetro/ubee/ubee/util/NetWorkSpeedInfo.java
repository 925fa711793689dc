/*
 * Public mutable fields for one speed reading; totalBytes starts at 1024, not 0.
 */
package com.elnetro.ubee.ubee.util;

public class NetWorkSpeedInfo {
	public int networkType = 0;
	public double speed = 0.00;
	public int downloadPercent = 0;
	public long hadFinishedBytes = 0;
	public long totalBytes = 1024;
}
