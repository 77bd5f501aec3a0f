/*
 * Lists every network that AdapterStatusRepository reports, under a banner giving the overall
 * mediation health, and opens NetworkStatusFragment for a tapped network. While the fragment is
 * started, NetworksAdapter takes network lists from dispatcher code 1 and statusCallback takes
 * problem counts from code 2. onStart then asks the repository to publish its status, so both fill
 * in straight away. onViewCreated must run before onStart, because it creates the adapter and
 * looks up the banner views that the callbacks use.
 */
package com.fyber.testsuite.networkstatus;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.adapters.status.AdapterState;
import com.fyber.adapters.status.AdapterStatusRepository;
import com.fyber.fairbid.sdk.R;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.internal.testsuite.core.list.RowAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworksListFragment extends Fragment {

    public NetworksAdapter adapter;

    public View statusFrame;
    public ImageView statusIcon;
    public TextView summaryText;
    public TextView statusText;

    public NetworksListFragment() {
    }

    private void onCloseClicked(View view) {
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fb_fragment_networks_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callbacks are registered before notifyStatusChanged so that the messages it
        // publishes can reach them.
        MessageDispatcher.addCallback(1, adapter);
        MessageDispatcher.addCallback(2, statusCallback);
        AdapterStatusRepository statusRepository = AdapterStatusRepository.getInstance();
        statusRepository.notifyStatusChanged();
        // Message 6 goes to the repository's handler only when hasConfiguredAdapters is set.
        if (statusRepository.hasConfiguredAdapters) {
            statusRepository.handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart, so no updates land on the views of a stopped fragment.
        MessageDispatcher.removeCallback(1, adapter);
        MessageDispatcher.removeCallback(2, statusCallback);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.networks_list);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        adapter = new NetworksAdapter(inflater);
        // The only extra row is a non-selectable footer; the header list is empty, so list
        // positions match the adapter's rows.
        ListView.FixedViewInfo fixedViewInfo = listView.new FixedViewInfo();
        fixedViewInfo.view = inflater.inflate(R.layout.fb_row_section_footer, listView, false);
        TextView tv = (TextView) fixedViewInfo.view;
        tv.setText(R.string.fb_ts_mediation_network_list_footer);
        fixedViewInfo.isSelectable = false;

        listView.setAdapter(new HeaderViewListAdapter(
                new ArrayList(),
                new ArrayList(Collections.singleton(fixedViewInfo)),
                adapter));
        listView.setOnItemClickListener(this::onNetworkSelected);

        statusFrame = view.findViewById(R.id.status_frame);
        statusIcon = view.findViewById(R.id.status_icon);
        summaryText = view.findViewById(R.id.status_mediation_summary);
        statusText = view.findViewById(R.id.status_display);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
    }

    /**
     * arg1 carries the number of mediation problems and arg2 the total number of adapters. Any
     * positive problem count shows the sad banner and fills the summary with both counts, so
     * arg1=2 with arg2=10 passes 2 and 10 into fb_ts_mediation_summary_sad. A count of zero or
     * less shows the happy banner. Returns false.
     */
    public final Handler.Callback statusCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            int mediationProblemsCount = message.arg1;
            int totalAdaptersCount = message.arg2;

            if (mediationProblemsCount > 0) {
                statusFrame.setBackgroundResource(R.color.fb_ts_sad);
                statusIcon.setImageResource(R.drawable.fb_ic_smiley_sad);
                statusText.setText(R.string.fb_ts_mediation_status_sad);
                summaryText.setText(getString(
                        R.string.fb_ts_mediation_summary_sad,
                        mediationProblemsCount, totalAdaptersCount));
            } else {
                statusFrame.setBackgroundResource(R.color.fb_ts_happy);
                statusIcon.setImageResource(R.drawable.fb_ic_smiley_happy);
                statusText.setText(R.string.fb_ts_mediation_status_happy);
                summaryText.setText(R.string.fb_ts_mediation_summary_happy);
            }

            return false;
        }
    };

    /**
     * Works through getItemAtPosition, so the position is resolved by the HeaderViewListAdapter
     * around the rows. The marketing name becomes NETWORK_NAME, which NetworkStatusFragment uses
     * to look up the same AdapterState. The back stack entry lets Back return to this list.
     */
    private void onNetworkSelected(AdapterView parent, View view, int position, long id) {
        AdapterState statusInfo = (AdapterState) parent.getItemAtPosition(position);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        int resId = R.id.fragment_frame;
        Fragment fragment = new NetworkStatusFragment();

        String networkName = statusInfo.marketingName;
        Bundle arguments = new Bundle();
        arguments.putString("NETWORK_NAME", networkName);
        fragment.setArguments(arguments);

        fragmentTransaction
                .replace(resId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Starts with an empty list, so only the footer shows until the first message on code 1
     * arrives.
     */
    public static class NetworksAdapter extends RowAdapter implements Handler.Callback {

        public List<AdapterState> networks = Collections.emptyList();

        public NetworksAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * Swaps in the list carried in message.obj, which is cast to List<AdapterState>, and
         * refreshes the rows.
         */
        @Override
        public boolean handleMessage(Message message) {
            networks = (List<AdapterState>) message.obj;
            notifyDataSetChanged();
            return true;
        }

        @Override
        public Object getRowItem(int position) {
            return networks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not stay stable across list updates.
            return position;
        }

        @Override
        public int getCount() {
            return networks.size();
        }

        @Override
        public View createView(LayoutInflater inflater, int type, ViewGroup parentView) {
            return inflater.inflate(R.layout.fb_row_info_two_lines, parentView, false);
        }

        @Override
        public void bindView(View view, Object item) {
            AdapterState networkStatusInfo = (AdapterState) item;
            TextView firstTextView = view.findViewById(R.id.text_first_line);
            TextView secondTextView = view.findViewById(R.id.text_second_line);

            ImageView primaryIcon = view.findViewById(R.id.primary_icon);
            ImageView secondaryIcon = view.findViewById(R.id.secondary_icon);

            firstTextView.setText(networkStatusInfo.marketingName);

            // The warning image is set on every bind, and only visibility decides whether it
            // shows.
            secondaryIcon.setImageResource(R.drawable.fb_ic_warning);

            primaryIcon.setImageResource(networkStatusInfo.iconResource);

            if (!networkStatusInfo.isReady()) {
                secondaryIcon.setVisibility(View.VISIBLE);
                Resources resources = view.getResources();
                ArrayList<String> missingRequirements = new ArrayList();

                if (!networkStatusInfo.onBoard) {
                    missingRequirements.add(resources.getString(
                            R.string.fb_ts_mediation_network_status_missing_sdk));
                }

                if (!networkStatusInfo.configured) {
                    missingRequirements.add(resources.getString(
                            R.string.fb_ts_mediation_network_status_no_dashboard_config));
                }

                if (!networkStatusInfo.credentialsAvailable) {
                    missingRequirements.add(resources.getString(
                            R.string.fb_ts_mediation_network_status_missing_credentials));
                }

                if (networkStatusInfo.hasMissingActivities()) {
                    missingRequirements.add(resources.getString(
                            R.string.fb_ts_mediation_network_status_missing_activities));
                }

                if (networkStatusInfo.hasMissingPermissions()) {
                    missingRequirements.add(resources.getString(
                            R.string.fb_ts_mediation_network_status_missing_permissions));
                }

                // Each failed check gives its own line, so two failures produce two messages
                // separated by "\n".
                String textInfo = TextUtils.join("\n", missingRequirements);
                secondTextView.setText(textInfo);
                secondTextView.setTextAppearance(view.getContext(), R.style.FB_ListView_TextAppearance_Error);
            } else if (networkStatusInfo.hasMissingPermissions()) {
                secondaryIcon.setVisibility(View.GONE);
                secondTextView.setText(R.string.fb_ts_mediation_network_status_missing_permissions);
                secondTextView.setTextAppearance(view.getContext(), R.style.FB_ListView_TextAppearance_Warning);
            } else  {
                secondaryIcon.setVisibility(View.GONE);
                secondTextView.setText(R.string.fb_ts_mediation_network_status_success);
                secondTextView.setTextAppearance(view.getContext(), R.style.FB_ListView_TextAppearance);
            }
        }
    }

}
