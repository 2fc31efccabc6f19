package talteza.android.library.dao;

import java.util.List;

/**
 * 数据库访问操作接口
 * 
 * @param <T>
 */
public interface IDaoOperate<T> {

	/**
	 * 分页查询全部数据
	 * @param currentPage
	 * @param itemCount
	 * @return
	 * @throws Exception
	 */
	List<T> queryAllData(int currentPage, int itemCount) throws Exception;
	
	/**
	 * 查询所有数据
	 * @return
	 * @throws Exception
	 */
	List<T> queryAll() throws Exception;
	
    /**
     * 插入数据
     * @param dataModel
     * @return
     * @throws Exception
     */
    boolean insertData(final T dataModel) throws Exception;

    /**
     * 插入数据
     * @param dataModel
     * @return
     * @throws Exception
     */
    boolean insertData(final List<T> dataModel) throws Exception;

    /**
     * 删除相关记录的数据
     * @param keyId
     * @return
     * @throws Exception
     */
    boolean deleteData(final Object keyId) throws Exception;
    
    /**
     * 删除所有数据
     * @return
     * @throws Exception
     */
    boolean deleteAllData() throws Exception;
    
    /**
     * 更新响应数据
     * @return
     * @throws Exception
     */
    boolean updateData() throws Exception;
	
}
