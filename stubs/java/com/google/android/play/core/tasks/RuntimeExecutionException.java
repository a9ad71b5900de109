// Stand-in for Play Core's RuntimeExecutionException (com.google.android.play.core.tasks).
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
    private final int mErrorCode;

    public RuntimeExecutionException(int errorCode) {
        super("error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() { return mErrorCode; }
}
