/*
 * Supplies the welcome screen's slides: getSlides returns six slide constants from
 * AbstractWelcomeActivity, ending with the done slide.
 */
package fr.beldelin.wear.watch.elook;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.AbstractWelcomeActivity;

/**
 * The landing activity for the companion configuration app.
 */
public class WelcomeActivity extends AbstractWelcomeActivity {

    @Override
    protected int[] getSlides() {
        return new int[]{WELCOME_SLIDE_LOGO, WELCOME_SLIDE_WEAR2, WELCOME_SLIDE_WEAR1, WELCOME_SLIDE_WEATHER,
                WELCOME_SLIDE_PREMIUM, WELCOME_SLIDE_DONE};
    }

}
