/*
 * Drives a fan or following list screen: it requests pages of users, shows them in a list adapter
 * and lets the user follow or unfollow each one. loadFanList stores the relation type and sends a
 * request whose id the caller chooses. In onHttpResponse, a 10011 reply replaces the list and a
 * 10012 reply appends to it. A follow tap in a row holder calls operateFollow, which sends request
 * 10013; its reply then updates the row at the saved index and redraws. The relation type, the
 * selected index and the in-flight flag are shared by the holder, the adapter and both reply
 * handlers.
 */
package live.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.fragment.LiveFanceFragment;
import com.veldania.souyue.live.model.LiveFanceInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.FanListRequest;
import com.veldania.souyue.live.net.req.FollowRequest;
import com.veldania.souyue.live.net.resp.LiveFanceListResp;
import com.veldania.souyue.live.net.resp.LiveStatusResp;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.LiveDialog;

import java.util.ArrayList;
import java.util.List;

public final class FanListController implements HttpResponseListener {
    private Context context;
    /**
     * Holds the rows shown. It is the same list given to the adapter until a 10011 reply swaps in
     * the reply's list.
     */
    private List<LiveFanceInfo> fanList;
    private FanAdapter adapter;
    private LiveFanceFragment fragment;

    public FanListController(Context context, LiveFanceFragment fragment) {
        this.context = context;
        this.fanList = new ArrayList<LiveFanceInfo>();
        this.fragment = fragment;
    }

    /**
     * The relation is stored before sending, because getView, onClick and the 10013 reply all
     * branch on it. Whether the reply replaces the list or appends to it depends on which id the
     * caller passes: 10011 or 10012.
     */
    public final void loadFanList(int requestId, String lastId, int relation) {
        relationType = relation;
        String id = MySelfInfo.getInstance().getId();
        FanListRequest req = new FanListRequest(requestId, this);
        req.setParams(id, lastId, relation);

        RequestManager.getInstance().sendRequest(context, req);
    }

    /**
     * Created lazily, and only here. The reply and error handlers call the adapter directly, so
     * this must run before any reply arrives.
     */
    public final FanAdapter getAdapter() {
        if (adapter == null)
            adapter = new FanAdapter(context, fanList);

        return adapter;
    }

    /**
     * One holder per row view; it handles taps on both the follow button and the avatar. It learns
     * which row was tapped from the position tags that getView writes.
     */
    final class FanViewHolder implements View.OnClickListener {
        Context context;
        protected ZSImageView avatar;
        protected TextView nameView;
        protected Button followButton;
        View root;

