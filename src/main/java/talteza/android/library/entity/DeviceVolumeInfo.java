/*
 * Reads storage sizes once in the constructor through StatFs: internal sizes from the app's files
 * directory, and external sizes only when external storage is mounted.
 */
package talteza.android.library.entity;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 手机储存容量信息（单位：字节），创建时读取
 */
public class DeviceVolumeInfo {
	public long internalTotal;
	public long internalAvailable;
	public long externalTotal;
	public long externalAvailable;

	public DeviceVolumeInfo(Context context) {
		StatFs in = new StatFs(context.getFilesDir().getPath());
		// The cast comes before the multiply, so the product is computed in long; 2,000,000 blocks
		// of 4096 bytes gives 8,192,000,000, which would overflow int.
		internalTotal = (long) in.getBlockCount() * in.getBlockSize();
		internalAvailable = (long) in.getAvailableBlocks() * in.getBlockSize();
		// When external storage is not mounted, both external fields stay 0.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs ex = new StatFs(Environment.getExternalStorageDirectory().getPath());
			externalTotal = (long) ex.getBlockCount() * ex.getBlockSize();
			externalAvailable = (long) ex.getAvailableBlocks() * ex.getBlockSize();
		}
	}
}
