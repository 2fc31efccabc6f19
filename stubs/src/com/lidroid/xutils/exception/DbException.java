/* Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException): the checked exception of DbUtils. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
