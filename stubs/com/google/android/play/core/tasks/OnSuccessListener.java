/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.tasks.OnSuccessListener.
 */
package com.google.android.play.core.tasks;

/**
 * Receives the result of a successful {@link Task}.
 */
public interface OnSuccessListener<ResultT> {

    void onSuccess(ResultT result);
}
