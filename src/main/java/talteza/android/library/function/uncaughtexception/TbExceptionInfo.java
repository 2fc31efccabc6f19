/*
 * Persistence bean with an int id and the crash's device details: fingerprint, model, OS version
 * and a long time value, all read and written through plain getters and setters.
 */
package talteza.android.library.function.uncaughtexception;

import talteza.android.library.base.BaseBean;

/**
 * 异常信息表（xUtils DbUtils实体，库 globalExc.db），含设备信息
 */
public class TbExceptionInfo extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int id;
	/** Build.FINGERPRINT */
	private String fingerprint;
	private String model;
	private String osVersion;
	private long time;

	/**
	 * The no-argument constructor lets reflective mappers create instances and fill them through
	 * the setters.
	 */
	public TbExceptionInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
