/*
 * Singleton default handler for uncaught exceptions. init records the application context and the
 * previously installed handler, then installs itself. On a crash it remembers the throwable,
 * passes it to the optional IDoMore, and forwards it to the earlier handler. saveException2SDCard
 * can later write the remembered throwable and build details to a file.
 */
package talteza.android.library.function.uncaughtexception;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理：先交给IDoMore保存，再交回系统默认处理
 */
public class GlobalException implements Thread.UncaughtExceptionHandler {

	public interface GlobalExceptionInterfaces {
		/** 异常抛出后要执行的动作（如保存异常信息） */
		interface IDoMore {
			void saveException(Throwable ex);
		}
	}

	/**
	 * Eager singleton; the private constructor blocks other instances, so the self-check in init
	 * compares against this one object.
	 */
	private static final GlobalException instance = new GlobalException();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private GlobalExceptionInterfaces.IDoMore doMore;
	/** 最近一次捕获到的异常 */
	private Throwable lastException;

	private GlobalException() {
	}

	public static GlobalException getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The application context keeps this process-wide object from holding an Activity.
		this.context = context.getApplicationContext();
		// A second init (a new Application in the same process) must not chain this handler to itself.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void handleExceptionData(GlobalExceptionInterfaces.IDoMore doMore) {
		this.doMore = doMore;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Stored before anything else, so saveException2SDCard can still write it if doMore fails.
		lastException = ex;
		try {
			if (doMore != null) {
				doMore.saveException(ex);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// With no earlier handler, nothing more happens after saving; this method does not end the
		// process itself.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public String parseThrowable2String(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		// close flushes the PrintWriter into the StringWriter before the text is read.
		pw.close();
		return sw.toString();
	}

	/**
	 * 把最近一次捕获的异常连同设备信息写入 dirPath/fileName
	 */
	public void saveException2SDCard(String fileName, String dirPath) {
		// Nothing is written until a crash has been caught.
		if (lastException == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// context is null if init never ran, and the package line then has no value.
		sb.append("package=").append(context == null ? "" : context.getPackageName()).append('\n')
				.append("model=").append(Build.MODEL).append('\n')
				.append("fingerprint=").append(Build.FINGERPRINT).append('\n')
				.append("android=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n")
				.append("time=").append(System.currentTimeMillis()).append("\n\n")
				.append(parseThrowable2String(lastException));
		FileOutputStream fos = null;
		try {
			File dir = new File(dirPath);
			// The mkdirs result is ignored; if the directory still does not exist, opening the
			// stream throws and the error is only printed.
			dir.mkdirs();
			fos = new FileOutputStream(new File(dir, fileName));
			// UTF-8 keeps non-ASCII messages intact regardless of the platform's default charset.
			fos.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when the write failed, and errors from close are
			// swallowed.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
