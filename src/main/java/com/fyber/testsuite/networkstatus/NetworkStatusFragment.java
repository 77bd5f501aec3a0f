/*
 * Shows the integration status of the one mediation network named by the "NETWORK_NAME" argument,
 * as a single list stitched together from several section adapters. onViewCreated finds or creates
 * a cached AdController for that name, populateStatusList builds every section from the network's
 * AdapterState, and bindModel and bindEntry fill them in. The two observers then call bindModel
 * and bindEntry again whenever the controller or its TestModeController notifies. Error messages
 * on dispatcher code 9 appear as a custom toast only between onStart and onStop. onDestroyView
 * always drops the observers, but it tears down the cached controller only when the fragment is
 * being removed or the activity is finishing.
 */
package com.fyber.testsuite.networkstatus;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.a.d.mediation.ConfigErrorType;
import com.fyber.adapters.status.AdapterState;
import com.fyber.adapters.status.AdapterStatusRepository;
import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;
import com.fyber.internal.testsuite.core.list.ConcatenatedAdapter;
import com.fyber.internal.testsuite.core.list.HeaderListAdapter;
import com.fyber.ui.splash.view.Notice;
import com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter.NetworkInstancesAdapter;
import com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter.StatusRowsAdapter;
import com.fyber.internal.testsuite.core.networkstatus.ui.view.adapter.TestModeAdapter;
import com.fyber.ui.splash.viewmodel.AdController;
import com.fyber.ui.splash.viewmodel.TestModeController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NetworkStatusFragment extends Fragment {

    /**
     * Kept in AdController.instances so it can outlive this fragment's view; set in onViewCreated
     * and nulled in onDestroyView only on final teardown.
     */
    public AdController networkModel;

    /**
     * Sections that already carry their header and footer rows; populateStatusList builds each one
     * once, and bindModel decides which of them appear.
     */
    public ListAdapter networkInstancesList, programmaticList;
    /**
     * bindModel replaces this with a new instance on every call.
     */
    public ConcatenatedAdapter concatenatedAdapter;

    public ListAdapter statusAdapter;
    public HeaderListAdapter testModeList;
    public ListView listView;

    public NetworkInstancesAdapter networkInstancesAdapter;
    public NetworkInstancesAdapter programmaticAdapter;
    /**
     * Stays null unless the network's state has testMode set; bindEntry and bindModel test for
     * null to skip the test mode section.
     */
    public TestModeAdapter testModeAdapter;

    public NetworkStatusFragment() {
    }

    /**
     * The cast assumes this observer is only ever registered on an AdController, as onViewCreated
     * does.
     */
    private void onModelChanged(Observable observable, Object data) {
        AdController model = (AdController) observable;
        bindModel(model);
    }

    /**
     * Expects message.obj to be a Pair of two strings and joins them as "first: second", so
     * ("Banner", "no fill") becomes "Banner: no fill". The custom layout replaces the toast's
     * default view, so the text is set again on the android.R.id.message view inside it. Returns
     * true to mark the message as handled.
     */
    private boolean showErrorToast(Message message) {
        Pair<String, String> errorPair = (Pair<String, String>) message.obj;
        Activity activity = getActivity();
        String toastText = errorPair.first + ": " + errorPair.second;
        Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
        toast.setView(LayoutInflater
                .from(activity)
                .inflate(R.layout.fb_error_toast, null));
        TextView textView = toast.getView().findViewById(android.R.id.message);
        textView.setText(toastText);
        toast.show();

        return true;
    }

    private void onEntryChanged(Observable observable, Object data) {
        TestModeController entry = (TestModeController) observable;
        bindEntry(entry);
    }

    /**
     * Builds every section adapter for the network but installs only the status section; bindModel
     * later assembles the full list. listView must be assigned first, because createRowInfo
     * inflates rows against it, and networkModel must be set first for the test mode section.
     */
    @SuppressWarnings("unchecked")
    public final void populateStatusList(View parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        ArrayList listHeaders = new ArrayList(Collections.singleton(
                createRowInfo(inflater,
                        "Status",
                        R.layout.fb_row_section_header,
                        getString(R.string.fb_ts_network_integration_status_header))));

        // findAdapterState may return null. The assert is not a reliable guard, so a null state
        // would fail with an exception at state.marketingName.
        String networkName = getArguments().getString("NETWORK_NAME");
        AdapterStatusRepository statusRepo = AdapterStatusRepository.getInstance();
        AdapterState state = statusRepo.findAdapterState(networkName);
        assert state != null;
        TextView tv = parentView.findViewById(R.id.network_name);
        tv.setText(state.marketingName);

        Notice noticeDashboardConfig;
        if (state.configured) {
            noticeDashboardConfig = new Notice(R.string.fb_ts_network_configuration_ok_first_line, R.drawable.fb_ic_configured_success, Notice.Status.ok, true,
                    getString(R.string.fb_ts_network_configuration_second_line));
        } else {
            noticeDashboardConfig = new Notice(R.string.fb_ts_network_configuration_failed_first_line, R.drawable.fb_ic_configured_failure, Notice.Status.failure, true,
                    getString(R.string.fb_ts_network_configuration_second_line));
        }

        final Notice noticeSDKIntegration;
        // When the SDK is on board, its version becomes the second line. When there is a disabled
        // reason, CLEAR_TEXT_PERMITTED_IS_FALSE gets its own message and any other reason gets the
        // generic one. With no reason at all, the second line is null.
        if (state.onBoard) {
            noticeSDKIntegration = new Notice(R.string.fb_ts_network_sdk_integrated, R.drawable.fb_ic_sdk_integrated_success, Notice.Status.ok, !state.marketingVersion.isEmpty(),
                    state.marketingVersion);
        } else if (state.disabledReason != null){
            String disabledReason = getString(R.string.fb_ts_mediation_network_status_unknown_reason);
            if (state.disabledReason == ConfigErrorType.CLEAR_TEXT_PERMITTED_IS_FALSE) {
                disabledReason = getString(R.string.fb_ts_mediation_network_status_clear_text_traffic_permitted_false);
            }
            noticeSDKIntegration = new Notice(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, Notice.Status.failure, true,
                    disabledReason);
        } else {
            noticeSDKIntegration = new Notice(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, Notice.Status.failure, true, null);
        }

        Notice noticeCredentials;
        if (state.credentialsAvailable) {
            // Joins the credential entries with ",\n", so ["a", "b"] gives "a,\nb"; an empty list
            // gives "" and passes false as the flag.
            StringBuilder extraCredsInfo = new StringBuilder();
            for (String credInfo : state.credentialsInfo) {
                if (extraCredsInfo.length() > 0) {
                    extraCredsInfo.append(",\n");
                }
                extraCredsInfo.append(credInfo);
            }
            noticeCredentials = new Notice(R.string.fb_ts_network_credentials_found, R.drawable.fb_ic_credentials_success, Notice.Status.ok, extraCredsInfo.length() > 0,
                    extraCredsInfo.toString());
        } else {
            noticeCredentials = new Notice(R.string.fb_ts_network_credentials_not_found, R.drawable.fb_ic_credentials_failure, Notice.Status.failure, false, null);
        }

        Notice noticeActivities;
        if (!state.hasMissingActivities()) {
            noticeActivities = new Notice(R.string.fb_ts_network_all_activities_present, R.drawable.fb_ic_activities_success, Notice.Status.ok, false, null);
        } else {
            noticeActivities = new Notice(R.string.fb_ts_network_missing_activities, R.drawable.fb_ic_activities_failure, Notice.Status.failure, false, null);
        }

        Notice noticePermissions;
        if (!state.hasMissingPermissions()) {
            noticePermissions = new Notice(R.string.fb_ts_network_all_permissions_present, R.drawable.fb_ic_permissions_success, Notice.Status.ok, false, null);
        } else {
            // Missing permissions rate only a warning, so on their own they do not make statusOk
            // false below.
            noticePermissions = new Notice(R.string.fb_ts_network_missing_permissions, R.drawable.fb_ic_permissions_failure, Notice.Status.warning, false, null);
        }

        // The list order is the row order on screen.
        List<Notice> notices = Arrays.asList(noticeDashboardConfig, noticeCredentials, noticeSDKIntegration, noticeActivities, noticePermissions);
        StatusRowsAdapter adapter = new StatusRowsAdapter(inflater, notices);
        ArrayList listFooters = new ArrayList();
        statusAdapter = new HeaderListAdapter(listHeaders, listFooters, adapter);

        // statusOk is false as soon as any notice has failure status. For example, a network whose
        // only problem is missing permissions keeps it true. Both instance adapters receive it as
        // hasNoFailures.
        boolean statusOk = true;
        for (Notice notice : notices) {
            if (notice.status == Notice.Status.failure) {
                statusOk = false;
                break;
            }
        }

        // testModeController::applyTestMode is handed to the adapter, so toggling the row acts on
        // the shared controller, which then notifies networkObserver.
        if (state.testMode) {
            TestModeController testModeController = networkModel.testModeController;
            testModeAdapter = new TestModeAdapter(inflater, testModeController::applyTestMode, testModeController.testModeSupported);

            ArrayList testModeListHeaders = createSectionList(inflater,
                    "Test Mode",
                    getString(R.string.fb_ts_network_test_mode_header));
            ArrayList testModeListFooters = new ArrayList();
            testModeList = new HeaderListAdapter(testModeListHeaders, testModeListFooters, testModeAdapter);
        }

        // Network instances
        networkInstancesAdapter = new NetworkInstancesAdapter(inflater);
        networkInstancesAdapter.hasNoFailures = statusOk;
        networkInstancesAdapter.notifyDataSetChanged();

        // This string resource id is inserted into both instance section headers.
        int instanceNameResource = state.instanceNameResource;
        ArrayList sectionHeaders = createSectionList(LayoutInflater.from(getActivity()),
                "Network Instances",
                getString(R.string.fb_ts_network_mediation_placements_header, getString(instanceNameResource)));
        ArrayList sectionFooters = new ArrayList();
        networkInstancesList = new HeaderListAdapter(sectionHeaders, sectionFooters, networkInstancesAdapter);

        // Programmatic network instances
        programmaticAdapter = new NetworkInstancesAdapter(inflater);
        programmaticAdapter.hasNoFailures = statusOk;
        programmaticAdapter.notifyDataSetChanged();
        // Networks outside PMN_TESTING_READY_NETWORKS get a footer row under the programmatic
        // section saying testing is disabled; the others get no footer.
        boolean isPMNTestingReady = TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(state.network);

        sectionHeaders = createSectionList(LayoutInflater.from(getActivity()),
                "Programmatic Network Instances",
                getString(R.string.fb_ts_network_programmatic_placements_header, getString(instanceNameResource)));
        if (isPMNTestingReady) {
            sectionFooters = new ArrayList();
        } else {
            sectionFooters = new ArrayList(Collections.singleton(
                    createRowInfo(
                            LayoutInflater.from(getActivity()),
                            "PMN Testing disabled",
                            R.layout.fb_row_section_footer,
                            getString(R.string.fb_ts_network_programmatic_testing_disabled))));
        }
        programmaticList = new HeaderListAdapter(sectionHeaders, sectionFooters, programmaticAdapter);

        // A placeholder holding only the status section; bindModel replaces it right after in
        // onViewCreated.
        concatenatedAdapter = new ConcatenatedAdapter();
        concatenatedAdapter.setAdapters(Collections.singletonList(statusAdapter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fb_fragment_network_status, container, false);
    }

    @Override
    public void onDestroyView() {
        // The observers are removed on every view destruction because they bind to this view's
        // adapters. The cached controller survives when the fragment only loses its view, for
        // example while it sits on the back stack, and onViewCreated picks it up again later. On
        // removal or finish it is dropped from the cache, its dispatcher callbacks and refresh
        // task are unregistered, and the field is nulled.
        super.onDestroyView();
        AdController model = networkModel;
        model.deleteObserver(statusObserver);
        model.testModeController.deleteObserver(networkObserver);

        if (isRemoving() || getActivity().isFinishing()) {
            networkInstancesAdapter.clear();
            programmaticAdapter.clear();
            AdController.instances.remove(model.networkName);
            MessageDispatcher.removeCallback(4, model.messageCallback);
            MessageDispatcher.removeCallback(5, model.messageCallback);
            MessageDispatcher.removeCallback(8, model.testModeController.messageCallback);
            TestSuiteAdapter adManager = model.adManager;
            MediateEndpointRequester mediateEndpointRequester = MediationManager.getInstance()
                    .getMediateEndpointRequester();
            mediateEndpointRequester.configChangedListeners.remove(adManager.refreshTask);
            networkModel = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so error toasts show only while the fragment is started.
        MessageDispatcher.addCallback(9, messageHandler);
    }

    @Override
    public void onStop() {
        MessageDispatcher.removeCallback(9, messageHandler);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);

        listView = view.findViewById(R.id.network_status_info_list);

        String networkName = getArguments().getString("NETWORK_NAME");

        // On the first visit to a network, a controller is created, subscribed to dispatcher codes
        // 4 and 5, and cached; later visits reuse it along with its ad state.
        AdController model = AdController.instances.get(networkName);

        if (model == null) {
            model = new AdController();
            TestSuiteAdapter adManager = model.adManager = TestSuiteAdapter.create(networkName);
            model.networkName = networkName;
            model.testModeController = new TestModeController(adManager,
                    AdapterStatusRepository.getInstance().findAdapterState(networkName));
            MessageDispatcher.addCallback(4, model.messageCallback);
            MessageDispatcher.addCallback(5, model.messageCallback);
            AdController.instances.put(networkName, model);
        }

        networkModel = model;

        populateStatusList(view);

        // Binding before adding the observers makes the list show the current state even if no
        // change is ever notified.
        bindModel(networkModel);
        bindEntry(networkModel.testModeController);

        networkModel.addObserver(statusObserver);
        networkModel.testModeController.addObserver(networkObserver);

        // bindModel has already installed this same instance, so this call sets it again.
        listView.setAdapter(concatenatedAdapter);
    }

    private void onBackClicked(View view) {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Returns to the network list, which NetworksListFragment put on the back stack when it
        // opened this screen.
        fragmentManager.popBackStack();
    }

    private void onCloseClicked(View view) {
        getActivity().finish();
    }

    /**
     * The switch reads as on when test mode is enabled or when the network does not support it.
     * For example, testMode=false with testModeSupported=false gives true. Does nothing when there
     * is no test mode section.
     */
    public final void bindEntry(TestModeController entry) {
        if (testModeAdapter != null) {
            boolean testModeEnabledOrNotSupported = entry.testMode || !entry.testModeSupported;
            testModeAdapter.testModeState = Pair.create(entry.adapterName, testModeEnabledOrNotSupported);
            testModeAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public final void bindModel(AdController model) {
        networkInstancesAdapter.ads = model.primaryAds;
        networkInstancesAdapter.extras = new HashMap();
        networkInstancesAdapter.notifyDataSetChanged();

        programmaticAdapter.ads = model.secondaryAds;
        programmaticAdapter.extras = new HashMap();
        programmaticAdapter.notifyDataSetChanged();

        List<Adapter> adapters = new ArrayList<>();

        adapters.add(statusAdapter);
        if (testModeAdapter != null) {
            adapters.add(testModeList);
        }
        if (networkInstancesAdapter.ads.size() > 0) {
            adapters.add(networkInstancesList);
        }
        if (programmaticAdapter.ads.size() > 0) {
            adapters.add(programmaticList);
        }

        concatenatedAdapter = new ConcatenatedAdapter();
        concatenatedAdapter.setAdapters(adapters);
        listView.setAdapter(concatenatedAdapter);
    }

    /**
     * Wraps one non-selectable header row in the list form that HeaderListAdapter takes.
     */
    public final ArrayList<ListView.FixedViewInfo> createSectionList(LayoutInflater inflater, String section, String title) {
        return new ArrayList(Collections.singleton(
                createRowInfo(
                        inflater,
                        section,
                        R.layout.fb_row_section_header,
                        title)));
    }

    /**
     * The inflated layout's root must be a TextView, or the cast below fails. It is inflated
     * against listView for layout params without being attached, and data keeps the section label.
     */
    public final ListView.FixedViewInfo createRowInfo(LayoutInflater inflater, String data, int resource, String text) {
        ListView.FixedViewInfo fixedViewInfo = listView.new FixedViewInfo();
        fixedViewInfo.data = data;
        fixedViewInfo.isSelectable = false;
        fixedViewInfo.view = inflater.inflate(resource, listView, false);
        TextView tv = (TextView) fixedViewInfo.view;
        tv.setText(text);

        return fixedViewInfo;
    }

    /**
     * These method references are created once, so the very same objects are passed to the add and
     * remove calls; a fresh reference would not match when removing.
     */
    public final Handler.Callback messageHandler = this::showErrorToast;

    public final Observer networkObserver = this::onEntryChanged;

    public final Observer statusObserver = this::onModelChanged;
}
