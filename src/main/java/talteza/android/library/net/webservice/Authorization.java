/*
 * Serializable holder for the HTTP Basic credentials of the web service config; its fields are
 * public and mutable.
 */
package talteza.android.library.net.webservice;

import java.io.Serializable;

/**
 * Http Basic认证的用户名和密码
 */
public class Authorization implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userName;
	public String password;

	public Authorization(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
}
