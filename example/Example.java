import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The host app's part, with Robolectric as the host: mvn -q test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Cross-promotion: a campaign of two apps, the first already shown up to its limit.
        server.serve("/image.png", "image/png", "image bytes");
        server.serve("/campaign", "text/xml", "<campaign>"
                + "<app><id>1</id><image>" + server.url("/image.png") + "</image><package>com.example.seen</package><repeat>0</repeat></app>"
                + "<app><id>2</id><image>" + server.url("/image.png") + "</image><package>com.example.game</package><repeat>3</repeat></app>"
                + "</campaign>");
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, server.url("/campaign?app="));
        Promotion promotion = Promotion.load(activity, new PrintingListener());
        waitFor(promotion::isLoaded);
        promotion.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PromotionActivity.class, intent).setup();
        System.out.println("promotion: PromotionActivity shows " + intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));

        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static class PrintingListener implements Promotion.Listener {
        @Override
        public void onPromotionLoaded(Promotion promotion) {
            System.out.println("promotion: loaded, app " + promotion.getApp().getPackageName());
        }

        @Override
        public void onPromotionVideoLoaded(Promotion promotion) {
            System.out.println("promotion: video loaded");
        }

        @Override
        public void onPromotionShow(Promotion promotion) {
            System.out.println("promotion: show");
        }

        @Override
        public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
            System.out.println("promotion: failed to load, code " + errorCode);
        }

        @Override
        public void onPromotionEnded() {
            System.out.println("promotion: ended");
        }

        @Override
        public void onPromotionVideoStarted() {
            System.out.println("promotion: video started");
        }

        @Override
        public void onPromotionVideoEnded() {
            System.out.println("promotion: video ended");
        }
    }
}
