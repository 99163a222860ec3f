/*
 * Generic single-method callback receiving a request code with a typed result.
 */
package app.common;

/**
 * 结果回调接口
 */

public interface Callback<T> {
    void onResult(int requestCode, T result);
}
