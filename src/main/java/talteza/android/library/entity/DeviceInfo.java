/*
 * Plain public fields for device make, OS level and screen metrics, with no logic.
 */
package talteza.android.library.entity;

/**
 * 设备信息（PhoneUtil.getDeviceInformation 填充，以JSON输出）
 */
public class DeviceInfo {
	public String manufacturer;
	public String model;
	public String osVersion;
	public int sdkInt;
	public int screenWidth;
	public int screenHeight;
	public float density;
}
