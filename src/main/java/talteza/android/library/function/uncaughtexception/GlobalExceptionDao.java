/*
 * Stores crash records in the SQLite file "globalExc.db" through the dbu helper inherited from
 * SimpleDao. Each operation calls checkParameter first. It then turns a DbException into a false
 * result, or into a null list for queries, instead of passing it on.
 */
package talteza.android.library.function.uncaughtexception;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import talteza.android.library.dao.SimpleDao;

public class GlobalExceptionDao extends SimpleDao<TbExceptionInfo> {
    /**
     * Must run before any other method here; the debug flag goes straight to SimpleDao.
     */
    public void init(Context mContext, boolean debug) {
        super.init(mContext, "globalExc.db", debug);
    }

    @Override
    public boolean insertData(TbExceptionInfo record) throws Exception {
        checkParameter();
        try {
            dbu.save(record);
        } catch (DbException e) {
            return false;
        }
        return true;
    }

    @Override
    public List<TbExceptionInfo> queryAll() throws Exception {
        checkParameter();
        List<TbExceptionInfo> tbList = null;
        try {
            // The list stays null when the read throws a DbException, so callers must handle null.
            tbList = dbu.findAll(Selector.from(TbExceptionInfo.class));
        } catch (DbException e) {

        }
        return tbList;
    }

    @Override
    public boolean deleteData(Object keyId) throws Exception {
        checkParameter();
        try {
            // Deletes by the id column, matching the key that the upload service passes in.
            dbu.delete(TbExceptionInfo.class, WhereBuilder.b("id", "=", keyId));
        } catch (DbException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteAllData() throws Exception {
        checkParameter();
        try {
            dbu.deleteAll(TbExceptionInfo.class);
        } catch (DbException e) {
            return false;
        }
        return true;
    }
}
