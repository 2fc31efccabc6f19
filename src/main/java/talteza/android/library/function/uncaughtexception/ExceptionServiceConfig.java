/*
 * Serializable settings for the exception-collection service: the target PostParam, the name of
 * the request parameter carrying the exception entity, the response flag meaning success, a debug
 * switch, a loop interval and an on/off switch. It is built either from an ExceptionUploadConfig
 * row or from explicit values, then read and adjusted through getters and setters.
 */
package talteza.android.library.function.uncaughtexception;

import java.io.Serializable;

import talteza.android.library.function.uncaughtexception.config.ExceptionUploadConfig;
import talteza.android.library.net.http.param.impl.PostParam;

/**
 * 异常收集服务的配置信息
 */
public class ExceptionServiceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts true, so a config made by the three-argument constructor logs unless setDebug(false)
     * is called.
     */
    private boolean debug = true;

    /**
     * Defaults to 30 * 1000 = 30000; the first constructor replaces it with getLoopSpace().
     */
    private int timeSpace = 30 * 1000;

    private PostParam mPostParam;

    private String mExceptionEntityInterfaceParamName;

    private String mSuccessInterfaceFlag;
    
    /**
     * Left false by the three-argument constructor, so that config stays off until setOpen(true).
     */
    private boolean isOpen;
    
    /**
     * Integer flags map to booleans by equality with 1: getIsPrintLog() of 1 gives debug true,
     * while 0 or 2 give false; getIsUsing() maps the same way.
     */
    public ExceptionServiceConfig(ExceptionUploadConfig exceptionUploadConfig) {
        // The interface URL becomes the second PostParam argument, with an empty string as the
        // first.
        this.mPostParam = new PostParam("", exceptionUploadConfig.getInterfaceUrl());
        this.mExceptionEntityInterfaceParamName = exceptionUploadConfig.getInterfaceEntityParamName();
        this.mSuccessInterfaceFlag = exceptionUploadConfig.getInterfaceSuccessFlag();
        this.debug = exceptionUploadConfig.getIsPrintLog()==1;
        this.timeSpace = exceptionUploadConfig.getLoopSpace();
        this.isOpen = exceptionUploadConfig.getIsUsing()==1;
    }

    /**
     * Only these three fields are set; debug, timeSpace and isOpen keep their field defaults.
     */
    public ExceptionServiceConfig(PostParam postParam, String exceptionEntityInterfaceParamName, String successInterfaceFlag) {
        this.mPostParam = postParam;
        this.mExceptionEntityInterfaceParamName = exceptionEntityInterfaceParamName;
        this.mSuccessInterfaceFlag = successInterfaceFlag;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public PostParam getPostParam() {
        return this.mPostParam;
    }

    public void setPostParam(PostParam pp) {
        this.mPostParam = pp;
    }

    public int getTimeSpace() {
        return timeSpace;
    }

    public void setTimeSpace(int timeSpace) {
        this.timeSpace = timeSpace;
    }

    public String getExceptionEntityInterfaceParamName() {
        return mExceptionEntityInterfaceParamName;
    }

    public void setExceptionEntityInterfaceParamName(String exceptionEntityInterface) {
        this.mExceptionEntityInterfaceParamName = exceptionEntityInterface;
    }

    public String getSuccessInterfaceFlag() {
        return mSuccessInterfaceFlag;
    }

    public void setSuccessInterfaceFlag(String successInterface) {
        this.mSuccessInterfaceFlag = successInterface;
    }

    /**
     * isOpen is not part of this text.
     */
    @Override
    public String toString() {
        return "ExceptionServiceConfig [debug=" + debug + ", mPostParam=" + mPostParam + ", timeSpace=" + timeSpace + ", mExceptionEntityInterfaceParamName=" + mExceptionEntityInterfaceParamName
                + ", mSuccessInterfaceFlag=" + mSuccessInterfaceFlag + "]";
    }
}
