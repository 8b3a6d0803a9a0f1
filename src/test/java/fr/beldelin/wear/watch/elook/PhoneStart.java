package fr.beldelin.wear.watch.elook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.google.android.gms.wearable.WearableNetwork;

import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone's start (README): MobileApplication and the launcher activity as Android starts them, with a paired
 * watch and the local server stand-in. The first launch lands on the welcome intro; its last button opens the main
 * screen. Both screens are written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class, qualifiers = "w360dp-h720dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws IOException {
        WearableNetwork.reset();
        StubServer.start();
        WearableNetwork.addPeer("watch", "Watch", true, "elook_wear_app");

        // The launcher starts the main screen: on a first launch it hands over to the welcome intro.
        Activity launcher = PhoneHost.launch(WatchFaceCompanionConfigActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity welcome = PhoneHost.next(launcher, WelcomeActivity.class);
        write(welcome, "phone_welcome.png");

        // The intro's button up to the last slide (the system answers the location request: allow)
        View button = welcome.findViewById(R.id.btn_next);
        for (int i = 0; i < 10 && !welcome.isFinishing(); i++) {
            button.performClick();
            PhoneHost.answerPermissions(welcome, true);
        }
        Activity main = PhoneHost.next(welcome, WatchFaceCompanionConfigActivity.class);
        PhoneHost.showSurfaces(main);
        PhoneHost.idleUntil(() -> main.findViewById(R.id.cardsContainer).getVisibility() == View.VISIBLE);
        write(main, "phone_main.png");

        // Further down: the faces catalogue's cards, once their pictures came from the server.
        PhoneHost.idleUntil(() -> pictures(main.findViewById(R.id.imageLastFace), main.findViewById(R.id.imageStore),
                main.findViewById(R.id.facesGridView), main.findViewById(R.id.facesGridFriendsView)));
        main.findViewById(R.id.mainScrollView).scrollTo(0, main.findViewById(R.id.cardlastface).getTop());
        write(main, "phone_faces.png");
        StubServer.stop();
    }

    /** Whether Glide has put its picture in each of these ImageViews and in the grids' ones. */
    private static boolean pictures(View... views) {
        for (View view : views) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (!pictures(((ViewGroup) view).getChildAt(i))) {
                        return false;
                    }
                }
            } else {
                Request request = new DrawableImageViewTarget((ImageView) view).getRequest();
                if (request == null || !request.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void write(Activity activity, String name) throws IOException {
        Bitmap bitmap = PhoneHost.screenshot(activity);
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Phone: " + file);
    }
}
