/*
 * Mutable record of one event to write: insertEvent sends title, description, start and end as
 * millisecond values, sets HAS_ALARM only when hasAlarm is true, and adds remindBeforeStart as
 * reminder minutes when it is nonzero.
 */
package talteza.android.library.function.sys.calendar;

/**
 * 描述日历系统中的一条事件实体类
 */
public class CalendarEvent {

	/** 所在的日历id */
	public String calendarId;

	/** 日历标题 */
	public String title;

	/** 日历描述 */
	public String description;

	/** 提醒 */
	public boolean hasAlarm;

	/** 开始时间 */
	public long start;

	/** 结束时间 */
	public long end;

	/** 事件开始前多少分钟提醒 */
	public int remindBeforeStart;

	@Override
	public String toString() {
		return "CalendarEvent [calendarId=" + calendarId + ", title=" + title + ", description=" + description + ", start=" + start + ", end=" + end + ", remindBeforeStart=" + remindBeforeStart + ", hasAlarm="
				+ hasAlarm + "]";
	}
}
