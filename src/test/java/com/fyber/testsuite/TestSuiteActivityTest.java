/*
 * Drives TestSuiteActivity, which lists the configured networks with their integration status and
 * opens a per-network detail list whose instance rows load and show ads. open serves a chosen
 * config file, starts MediationManager and waits for the config and the marketplace adapter. Only
 * then does it launch the activity and wait for the network list. The row helpers render adapter
 * views and collect their visible, non-button texts, while instanceRow lays the list out so its
 * child rows can be clicked. tearDown destroys the activity and resets AdapterStatusRepository,
 * AdController and the backend; one test checks MessageDispatcher on its own.
 */
package com.fyber.testsuite;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static com.fyber.fairbid.mediation.MediationStartTest.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.fyber.adapters.status.AdapterStatusRepository;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.mediation.config.EndpointRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.testsuite.networkstatus.NetworkStatusFragment;
import com.fyber.testsuite.networkstatus.NetworksListFragment;
import com.fyber.ui.splash.viewmodel.AdController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteActivityTest {
    private StandInServer server;
    private ActivityController<TestSuiteActivity> controller;

    @After
    public void tearDown() {
        // The dispatcher test never calls open, so controller and server are both null there.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Both are static and would carry state into the next test.
        AdapterStatusRepository.instance = null;
        AdController.instances.clear();
        if (server != null) {
            stopBackend(server);
        }
    }

    @Test
    public void listShowsAReadyNetworkAndItsDetailLoadsAndShowsInstances() throws Exception {
        TestSuiteActivity activity = open("stubs/standin/sample-config.json");
        // AdColony's activity is declared, AdMob's is not
        assertEquals(List.of("AdColony", "Permissions missing from the manifest"), row(listView(activity), "AdColony"));
        assertEquals(List.of("AdMob", "Activities missing from the manifest\nPermissions missing from the manifest"),
                row(listView(activity), "AdMob"));
        assertEquals("Mediation has problems", text(activity, R.id.status_display));

        // Clicking the AdColony row swaps in a NetworkStatusFragment, after which listView
        // resolves to its status info list.
        listView(activity).performItemClick(null, rowIndex(listView(activity), "AdColony"), 0);
        waitFor(() -> fragment(activity) instanceof NetworkStatusFragment && rowCount(activity) > 0);
        assertEquals("AdColony", text(activity, R.id.network_name));
        List<String> rows = new ArrayList<>();
        // Each row becomes its visible texts joined by " / "; containsAll ignores extra rows and
        // their order.
        for (int i = 0; i < rowCount(activity); i++) {
            rows.add(String.join(" / ", rowLines(listView(activity), i)));
        }
        assertTrue(rows.toString(), rows.containsAll(List.of("Integration status", "Configured on the dashboard / The mediation config lists this network",
                "Credentials found / App ID: app0001", "SDK integrated / 4.8.0-standin", "All activities present",
                "Permissions missing", "Network instances (Zone ID)", "vz0001 (INTERSTITIAL)")));

        View row = instanceRow(activity, "vz0001 (INTERSTITIAL)");
        // The primary button starts loading the instance.
        row.findViewById(R.id.primary_button).performClick();
        // the spinner shows while the instance loads, the buttons once it is done
        assertEquals(View.VISIBLE, row.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.content).getVisibility());
        // The row is looked up again for each check rather than reusing row, so the assertion
        // reads whatever view the list now draws for it.
        waitFor(() -> instanceRow(activity, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).isEnabled());
        assertEquals(View.INVISIBLE, instanceRow(activity, "vz0001 (INTERSTITIAL)").findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, instanceRow(activity, "vz0001 (INTERSTITIAL)").findViewById(R.id.content).getVisibility());
        // The secondary button shows the loaded ad; once shown it is disabled again.
        instanceRow(activity, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).performClick();
        waitFor(() -> !instanceRow(activity, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).isEnabled());

        View banner = instanceRow(activity, "vz0004 (BANNER)");
        banner.findViewById(R.id.primary_button).performClick();
        // For the banner instance the load puts one view in banner_placeholder, and the secondary
        // button removes it at once, with no wait.
        waitFor(() -> ((android.view.ViewGroup) instanceRow(activity, "vz0004 (BANNER)").findViewById(R.id.banner_placeholder)).getChildCount() == 1);
        instanceRow(activity, "vz0004 (BANNER)").findViewById(R.id.secondary_button).performClick();
        assertEquals(0, ((android.view.ViewGroup) instanceRow(activity, "vz0004 (BANNER)").findViewById(R.id.banner_placeholder)).getChildCount());

        // With the next AdColony load forced to no fill, loading vz0002 ends in a toast naming the
        // instance and the error.
        AdColony.setNextLoadNoFill(true);
        instanceRow(activity, "vz0002 (REWARDED)").findViewById(R.id.primary_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("vz0002: NO_FILL", ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void networkWithoutCredentialsIsNotReady() throws Exception {
        // The network entry has no app_id, so the list reports missing credentials beside the
        // manifest permissions.
        TestSuiteActivity activity = open(writeConfig("{\"networks\": [{\"name\": \"adcolony\"}], \"placements\": [{\"id\": 1, "
                + "\"ad_type\": \"interstitial\", \"ad_units\": [{\"waterfall\": [{\"network\": \"adcolony\", "
                + "\"placement_id\": \"vz1\"}]}]}]}"));
        assertEquals(List.of("AdColony", "Credentials missing\nPermissions missing from the manifest"),
                row(listView(activity), "AdColony"));
    }

    @Test
    public void instanceNoLongerProgrammaticAfterARefreshLoadsFromItsNetwork() throws Exception {
        // vz1 starts as a programmatic instance; the refresh below removes that flag.
        String config = "{\"networks\": [{\"name\": \"adcolony\", \"app_id\": \"app0001\"}], \"placements\": [{\"id\": 1, "
                + "\"ad_type\": \"interstitial\", \"ad_units\": [{\"waterfall\": [{\"network\": \"adcolony\", "
                + "\"placement_id\": \"vz1\", \"programmatic\": true}]}]}]}";
        TestSuiteActivity activity = open(writeConfig(config));
        listView(activity).performItemClick(null, rowIndex(listView(activity), "AdColony"), 0);
        waitFor(() -> fragment(activity) instanceof NetworkStatusFragment && rowCount(activity) > 0);

        // the dashboard takes vz1 out of the bidding; the config is fetched again, as after a show
        server.serveFile("/config/1234", writeConfig(config.replace(", \"programmatic\": true", "")));
        MediateEndpointRequester requester = MediationManager.getInstance().mediateEndpointRequester;
        CountDownLatch refreshed = new CountDownLatch(1);
        // The latch counts down when the requester reports a refresh; run executes the fetch on
        // the test thread, and the wait is capped at 10 seconds.
        requester.addRefreshListener(refreshed::countDown);
        new EndpointRequest(requester).run();
        assertTrue(refreshed.await(10, TimeUnit.SECONDS));
        // Runs any work the refresh posted to the main thread before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        instanceRow(activity, "vz1 (INTERSTITIAL)").findViewById(R.id.primary_button).performClick();
        waitFor(() -> instanceRow(activity, "vz1 (INTERSTITIAL)").findViewById(R.id.secondary_button).isEnabled());
    }

    @Test
    public void dispatcherCallbackThatRemovesItselfLeavesTheNextOneItsMessage() {
        List<Integer> heard = new ArrayList<>();
        // once removes itself while message 100 is being handled and returns false, so the message
        // still goes on to the next callback.
        Handler.Callback once = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MessageDispatcher.removeCallback(msg.what, this);
                return false;
            }
        };
        Handler.Callback next = msg -> heard.add(msg.what);
        MessageDispatcher.addCallback(100, once);
        MessageDispatcher.addCallback(100, next);
        // heard holding exactly 100 shows next ran once despite the removal during dispatch; next
        // is removed afterwards to leave the static dispatcher as it was.
        MessageDispatcher.mainHandler.sendEmptyMessage(100);
        shadowOf(Looper.getMainLooper()).idle();
        MessageDispatcher.removeCallback(100, next);
        assertEquals(List.of(100), heard);
    }

    private TestSuiteActivity open(String configFile) throws Exception {
        server = startBackend();
        server.serveFile("/config/1234", configFile);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager.start("1234", app);
        MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        waitFor(() -> MediationManager.getInstance().adapterPool.getAdapter("marketplace", true) != null);
        controller = Robolectric.buildActivity(TestSuiteActivity.class).setup();
        TestSuiteActivity activity = controller.get();
        // The list fragment fills asynchronously, so open returns only once it has more than one
        // row.
        waitFor(() -> fragment(activity) instanceof NetworksListFragment && listView(activity).getAdapter().getCount() > 1);
        return activity;
    }

    private static Fragment fragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private static ListView listView(Activity activity) {
        ListView list = activity.findViewById(R.id.networks_list);
        // On the network list screen this is networks_list; on the detail screen that id is absent
        // and network_status_info_list is used.
        return list != null ? list : activity.findViewById(R.id.network_status_info_list);
    }

    private static int rowCount(Activity activity) {
        ListAdapter adapter = listView(activity).getAdapter();
        // The detail list may have no adapter yet, which counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rowIndex(ListView listView, String network) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Rows match on their first visible text, the network name; no match throws an
            // AssertionError.
            if (rowLines(listView, i).get(0).equals(network)) {
                return i;
            }
        }
        throw new AssertionError("no row " + network);
    }

    private static List<String> row(ListView listView, String network) {
        return rowLines(listView, rowIndex(listView, network));
    }

    /** The row's visible texts, as the list draws it. */
    private static List<String> rowLines(ListView listView, int position) {
        List<String> lines = new ArrayList<>();
        // getView with no convertView builds a fresh row view from the adapter, not the one on
        // screen.
        collectTexts(listView.getAdapter().getView(position, null, listView), lines);
        return lines;
    }

    private static void collectTexts(View view, List<String> lines) {
        // Views that are not VISIBLE are skipped with all their children, and buttons are left
        // out, so only shown labels are collected, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** The instance's row as the list shows it. */
    private static View instanceRow(Activity activity, String name) {
        ListView listView = listView(activity);
        // Measuring and laying the list out at 1080 by 10000 makes it create child views for its
        // rows; without this getChildCount could be zero.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            TextView instanceName = row.findViewById(R.id.instance_name);
            // Rows without an instance_name view are passed over.
            if (instanceName != null && instanceName.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
