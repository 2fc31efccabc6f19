/*
 * Holds one database row of settings for uploading recorded exceptions: the target address, the
 * parameter name for the uploaded entity, the reply that marks success, the polling interval,
 * logging and enable flags, client type and user id. initFieldByCursor copies each column of the
 * cursor's current row into its matching field, and the getters and setters then expose those
 * fields.
 */
package talteza.android.library.function.uncaughtexception.config;

import android.database.Cursor;

import talteza.android.library.base.BaseBean;

/** 
 * 异常上传的配置
 */
public class ExceptionUploadConfig extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String interfaceUrl;//调用上传的接口地址
	private String interfaceEntityParamName;//接口中实体的参数名
	private String interfaceSuccessFlag;//接口调用成功的返回标志
	/**
	 * Read as an int from loop_space; no unit is applied here, so callers decide how to interpret
	 * it.
	 */
	private int loopSpace;//上传未完成的异常数据的遍历操作数据库的时间间隔
	/**
	 * Kept as an int flag copied unchanged from is_print_log rather than converted to a boolean.
	 */
	private int isPrintLog;//是否打印日志
	private int isUsing;//1-启用 0-不启用
	private String clientType;
	private int userId;
	
	/**
	 * 根据数据库游标的结果初始化字段
	 * @param cursor 数据库游标
	 */
	public void initFieldByCursor(Cursor cursor){
		// The cursor must already sit on a row; each column is looked up by its snake_case name,
		// so renaming a table column requires changing the matching string here.
		this.id=cursor.getInt(cursor.getColumnIndex("id"));
		this. interfaceUrl=cursor.getString(cursor.getColumnIndex("interface_url"));
		this. interfaceEntityParamName=cursor.getString(cursor.getColumnIndex("interface_entity_param_name"));
		this. interfaceSuccessFlag=cursor.getString(cursor.getColumnIndex("interface_success_flag"));
		this.loopSpace=cursor.getInt(cursor.getColumnIndex("loop_space"));
		this.isPrintLog=cursor.getInt(cursor.getColumnIndex("is_print_log"));
		this.isUsing=cursor.getInt(cursor.getColumnIndex("is_using"));
		this.clientType=cursor.getString(cursor.getColumnIndex("client_type"));
		this.userId=cursor.getInt(cursor.getColumnIndex("user_id"));
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInterfaceUrl() {
		return interfaceUrl;
	}
	public void setInterfaceUrl(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}
	public String getInterfaceEntityParamName() {
		return interfaceEntityParamName;
	}
	public void setInterfaceEntityParamName(String interfaceEntityParamName) {
		this.interfaceEntityParamName = interfaceEntityParamName;
	}
	public String getInterfaceSuccessFlag() {
		return interfaceSuccessFlag;
	}
	public void setInterfaceSuccessFlag(String interfaceSuccessFlag) {
		this.interfaceSuccessFlag = interfaceSuccessFlag;
	}
	public int getLoopSpace() {
		return loopSpace;
	}
	public void setLoopSpace(int loopSpace) {
		this.loopSpace = loopSpace;
	}	
	public int getIsPrintLog() {
		return isPrintLog;
	}
	public void setIsPrintLog(int isPrintLog) {
		this.isPrintLog = isPrintLog;
	}
	public int getIsUsing() {
		return isUsing;
	}
	public void setIsUsing(int isUsing) {
		this.isUsing = isUsing;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	

}
