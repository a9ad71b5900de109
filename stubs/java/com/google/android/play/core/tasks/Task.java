// Stand-in for Play Core's Task (com.google.android.play.core.tasks): complete when made; a listener
// runs at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() { return mException == null; }
    /**
     * Never throws here; Play Core's throws when failed.
     */
    public T getResult() { return mResult; }
    public Exception getException() { return mException; }
}
