/*
 * Fills a ListView with menu rows and routes taps on them. The constructor binds an adapter built
 * over the shared items list. It then either sends request 10038 with this object as listener or,
 * with no network, fills the rows at once from resource arrays and per-environment web bases.
 * onHttpResponse replaces the rows with the server's list, and onHttpError falls back to the same
 * local rows. onItemClick reads the tapped row's invoke type and opens the matching activity or
 * web page, adding the signed-in user's parameters to web URLs at tap time.
 */
package live.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.activity.CommonWebActivity;
import com.veldania.souyue.live.activity.LiveFanceActivity;
import com.veldania.souyue.live.activity.LiveReviewActivity;
import com.veldania.souyue.live.activity.LiveSeriesListActivity;
import com.veldania.souyue.live.activity.MinePayLiveActivity;
import com.veldania.souyue.live.model.MineListInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.MineListResp;
import com.veldania.souyue.live.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public final class MineListPresenter implements AdapterView.OnItemClickListener, HttpResponseListener {

    private android.content.Context context;

    private ListView listView;

    private adapters.MineListAdapter adapter;

    /**
     * Shared by the adapter, which is given it at construction, and by buildItems, which appends
     * its rows here and returns this same list to setData.
     */
    List<MineListInfo> items;

    /**
     * Indexed by row position in buildItems together with the resource arrays and urls. It holds
     * 13 entries, so the title array may have at most 13, and zero entries are passed to setImgId
     * unchanged.
     */
    private int[] iconIds = new int[]{0, R.drawable.mine_fans,
            R.drawable.mine_attention, 0, R.drawable.mine_syb,
            R.drawable.mine_live_earnings, R.drawable.mine_live_review, 0,
            R.drawable.mine_live_series, R.drawable.mine_pay_live, 0,
            R.drawable.mine_live_shop, R.drawable.mine_indent};

    public MineListPresenter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        items = new ArrayList<MineListInfo>();
        adapter = new adapters.MineListAdapter(context, items);
        // The adapter and click listener are set before any request is sent, so the response
        // callback always finds an adapter to hand data to.
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        // Online, rows arrive later through onHttpResponse or onHttpError; offline, the local rows
        // are built at once and no request is made.
        if (com.veldania.souyue.live.utils.NetworkUtils.isNetworkAvailable(this.context)) {
            com.veldania.souyue.live.net.req.MineListRequest request = new com.veldania.souyue.live.net.req.MineListRequest(10038,
                    this);
            request.addParams();
            RequestManager.getInstance().sendRequest(this.context, request);
        } else {
            adapter.setData(buildItems());
        }
    }

    /**
     * Builds one row per entry of the title array, taking description, icon, URL and invoke type
     * from the same position. The describe and invoke arrays must therefore be at least as long as
     * the title array, and the title array at most 13 long.
     */
    private List<MineListInfo> buildItems() {
        String[] title = context.getResources().getStringArray(
                R.array.mine_live_title);
        String[] describe = context.getResources().getStringArray(
                R.array.mine_live_describe);
        int[] live_invoke = context.getResources().getIntArray(
                R.array.mine_live_invoke);
        String[] urls = new String[13];
        urls[0] = "";
        urls[1] = "";
        urls[2] = "";
        urls[3] = "";
        urls[4] = "";
        // 根据当前环境选择服务地址
        String url = "";
        switch (ShareUtils.getEnvironment(context)) {
            // Environments 0 and 3 share one wallet base, 1 and 4 share another, and 2 or any
            // other value gets the third.
            case 0:
                url = "https://wallet-test.example/sybweb/";
                break;
            case 1:
                url = "https://wallet-pre.example/sybweb/";
                break;
            case 2:
                url = "https://wallet.example/sybweb/";
                break;
            case 3:
                url = "https://wallet-test.example/sybweb/";
                break;
            case 4:
                url = "https://wallet-pre.example/sybweb/";
                break;
            default:
                url = "https://wallet.example/sybweb/";
                break;
        }
        // Rows 11 and 12 get the fixed encryption query, row 5 none: each web row gets the
        // per-user query when it is opened. The rest keep an empty URL.
        urls[5] = new StringBuilder().append(url).append("mysyb").toString();
        urls[6] = "";
        urls[7] = "";
        urls[8] = "";
        urls[9] = "";
        urls[10] = "";
        // The mall bases split differently: 0 and 3 use one, and every other value, unknown ones
        // included, uses the other.
        switch (ShareUtils.getEnvironment(context)) {
            case 0:
                url = "http://mall-test.example/distribution/myshop/";
                break;
            case 1:
                url = "http://mall.example/distribution/myshop/";
                break;
            case 2:
                url = "http://mall.example/distribution/myshop/";
                break;
            case 3:
                url = "http://mall-test.example/distribution/myshop/";
                break;
            case 4:
                url = "http://mall.example/distribution/myshop/";
                break;
            default:
                url = "http://mall.example/distribution/myshop/";
                break;
        }
        // appendEncryptionParams starts the query with '?', so the base built here must have no
        // query of its own.
        urls[11] = appendEncryptionParams(new StringBuilder().append(url).append("index").toString());
        // Same environment split as the shop row above, with a different path.
        switch (ShareUtils.getEnvironment(context)) {
            case 0:
                url = "http://mall-test.example/distribution/withdrawal/";
                break;
            case 1:
                url = "http://mall.example/distribution/withdrawal/";
                break;
            case 2:
                url = "http://mall.example/distribution/withdrawal/";
                break;
            case 3:
                url = "http://mall-test.example/distribution/withdrawal/";
                break;
            case 4:
                url = "http://mall.example/distribution/withdrawal/";
                break;
            default:
                url = "http://mall.example/distribution/withdrawal/";
                break;
        }
        urls[12] = appendEncryptionParams(new StringBuilder().append(url).append("orderManage").toString());
        for (int i = 0; i < title.length; i++) {
            MineListInfo mineListInfo = new MineListInfo();
            mineListInfo.setTitle(title[i]);
            mineListInfo.setContent(describe[i]);
            mineListInfo.setImgId(iconIds[i]);
            mineListInfo.setUrl(urls[i]);
            mineListInfo.setInvokeType(live_invoke[i]);
            // Appends to items rather than to a new list, so the list returned is the one the
            // adapter was built over.
            items.add(mineListInfo);
        }
        return items;
    }

    @Override
    public void onHttpResponse(final HttpResponse request) {
        // Only request 10038 is handled: its data is cast to MineListResp and its list replaces
        // the adapter's rows. Other ids are ignored.
        switch (request.getRequestId()) {
            case 10038:
                MineListResp listResp = (MineListResp) request.getData();
                adapter.setData(listResp.getMylist());
                break;
        }
    }

    @Override
    public void onHttpError(final HttpResponse request) {
        // A failed 10038 request shows the locally built rows instead, the same as the offline
        // path in the constructor.
        switch (request.getRequestId()) {
            case 10038:
                adapter.setData(buildItems());
                break;
        }
    }

    /**
     * Always opens the query with '?' and adds three fixed flags, so appendUserParams later joins
     * its own fields to this URL with '&'.
     */
    private static String appendEncryptionParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        sb.append("isEncryption=1");
        sb.append("&hasPubParam=1");
        sb.append("&mallkey=yuemall");
        return sb.toString();
    }

    /**
     * Reads the account fields at call time, so the query reflects whoever is signed in when the
     * URL is built; values are URL-encoded, and joined to a query the URL already has.
     */
    private String appendUserParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? "&" : "?").append("opId=").append(Uri.encode(LiveAccountHelper.getOpid()));
        sb.append("&openId=").append(Uri.encode(LiveAccountHelper.getOpenid()));
        sb.append("&userName=").append(Uri.encode(LiveAccountHelper.getUserName()));
        sb.append("&userId=").append(Uri.encode(LiveAccountHelper.getUserId()));
        sb.append("&osType=Android");
        sb.append("&token=").append(Uri.encode(LiveAccountHelper.getToken()));
        sb.append("&version=").append(Uri.encode(LiveAccountHelper.getVersionName(context)));
        sb.append("&appname=").append(Uri.encode(LiveAccountHelper.getAppChannel(context)));
        return sb.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes the adapter's current rows, which are either the server list or the
        // local rows, whichever setData received last.
        MineListInfo info = adapter.getData().get(position);
        // Dispatches on the row's invoke type. 10007 and 10008 open the same activity, the second
        // adding nickname, image and the "follow" tag. Types not listed do nothing.
        switch (info.getInvokeType()) {
            case 10007:
                LiveFanceActivity.invoke(context, LiveAccountHelper.getUserId());
                break;
            case 10008:
                LiveFanceActivity.invoke(context,
                        LiveAccountHelper.getUserId(),
                        LiveAccountHelper.getNickName(),
                        LiveAccountHelper.getUserImage(), "follow");

                break;
            case 10009:
                CommonWebActivity.invoke(context,
                        ShareUtils.getRechargeUrl(context), "充值页面");
                break;
            case 10010:
                // Web rows get the per-user query only here, at tap time, so a later sign-in
                // change is reflected on the next tap.
                LiveAccountHelper.openWebView(context,
                        appendUserParams(info.getUrl()), info.getTitle());
                break;
            case 10011:
                LiveReviewActivity.invoke(context);
                break;
            case 10012:
                LiveSeriesListActivity.invoke(context);
                break;
            case 10013:
                MinePayLiveActivity.invoke(context);
                break;
            default:
                break;
        }
    }
}
