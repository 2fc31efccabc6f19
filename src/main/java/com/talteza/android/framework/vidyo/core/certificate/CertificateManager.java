/*
 * Copies a bundled CA certificate file into an app-private directory, then passes the copied
 * file's path to VidyoHelper.createInitializeParamObject. The overloads without a context take the
 * context and helper from BaseVidyoApplication.getInstance(), and every overload ends in the
 * four-argument method, with fromAsset false unless it is called directly. If the target file
 * already exists, the copy is skipped, but the helper is still initialized with that path and the
 * optional CopyCallback is notified. Failures are logged and returned as false rather than thrown.
 */
package com.talteza.android.framework.vidyo.core.certificate;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.talteza.android.framework.vidyo.core.BaseVidyoApplication;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.video.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import talteza.android.library.utils.LogUtil;

public class CertificateManager {
    
    /**
     * 复制CA证书文件
     * 
     * @return 成功，true;失败，false
     */
    public static boolean writeCaCertificates() {
        // Needs the application singleton to exist already; unlike the callback overload, it
        // passes no callback and logs no result.
        return writeCaCertificates(BaseVidyoApplication.getInstance(),
                BaseVidyoApplication.getInstance().vidyoHelper, null);
    }
    
    /**
     * 复制CA证书文件
     * 
     * @param copyCallback 证书已存在时的回调
     * @return 成功，true;失败，false
     */
    public static boolean writeCaCertificates(CopyCallback copyCallback) {
        boolean flag = writeCaCertificates(BaseVidyoApplication.getInstance(),
                BaseVidyoApplication.getInstance().vidyoHelper, copyCallback);
        
        LogUtil.d("复制Vidyo证书[" + (flag ? "成功" : "失败") + "]");
        return flag;
    }
    
    /**
     * 复制CA证书文件
     * 
     * @param context
     * @param helper
     */
    public static boolean writeCaCertificates(Context context, VidyoHelper helper,
            CopyCallback copyCallback) {
        // Always reads the raw resource R.raw.ca_certificates, never the asset.
        return writeCaCertificates(context, helper, copyCallback, false);
    }
    
    /**
     * 复制CA证书文件
     * 
     * @param context
     * @param helper
     * @param fromAsset 证书是否从assets中复制
     * @return 成功，true;失败，false
     */
    public static boolean writeCaCertificates(Context context, VidyoHelper helper,
            CopyCallback copyCallback, boolean fromAsset) {
        try {
            
            // The source stream is opened before the target is checked, so both branches close it:
            // at once when the file exists, otherwise in the finally block after copying.
            InputStream is = null;
            if (fromAsset) {
                AssetManager assetsManager = context.getResources().getAssets();
                is = assetsManager.open("ca_certificates.crt");
            }
            else {
                is = context.getResources().openRawResource(R.raw.ca_certificates);
            }
            
            
            File dir = null;
            // If getFilesDir yields null, the path is null and new File(null) throws a
            // NullPointerException, which this catch turns into the fallback directory "marina".
            try {
                String path = getAndroidInternalMemDir(context);
                dir = new File(path);
            }
            catch (Exception e) {
                dir = context.getDir("marina", Context.MODE_PRIVATE);
            }
            // Only the existence of this file decides whether to copy; its contents and size are
            // not compared with the source.
            File caCAFile = new File(dir, "ca-certificates.crt");
            
            if (caCAFile.exists()) {
                is.close();
                LogUtil.d("证书已经存在不需要再复制," + "证书从Assets中复制" + fromAsset);
                // 证书存在则直接使用复制过的
                helper.createInitializeParamObject(context, caCAFile.getPath());
                if (copyCallback != null) {
                    copyCallback.fileExists();
                }
                // getPath returns the path the File was built from, so this is true whenever that
                // path is non-empty.
                return caCAFile.getPath() != null && !TextUtils.isEmpty(caCAFile.getPath()) ? true
                        : false;
            }
            
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(caCAFile);
                // Writes only the i bytes actually read, so a 2500-byte source goes out as 1024,
                // 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = is.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
            }
            catch (IOException e) {
                // A partly written file is closed and deleted so a later call does not see it as
                // existing and skip the copy; fos is set to null so the finally block does not
                // close it again.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                caCAFile.delete();
                // The rethrown error reaches the outer catch, so the method returns false.
                throw e;
            }
            finally {
                // The nested finally closes the output even if closing the input throws.
                try {
                    is.close();
                }
                finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            
            String caCAPath = caCAFile.getPath();
            // Runs only after the whole copy has succeeded.
            helper.createInitializeParamObject(context, caCAPath);
            
            LogUtil.d("证书复制完成：" + caCAPath);
            return caCAPath != null && !TextUtils.isEmpty(caCAPath) ? true : false;
        }
        catch (Exception e) {
            // Any exception, including a missing resource or a failure in the helper, ends here
            // and gives false.
            LogUtil.d("证书复制失败");
        }
        return false;
    }
    
    /**
     * 获取安卓系统内存根路径
     * 
     * @param context
     * 
     * @return 安卓系统内存根路径
     * @throws IOException
     */
    public static String getAndroidInternalMemDir(Context context) throws IOException {
        // Returns the files directory with a trailing "/", or null when getFilesDir returns null.
        String absolutePath = null;
        File file = context.getFilesDir();
        if (file != null) {
            absolutePath = file.toString();
            absolutePath += "/";
            
            LogUtil.d("AndroidInternalMemDir->" + absolutePath);
        } else {
            
            LogUtil.d("AndroidInternalMemDir为空");
        }
        return absolutePath;
    }
    
    /**
     * Called only when the target file already exists and no copy was made.
     */
    public static interface CopyCallback {
        public void fileExists();
    }
}
