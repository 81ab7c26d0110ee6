/*
 * Loads rooms page by page through RequestManager, keeps them in rows and draws them with
 * RowAdapter. onCreateView clears rows and asks for the first page. onScroll asks for the next
 * page, keyed by the last row's room number, only while no request is out and the last reply said
 * more exist. Replies come back to onHttpResponse, which replaces rows for a first page and
 * appends for a later one. The state text covers the list while loading, when it is empty or after
 * an error, and a tap on it reloads.
 */
package com.veldania.souyue.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.activity.LiveMeetingActivity;
import com.veldania.souyue.live.activity.LivePlayActivity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.LiveGroupListRequest;
import com.veldania.souyue.live.net.req.LiveListRequest;
import com.veldania.souyue.live.net.resp.LiveListResp;

import java.util.ArrayList;
import java.util.List;

import live.ui.RequestManager;

/**
 * A paged list of rooms; a row opens the room: a live one (liveStatus 1) to watch, a foreshow or an
 * ended one on the meeting screen (waiting room or replay). The arguments pick the rows: without a group, a
 * LiveListRequest type (0 all, 1 live, 2 replays, 3 foreshows) of host "id" ("" = any host);
 * with a group ("series", "paid", "srp"), that group's rooms for "id" (a user or a srp id).
 */
public class LiveNewListFragment extends Fragment implements HttpResponseListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Request ids come back in the response and tell onHttpResponse whether to replace or append
     * rows.
     */
    private static final int FIRST_PAGE = 1;
    private static final int NEXT_PAGE = 2;

    /**
     * Read by RowAdapter, onItemClick and onScroll by position, so every change is followed by
     * notifyDataSetChanged.
     */
    private final List<LiveListResp.Row> rows = new ArrayList<LiveListResp.Row>();
    private ListView listView;
    private TextView stateView;
    private BaseAdapter adapter;
    /**
     * True from load until a reply or error, so onScroll sends no second page request meanwhile.
     */
    private boolean loading;
    /**
     * Set from each reply's isHasMore and cleared on error; while false, onScroll asks for
     * nothing.
     */
    private boolean hasMore;

    public static LiveNewListFragment newInstance(int type) {
        return newInstance(type, "", null);
    }

    /**
     * Arguments go in the Bundle, so a fragment the manager recreates sends the same query.
     */
    public static LiveNewListFragment newInstance(int type, String id, String group) {
        return withArgs(new LiveNewListFragment(), type, id, group);
    }

    /**
     * Generic so a subclass such as LiveValueListFragment gets the same arguments and keeps its
     * own type.
     */
    static <T extends LiveNewListFragment> T withArgs(T fragment, int type, String id, String group) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("id", id);
        args.putString("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.live_list);
        stateView = (TextView) view.findViewById(R.id.live_list_state);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(true);
            }
        });
        // A new view starts from an empty list that the first page's reply fills.
        rows.clear();
        reload(true);
        return view;
    }

    /** Loads the first page again; with showLoading the loading text covers the list meanwhile. */
    public void reload(boolean showLoading) {
        // Before onCreateView or after detach there is no list or activity to send through.
        if (listView == null || getActivity() == null) {
            return; // the view loads when it is made
        }
        if (showLoading) {
            showState(R.string.live_list_loading);
        }
        // "0" as lastId marks the first page.
        load("0");
    }

    /** Reloads in place, keeping the shown rows until the new ones come. */
    public void refresh() {
        // With rows shown, the list stays visible while loading; with none, the loading text
        // shows.
        reload(rows.isEmpty());
    }

    private void load(String lastId) {
        loading = true;
        // For example, load("0") sends FIRST_PAGE and load("1234") sends NEXT_PAGE.
        int requestId = "0".equals(lastId) ? FIRST_PAGE : NEXT_PAGE;
        Bundle args = getArguments();
        String group = args.getString("group");
        BaseRequest request;
        // Without a group, type, host id and last id go to LiveListRequest; a group request takes
        // only the id and last id.
        if (group == null) {
            LiveListRequest req = new LiveListRequest(requestId, this);
            req.setParams(args.getInt("type"), args.getString("id"), lastId);
            request = req;
        } else {
            LiveGroupListRequest req = new LiveGroupListRequest(requestId, this, group);
            req.setParams(args.getString("id"), lastId);
            request = req;
        }
        RequestManager.getInstance().sendRequest(getActivity(), request);
    }

    private void showState(int textId) {
        // textId 0 hides the state text and leaves the list visible.
        stateView.setVisibility(textId == 0 ? View.GONE : View.VISIBLE);
        if (textId != 0) {
            stateView.setText(textId);
        }
    }

    @Override
    public void onHttpResponse(HttpResponse response) {
        LiveListResp resp = (LiveListResp) response.getData();
        loading = false;
        // A first page replaces the rows, so a reload does not duplicate them; later pages append.
        if (response.getRequestId() == FIRST_PAGE) {
            rows.clear();
        }
        // A null list adds nothing but still updates hasMore and the state.
        if (resp.getList() != null) {
            rows.addAll(resp.getList());
        }
        hasMore = resp.isHasMore();
        adapter.notifyDataSetChanged();
        // For example, a first page with an empty list leaves rows empty and shows the empty text.
        showState(rows.isEmpty() ? R.string.live_list_empty : 0);
    }

    @Override
    public void onHttpError(HttpResponse response) {
        loading = false;
        hasMore = false; // no paging on after a failure until a reload answers
        // Rows already shown stay; with none the error text offers a retry.
        showState(rows.isEmpty() ? R.string.live_list_error : 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header view is added, so position indexes rows directly.
        LiveListResp.Row row = rows.get(position);
        // Only host and title are set here; the next screen gets the room number as a string.
        CurLiveInfo.setHostID(row.getHostId());
        CurLiveInfo.setHostName(row.getHostName());
        CurLiveInfo.setHostAvator(row.getHostImage());
        CurLiveInfo.setTitle(row.getTitle());
        if (row.getLiveStatus() == 1) {
            LivePlayActivity.invoke(getActivity(), "" + row.getRoomNum());
        } else {
            LiveMeetingActivity.invoke(getActivity(), "" + row.getRoomNum());
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // For example, with 20 rows, first 12 and visible 8 gives 20 >= 20, so the page after row
        // 19's room number is asked for, and loading blocks repeats until the reply.
        if (!loading && hasMore && total > 0 && first + visible >= total) {
            // The last row's room number is the cursor the next page starts after.
            load("" + rows.get(rows.size() - 1).getRoomNum());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reads rows directly, so its count follows each notifyDataSetChanged.
     */
    private final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids shift when rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row if given, else inflates; each field is set below, so no old
            // values carry over.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_item, parent, false);
            LiveListResp.Row row = rows.get(position);
            ((ZSImageView) view.findViewById(R.id.live_item_cover)).a(row.getCover(),
                    g_2.c(parent.getContext(), R.drawable.default_head));
            ((TextView) view.findViewById(R.id.live_item_title)).setText(row.getTitle());
            ((TextView) view.findViewById(R.id.live_item_info)).setText(parent.getContext().getString(
                    R.string.live_item_watching, row.getHostName(), row.getWatchCount()));
            return view;
        }
    }
}
