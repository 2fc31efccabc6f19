/*
 * Plain mutable holder of a contact's name, email and mobile number.
 */
package talteza.android.library.entity;

/**
 * 手机通讯录中的一个联系人（PhoneUtil.getLocalContactsList）
 */
public class ContactInfo {
	public String name;
	public String email;
	public String mobileNumber;
}
