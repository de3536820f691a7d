/*
 * Callback that background tasks use to return their result to the caller.
 */
package com.draravex.oneact.common;

public interface AsyncTaskCompleteListener<T> {
	public void onTaskComplete(T result);
}
