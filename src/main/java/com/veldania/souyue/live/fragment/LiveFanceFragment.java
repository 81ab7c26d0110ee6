package com.veldania.souyue.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.souyue.live.R;

import live.ui.FanListController;

/**
 * One tab of the fans and follows screen: type 1 the user's fans, 2 whom the user follows. The
 * list and its replies are FanListController's; this shows its loading, empty and error states
 * and asks for the next page at the end of the list.
 */
public class LiveFanceFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * pagedFrom is the last id a next page was asked from; it is null after a reload.
     */
    private FanListController controller;
    private ListView listView;
    private TextView stateView;
    private String pagedFrom;

    public static LiveFanceFragment newInstance(int type) {
        LiveFanceFragment fragment = new LiveFanceFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.live_list);
        stateView = (TextView) view.findViewById(R.id.live_list_state);
        controller = new FanListController(getActivity(), this);
        listView.setAdapter(controller.getAdapter());
        listView.setOnScrollListener(this);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
        return view;
    }

    private void load() {
        // Cleared so that the first end-of-list scroll after a reload may ask again, even from the
        // same last row.
        pagedFrom = null;
        showState(R.string.live_list_loading);
        // Request 10011 with "0" asks for the first page; paging uses 10012 with the last row's
        // id.
        controller.loadFanList(10011, "0", getArguments().getInt("type"));
    }

    private void showState(int textId) {
        stateView.setText(textId);
        stateView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        stateView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        showState(R.string.live_list_empty);
    }

    public void showError() {
        showState(R.string.live_list_error);
    }

    public void showList() {
        stateView.setVisibility(View.GONE);
    }

    /** At the end asks for the page after the last row, once per last row (an empty page ends it). */
    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // No paging while the state text shows loading, empty or error, and none on an empty list.
        if (total > 0 && first + visible >= total && stateView.getVisibility() != View.VISIBLE) {
            String lastId = controller.getLastId();
            // An empty page leaves the last id unchanged, so no further request follows. For
            // example, last id "57" is asked from once and then stays "57".
            if (!lastId.equals(pagedFrom)) {
                pagedFrom = lastId;
                controller.loadFanList(10012, lastId, getArguments().getInt("type"));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
