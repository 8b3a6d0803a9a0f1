/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.install.model.AppUpdateType.
 */
package com.google.android.play.core.install.model;

/**
 * Kinds of in-app update flows.
 */
public @interface AppUpdateType {
    int IMMEDIATE = 1;
}
