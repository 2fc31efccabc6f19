/*
 * Plain data holder for one system calendar row: queryCalendarAccount fills only id, name and
 * accountName, while createCalendarAccount reads the other fields to build its insert values.
 */
package talteza.android.library.function.sys.calendar;

public class CalendarAccount {

	public String id;

	public String name;

	/** 拥有者帐户 */
	public String ownerAccount;

	/** 账户名 */
	public String accountName;

	/** 账户类型 */
	public String accountType;

	/** 日历显示名称 */
	public String calendarDisplayName;

	/** 日历颜色 */
	public int calendarColor;

	@Override
	public String toString() {
		return "CalendarAccount [id=" + id + ", name=" + name + ", accountName=" + accountName + ", accountType=" + accountType + ", calendarDisplayName=" + calendarDisplayName + ", calendarColor=" + calendarColor
				+ ", ownerAccount=" + ownerAccount + "]";
	}
}
