/*
 * One list entry: a displayed text, a value, a checked state and an extra flag (such as a red
 * dot).
 */
package talteza.android.library.dialog;

/**
 * 数据选项实体，用于显示列表信息
 */
public class ChoiceItemInfo {

	/**
	 * isChecked and flag start as false here.
	 */
	public ChoiceItemInfo(String text, String value){
		this.text = text;
		this.value = value;
	}
	
	public ChoiceItemInfo(String text, String value, boolean isChecked){
		this.text = text;
		this.value = value;
		this.isChecked = isChecked;
	}
	/**
	 * 选项显示标题
	 */
	public String text;

	/**
	 * 目标值
	 */
	public String value;
	
	/**
	 * 项目是否被选中
	 */
	public boolean isChecked;
	
	/**
	 * 附加标记，如是否显示红点
	 */
	public boolean flag;
}
