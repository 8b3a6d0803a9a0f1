package fr.beldelin.wear.watch.frameworkmobile.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone system's part for the phone start and tests: the permission dialog's answer, the surfaces of the
 * SurfaceViews (the watch-face preview), time passing on the main thread, and what the screen shows.
 */
public final class PhoneHost {
    private static ShadowActivity.PermissionsRequest sAnswered;

    private PhoneHost() {
    }

    /**
     * Starts the activity as Android does: one that finishes in onCreate is destroyed at once (no onStart/onResume).
     */
    public static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** The activity that {@code from} started last, launched. */
    public static <T extends Activity> T next(Activity from, Class<T> clazz) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !clazz.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(clazz.getSimpleName() + " not started: " + intent);
        }
        return launch(clazz, intent);
    }

    /** Answers the activity's last permission request (if not answered yet), as the system dialog would. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == sAnswered) {
            return;
        }
        sAnswered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Gives every SurfaceView of the activity its surface at its laid-out size. */
    public static void showSurfaces(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
    }

    /** Lets the main thread run (its clock moving on) until the condition holds, at most 30 s of its time. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    /** What the activity's window shows, with the surfaces' content composed in. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (SurfaceView view : surfaceViews(root, new ArrayList<>())) {
            if (view instanceof WatchFacePreviewView && view.isShown()) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                canvas.save();
                canvas.translate(location[0], location[1]);
                canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
                drawSurface((WatchFacePreviewView) view, canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    /** What the preview draws on its surface. */
    public static void drawSurface(WatchFacePreviewView view, Canvas canvas) {
        view.drawStuff(canvas);
    }

    private static List<SurfaceView> surfaceViews(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
