/*
 * Reads and updates the exception-upload configuration table through a database handle from
 * BaseDao's getConfigDBHandler. getConfig returns the first row with is_using=1, or null when
 * there is none, the handle is null or the query throws. The three update methods each target the
 * row with id 1 and, after a successful write, call notifyChange on a fixed content URI so
 * registered observers hear of it. Every method opens its own handle and closes it in finally, so
 * calls never share an open database.
 */
package talteza.android.library.function.uncaughtexception;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import talteza.android.library.dao.BaseDao;
import talteza.android.library.function.uncaughtexception.config.ExceptionUploadConfig;

public class ExceptionUploadConfigDao extends BaseDao {
    // 配置变更后用于通知的URI
    private final Uri CONFIG_DB_CONTENT_URI = Uri.parse("content://com.anhry.android.config.provider");
    
    public ExceptionUploadConfig getConfig(){
        ExceptionUploadConfig config = null;
        final SQLiteDatabase db = getConfigDBHandler();
        if(db!=null){
            Cursor cursor = null;
            try{
                String sql = "select * from f_exception_upload_config t where 1=1 and t.is_using=1";
                cursor = db.rawQuery(sql, null);
                // If several rows have is_using=1, only the first one the cursor returns is used.
                if(cursor!=null && cursor.moveToFirst()){
                    config = new ExceptionUploadConfig();
                    config.initFieldByCursor(cursor);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // The handle and the cursor are both released here even when the query throws.
                if(db!=null){
                    db.close();
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return config;
    }
    
    public void setServiceStop(){
        final SQLiteDatabase db = getConfigDBHandler();
        if(db!=null){
            try{
                String sql = "UPDATE f_exception_upload_config SET is_using=0 where id=1";
                db.execSQL(sql);
                // notifyChange sits after execSQL inside the try, so a failed update sends no
                // notification.
                mContext.getContentResolver().notifyChange(CONFIG_DB_CONTENT_URI,null);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(db!=null){
                    db.close();
                }
            }
        }
    }
    
    /**
     * Mirror of setServiceStop: only the value written to is_using differs, 1 instead of 0.
     */
    public void setServiceOpen(){
        final SQLiteDatabase db = getConfigDBHandler();
        if(db!=null){
            try{
                String sql = "UPDATE f_exception_upload_config SET is_using=1 where id=1";
                db.execSQL(sql);
                mContext.getContentResolver().notifyChange(CONFIG_DB_CONTENT_URI,null);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(db!=null){
                    db.close();
                }
            }
        }
    }
    
    /**
     * The values go in as bound arguments rather than being concatenated into the SQL, and loginId
     * is stored in user_id.
     */
    public void setClientInfo(String clientType,int loginId){
        final SQLiteDatabase db = getConfigDBHandler();
        if(db!=null){
            try{
                String sql = "UPDATE f_exception_upload_config SET client_type=?,user_id=? where id=1";
                db.execSQL(sql, new Object[]{clientType, loginId});
                mContext.getContentResolver().notifyChange(CONFIG_DB_CONTENT_URI,null);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(db!=null){
                    db.close();
                }
            }
        }
    }
}
