package talteza.android.library.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

import java.util.List;

/**
 * Every operation returns null or false until a subclass overrides it. Subclasses must call init()
 * before use.
 */
public abstract class SimpleDao<T> implements IDaoOperate<T> {

	protected Context mctx;

	protected String dbName;

	protected boolean isDebug;
	
	protected DbUtils dbu;

	/**
	 * 初始化参数
	 * @param ctx
	 *            Application的ctx
	 * @param dbName
	 *            数据库名称
	 */
	public void init(Context ctx, String dbName) {
		init(ctx, dbName, false);
	}

	/**
	 * 初始化参数
	 * @param ctx
	 *            Application的ctx
	 * @param dbName
	 *            数据库名称
	 * @param isDebug
	 *            是否开启数据库调试
	 */
	public void init(Context ctx, String dbName, boolean isDebug) {
		this.mctx = ctx;
		this.dbName = dbName;
		this.isDebug = isDebug;

		// A failure here is swallowed. dbu then stays null, or keeps the value from an earlier
		// init, and checkParameter reports a null dbu.
		try {
			dbu = DbUtils.create(ctx, dbName);
			dbu.configAllowTransaction(true);
			dbu.configDebug(isDebug);
		} catch (Exception e) {
		}
	}
	
    /**
     * Subclasses call this before touching dbu. It throws when init() never ran or DbUtils
     * creation failed.
     */
    protected void checkParameter() throws Exception{
    	if (mctx == null || dbu == null) {
			throw new Exception("获取dao对象后，请先调用init()初始化参数");
		}
	}
    
    /**
	 * 分页查询全部数据
	 * @param currentPage
	 * @param itemCount
	 * @return
	 * @throws Exception
	 */
	public List<T> queryAllData(int currentPage, int itemCount) throws Exception {
		// The default result is null, not an empty list.
		return null;
	}
	
	/**
	 * 查询所有数据
	 * @return
	 * @throws Exception
	 */
	public List<T> queryAll() throws Exception {
		return null;
	}
	
    /**
     * 插入数据
     * @param dataModel
     * @return
     * @throws Exception
     */
    public boolean insertData(final T dataModel) throws Exception {
    	return false;
    }

    /**
     * 插入数据
     * @param dataModel
     * @return
     * @throws Exception
     */
    public boolean insertData(final List<T> dataModel) throws Exception {
    	return false;
    }

    /**
     * 删除相关记录的数据
     * @param keyId
     * @return
     * @throws Exception
     */
    public boolean deleteData(final Object keyId) throws Exception {
    	return false;
    }
    
    /**
     * 删除所有数据
     * @return
     * @throws Exception
     */
    public boolean deleteAllData() throws Exception {
    	return false;
    }
    
    /**
     * 更新响应数据
     * @return
     * @throws Exception
     */
    public boolean updateData() throws Exception {
    	return false;
    }
}
