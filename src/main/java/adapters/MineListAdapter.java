/*
 * Backs the ListView of the mine menu with a list of MineListInfo rows. setData replaces the list,
 * putting an empty one in place of null, then refreshes. getView reuses a recycled row and rebinds
 * its icon, title, description and background from the entry at that position.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.MineListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "mine" menu: icon (none for image id 0), title and description; a row that opens
 * nothing (invoke type 0) is drawn as a grey section header.
 */
public class MineListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null once the constructor's setData has run, so getCount and getView need no null
     * check.
     */
    private List<MineListInfo> data;

    public MineListAdapter(Context context, List<MineListInfo> data) {
        this.context = context;
        setData(data);
    }

    public List<MineListInfo> getData() {
        return data;
    }

    public void setData(List<MineListInfo> data) {
        // The given list is kept, not copied, so getData returns that same object.
        this.data = data != null ? data : new ArrayList<MineListInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mine_list_item, parent, false);
        MineListInfo info = data.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.mine_item_icon);
        // Visibility is set both ways on every bind, because a recycled row may still carry the
        // previous row's hidden icon.
        icon.setVisibility(info.getImgId() == 0 ? View.GONE : View.VISIBLE);
        // Image id 0 means no icon and is never passed to setImageResource.
        if (info.getImgId() != 0) {
            icon.setImageResource(info.getImgId());
        }
        ((TextView) view.findViewById(R.id.mine_item_title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.mine_item_describe)).setText(info.getContent());
        // Invoke type 0 gets opaque light grey and every other type gets transparent. It is reset
        // explicitly so a recycled header colour does not leak into a normal row.
        view.setBackgroundColor(info.getInvokeType() == 0 ? 0xFFEEEEEE : Color.TRANSPARENT);
        return view;
    }
}
