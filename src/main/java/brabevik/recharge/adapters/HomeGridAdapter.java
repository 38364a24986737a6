/*
 * Feeds a grid of home menu tiles from a list of HomeMenuItem, each tile showing the item's title
 * and drawable. getView uses the holder pattern: a newly inflated tile stores a HomeMenuItemHolder
 * in its tag, and a recycled tile gets it back from that tag, so the views are looked up only once
 * per tile.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class HomeGridAdapter extends BaseAdapter {

    private List<HomeMenuItem> homeMenuItems;
    private Context ctx;
    private LayoutInflater inflater;
    private int[] colorArr = new int[]{R.color.blue_400, R.color.purple_200, R.color.yellow,
    R.color.pink_200, R.color.green, R.color.orange, R.color.red_300, R.color.grey, R.color.lime,
            R.color.cyan, R.color.teal_400, R.color.brown_200, R.color.indigo, R.color.cardview_shadow_start_color,
            R.color.light_orange};

    public HomeGridAdapter(List<HomeMenuItem> homeMenuItems, Context ctx) {
        this.homeMenuItems = homeMenuItems;
        this.ctx = ctx;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return homeMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return homeMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeMenuItemHolder homeMenuItemHolder;

        // A null convertView means there is no recycled tile to reuse, so a new one is inflated
        // and its holder is stored as the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.inflate_home_menu_item, parent,false);
            homeMenuItemHolder = new HomeMenuItemHolder();
            homeMenuItemHolder.imgMenuItem = convertView.findViewById(R.id.imgMenuItem);
            homeMenuItemHolder.lblMenuName = convertView.findViewById(R.id.lblMenuName);
            convertView.setTag(homeMenuItemHolder);
        }
        else {
            homeMenuItemHolder = (HomeMenuItemHolder)convertView.getTag();
        }

        // Title and image are set on every call, new or recycled, so a reused tile never shows the
        // previous item.
        homeMenuItemHolder.lblMenuName.setText(homeMenuItems.get(position).title);
        homeMenuItemHolder.imgMenuItem.setImageResource(homeMenuItems.get(position).drawableId);
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter and only caches the two views of
     * a tile.
     */
    static class HomeMenuItemHolder{
        TextView lblMenuName;
        ImageView imgMenuItem;
    }
}
