package fr.beldelin.wear.watch.elook;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.AbstractWelcomeActivity;

/**
 * The landing activity for the companion configuration app.
 */
public class WelcomeActivity extends AbstractWelcomeActivity {

    @Override
    protected int[] getSlides() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }

}
