/*
 * Stand-in for Play Core 1.x (com.google.android.play:core), com.google.android.play.core.tasks.Task.
 */
package com.google.android.play.core.tasks;

/**
 * The result of an asynchronous Play Core call.
 */
public abstract class Task<ResultT> {

    /** Calls the listener on the main thread once the task succeeded. */
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
