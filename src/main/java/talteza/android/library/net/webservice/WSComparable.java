/*
 * Comparable result entity whose sort key is prepared by initComparableField before compareTo
 * runs.
 */
package talteza.android.library.net.webservice;

/**
 * 解析结果列表后用于排序的实体：先initComparableField计算排序字段，再比较
 */
public interface WSComparable<T> extends Comparable<T> {
	@Override
	int compareTo(T another);

	Object initComparableField(Object obj);
}