        public FanViewHolder(Context context, View view) {
            this.context = context;
            // Always inflates a fresh row with no parent; the view argument is not used for
            // layout.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_fance,
                    null);
            avatar = (ZSImageView) view.findViewById(R.id.live_user_logo);
            nameView = (TextView) view.findViewById(R.id.live_user_name);
            followButton = (Button) view.findViewById(R.id.live_follow_btn);
            followButton.setOnClickListener(this);
            avatar.setOnClickListener(this);
            root = view;
            // The tag is how getView gets this holder back when the list hands it a recycled row.
            root.setTag(this);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == followButton.getId()) {
                // selectedIndex is kept so the 10013 reply can find the row it changed, so follow
                // taps are ignored until that reply arrives.
                if (following)
                    return;
                // getView stores the position as an Integer tag, so toString and parseInt recover
                // the row index; for example, tag 3 selects fanList.get(3).
                String tag = ((Button) v).getTag().toString();
                selectedIndex = Integer.parseInt(tag);
                LiveFanceInfo info = fanList.get(selectedIndex);
                // In relation 1, followType 1 sends "add" at once. followType 2 asks for
                // confirmation before sending "del". Other values do nothing.
                if (relationType == 1) {
                    if (info.getFollowType() == 1) {
                        operateFollow(info.getUserId() + "", "add");
                    } else if (info.getFollowType() == 2) {
                        // Unfollowing goes through a dialog that cannot be dismissed by touching
                        // outside it. Only the confirm button sends "del"; cancel just closes the
                        // dialog.
                        LiveDialog dialog = new LiveDialog(FanListController.this.context, R.layout.live_dialog);
                        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                        Button confirmButton = (Button) dialog.findViewById(R.id.dialog_confirm);

                        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_message_info);
                        tvTitle.setText(FanListController.this.context.getResources().getString(
                                R.string.live_follow_cancel));
                        dialog.setCanceledOnTouchOutside(false);

                        // cancel the follow
                        final String userId = info.getUserId() + "";
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                operateFollow(userId, "del");
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                } else if (relationType == 2) {
                    // In relation 2, followType 100 sends "add" at once, while 1 or 2 asks for
                    // confirmation before "del".
                    if (info.getFollowType() == 100) {
                        operateFollow(info.getUserId() + "", "add");
                    } else if (info.getFollowType() == 1 || info.getFollowType() == 2) {
                        LiveDialog dialog = new LiveDialog(FanListController.this.context, R.layout.live_dialog);
                        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                        Button confirmButton = (Button) dialog.findViewById(R.id.dialog_confirm);

                        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_message_info);
                        tvTitle.setText(FanListController.this.context.getResources().getString(
                                R.string.live_follow_cancel));
                        dialog.setCanceledOnTouchOutside(false);

                        // cancel the follow
                        final String userId = info.getUserId() + "";
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                operateFollow(userId, "del");
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }

            } else if (v.getId() == avatar.getId()) {
                // The avatar carries the same position tag as the follow button, so this opens the
                // space of the user in that row.
                String tag = avatar.getTag().toString();
                LiveFanceInfo info = fanList.get(Integer.parseInt(tag));

                LiveAccountHelper.openUserSpace(FanListController.this.context, info.getUserId());
            }

        }
    }

    /**
     * A list adapter over the fan list. Rows are drawn from the shared relationType and each
     * entry's followType.
     */
    public final class FanAdapter extends BaseAdapter {
        Context context;
        private List<LiveFanceInfo> fans;

        public final List<LiveFanceInfo> getFans() {
            return fans;
        }

        /**
         * A null argument is ignored, so the adapter keeps its current list.
         */
        public final void setFans(List<LiveFanceInfo> fans) {
            if (fans != null)
                this.fans = fans;
        }

        public FanAdapter(Context context, List<LiveFanceInfo> fans) {
            this.context = context;
            this.fans = fans;
            // A null list becomes an empty one, so getCount and getItem never meet null.
            if (this.fans == null) {
                this.fans = new ArrayList<LiveFanceInfo>();
            }
        }

        @Override
        public final int getCount() {
            return this.fans.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.fans.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position is the id, so ids are not stable when the list is replaced or added to.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            FanViewHolder holder;
            // A new holder is made only when there is no recycled row; otherwise the holder saved
            // in the row's tag is reused.
            if (convertView == null) {
                holder = new FanViewHolder(context, convertView);
            } else {
                holder = (FanViewHolder) convertView.getTag();
            }

            LiveFanceInfo info = this.fans.get(position);
            // Tags are rewritten on every bind, so a recycled row reports its current position and
            // not the one it first had.
            holder.avatar.setTag(position);
            holder.followButton.setTag(position);
            holder.avatar.a(
                    info.getUserImage(),
                    g_2.c(holder.context,
                            R.drawable.default_head));
            holder.nameView.setText(info.getNickname());

            if (relationType == 1) {
                if (info.getFollowType() == 1) {
                    holder.followButton.setBackgroundResource(R.drawable.btn_live_follow_selector);
                } else if (info.getFollowType() == 2) {
                    holder.followButton
                            .setBackgroundResource(R.drawable.btn_live_follow_together);
                }
            } else if (relationType == 2) {
                // In relation 2, followType 1 and 2 get their own backgrounds, and any other
                // value, such as 100, gets the plain follow selector.
                if (info.getFollowType() == 1) {
                    holder.followButton
                            .setBackgroundResource(R.drawable.btn_live_follow_has);
                } else if (info.getFollowType() == 2) {
                    holder.followButton
                            .setBackgroundResource(R.drawable.btn_live_follow_together);
                } else {
                    holder.followButton
                            .setBackgroundResource(R.drawable.btn_live_follow_selector);
                }
            }

            return holder.root;
        }
    }

    /**
     * The index of the row whose follow button was last tapped; the 10013 reply reads it back.
     */
    private int selectedIndex;
    /**
     * Set only by loadFanList. 1 and 2 choose different followType codes for the button state and
     * the tap action.
     */
    private int relationType;
    /**
     * True from operateFollow until the 10013 reply or error, so follow taps are dropped while a
     * request is in flight.
     */
    private boolean following;
    /**
     * The last method sent, either "add" or "del", which decides the failure toast.
     */
    private String followMethod;

    /**
     * Replies are dispatched by request id; any other id is ignored.
     */
    @Override
    public final void onHttpResponse(HttpResponse requst) {
        switch (requst.getRequestId()) {
            case 10011:
            {
                LiveFanceListResp fanListResp = (LiveFanceListResp) requst.getData();
                // fanList now points at the reply's list and no longer at the one given to the
                // adapter, so the adapter is pointed at it as well; a reply without a list
                // empties both.
                fanList = fanListResp.getList() != null ? fanListResp.getList() : new ArrayList<LiveFanceInfo>();
                adapter.setFans(fanList);
                adapter.notifyDataSetChanged();
                fragment.hideLoading();
                // The loading view is hidden first, and then either the empty view or the list is
                // shown, depending on whether any rows came back.
                if (fanList == null || fanList.size() <= 0) {
                    fragment.showEmpty();
                } else {
                    fragment.showList();
                }
            }
                break;
            case 10012:
            {
                LiveFanceListResp listResp = (LiveFanceListResp) requst.getData();
                // Adds to fanList in place; after a 10011 reply this is the adapter's list too, so
                // notifying is enough. A page without a list adds nothing.
                if (listResp.getList() != null)
                    fanList.addAll(listResp.getList());
                adapter.notifyDataSetChanged();
                fragment.showList();
            }
                break;
            case 10013:
            {
                // Cleared before anything else, so taps work again even if the update below
                // throws.
                following = false;
                LiveStatusResp resp = (LiveStatusResp) requst.getData();
                int status = resp.getStatus();
                // The row is the one saved in onClick, and its followType still holds the value
                // from before the request.
                LiveFanceInfo info = fanList.get(selectedIndex);

                // Relation 1 toggles. For example, followType 1 after "add" becomes 2, and any
                // other value, after "del", becomes 1.
                if (relationType == 1) {
                    if (info.getFollowType() == 1) {
                        ToastUtils.showToast(context, R.string.live_follow);
                        info.setFollowType(2);
                    } else {
                        ToastUtils.showToast(context, R.string.live_follow_cancel_sucess);
                        info.setFollowType(1);
                    }
                    adapter.notifyDataSetChanged();
                } else if (relationType == 2) {
                    // Relation 2 maps 1 or 2 to 100 after "del". From 100, "add" gives 2 when the
                    // reply status is 2 and gives 1 otherwise. For example, status 2 turns 100
                    // into 2, which draws the btn_live_follow_together background.
                    if (info.getFollowType() == 1 || info.getFollowType() == 2) {
                        // 取消关注
                        ToastUtils.showToast(context, R.string.live_follow_cancel_sucess);
                        info.setFollowType(100);
                    } else if (info.getFollowType() == 100) {
                        ToastUtils.showToast(context, R.string.live_follow);
                        if (status == 2) {
                            info.setFollowType(2);
                        } else {
                            info.setFollowType(1);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

                break;
        }
    }

    @Override
    public final void onHttpError(HttpResponse requst) {
        switch (requst.getRequestId()) {
            case 10011:
                // A failed first page shows the error view and leaves the list as it was.
                fragment.showError();
                break;
            case 10012:
                // A failed further page redraws the current rows and falls back to the empty view
                // only when there are none.
                adapter.setFans(fanList);
                adapter.notifyDataSetChanged();
                if (fanList == null || fanList.size() <= 0) {
                    fragment.showEmpty();
                }
                break;
            case 10013:
                requst.getData();
                // Clearing the flag lets the user tap again after a failure, and the row's
                // followType is left unchanged.
                following = false;
                // The toast names the method that was sent.
                if ("add".equals(followMethod)) {
                    ToastUtils.showToast(context, R.string.live_follow_failed);
                } else {
                    ToastUtils.showToast(context, R.string.live_follow_cancel_failed);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The flag and method are set before sending, so a second tap is dropped and the error handler
     * knows which toast to show.
     */
    public final void operateFollow(String userId, String method) {
        String id = MySelfInfo.getInstance().getId();
        following = true;
        followMethod = method;
        FollowRequest req = new FollowRequest(10013, this);
        req.setParams(id, userId, method);

        RequestManager.getInstance().sendRequest(context, req);
    }

    /**
     * Reads the adapter's list, not fanList, and returns the id of the last row as a string, or
     * "0" when the list is null or empty.
     */
    public final String getLastId() {
        List<LiveFanceInfo> datas = adapter.getFans();
        String lastId = "0";
        if (datas == null) {
            lastId = "0";
        } else {
            if (datas.size() == 0) {
                lastId = "0";
            } else {
                LiveFanceInfo data = datas.get(datas.size() - 1);
                lastId = data.getId() + "";
            }
        }

        return lastId;
    }

}
