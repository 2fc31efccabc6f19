/*
 * Base for serializable, cloneable entity beans that carry paging parameters (page number, page
 * size and a compress flag), spare extension fields and a UI selection flag. Subclasses get two
 * ways to copy: clone() for a shallow field-by-field copy and deepClone() for a full copy made by
 * serializing and then deserializing the object. Both return null on failure.
 */
package talteza.android.library.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 单个个体（如单个文章）的实体封装类的基类，所有实体封装类都应该继承自本类
 */
public abstract class BaseBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at -1, while the other extension fields take the Java defaults of 0 and null.
	 */
	public int extNum = -1;
	
	public long extLong;

	public String extText;
	
	private int pageNum = 1; //分页请求页码
	
	private int pageSize = -1; //分页请求数量
	
	private String isCompress;
	
	/**
	 * 代表UI界面上的某个部分是否被选中<br/>
	 * 不必对应业务逻辑上的实际数据字段
	 */
	public boolean isChecked = false;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getIsCompress() {
		return isCompress;
	}

	public void setIsCompress(String isCompress) {
		this.isCompress = isCompress;
	}
	
	/**
	 * 浅拷贝
	 * @return 拷贝出的对象，失败时为null
	 * @note	1.继承自Object的clone()方法为浅拷贝；
	 * 			2.所有引用类型的字段都指向同一个引用;
	 * 			3.所有基本类型的字段都是不同值
	 */
	@Override
	public BaseBean clone() {
		BaseBean bean = null;
		try {
			// Any Throwable is swallowed here, not only CloneNotSupportedException, and bean stays
			// null.
			bean = (BaseBean)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return bean;
	}
	
	/**
	 * 深拷贝
	 * @return 拷贝出的对象，失败时为null
	 * @note	1.通过对象的序列化方式进行，当字段被定义为transient，那么该字段不被克隆（不被序列化）;
	 * 			2.所有引用类型字段都不指向同一个引用;
	 * 			3.不支持序列化的字段类型应改为transient;
	 * 			4.如果是非static 的内部类，要小心它持有的外部引用，该外部引用同样会被序列化
	 */
	public BaseBean deepClone() {
		BaseBean bean = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The object makes a round trip through an in-memory byte buffer. A field that cannot
			// be serialized raises an IOException here, which is printed, and null is returned.
			oos.writeObject(this);
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			bean = (BaseBean) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return bean;
	}
}
