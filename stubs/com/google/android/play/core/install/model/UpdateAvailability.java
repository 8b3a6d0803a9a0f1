/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.install.model.UpdateAvailability.
 */
package com.google.android.play.core.install.model;

/**
 * Whether the store has an update for the app.
 */
public @interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
    int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
