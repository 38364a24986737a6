/*
 * Shows a list of providers for one recharge type and returns the chosen one to the caller as an
 * activity result. The caller's recharge_option extra (mobile by default, or dth or postpaid)
 * selects three parallel resource arrays: names, keys and icons. The adapter draws rows from them
 * by position, and a click sends back the name and key found at that same position.
 */
package brabevik.recharge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brabevik.recharge.R;

public class ListOptions extends Activity {

    /**
     * The adapter counts rows by arrMobile and reads arrRechargeKey and arrImages at the same
     * index, so the other two need at least as many entries.
     */
    String[] arrMobile;
    String[] arrRechargeKey;
    TypedArray arrImages;
    Activity thisActivity;
    Resources res;
    String recharge_option = "mobile";//default

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.list_options);
        thisActivity = this;
        res = this.getResources();

        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The TypedArray obtained in initialize is recycled here; the null check covers an option
        // value that matched no branch.
        if (arrImages != null) {
            arrImages.recycle();
        }
    }

    private void initialize() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("recharge_option")) {
                recharge_option = extras.getString("recharge_option");
            }
        }

        // Matching is case-insensitive; mobile and dth are rewritten in lowercase, while postpaid
        // keeps the caller's spelling.
        if (recharge_option.equalsIgnoreCase("mobile")) {
            recharge_option = "mobile";
            arrMobile = res.getStringArray(R.array.provider_names);
            arrRechargeKey = res.getStringArray(R.array.mobile_items_recharge_key);
            arrImages = res.obtainTypedArray(R.array.nav_drawer_icons);
        } else if (recharge_option.equalsIgnoreCase("dth")) {
            recharge_option = "dth";
            arrMobile = res.getStringArray(R.array.dth_items);
            arrRechargeKey = res.getStringArray(R.array.dth_items_recharge_key);
            arrImages = res.obtainTypedArray(R.array.dth_icons);
        } else if (recharge_option.equalsIgnoreCase("postpaid")) {
            arrMobile = res.getStringArray(R.array.postpaid_mobile_items);
            arrRechargeKey = res.getStringArray(R.array.postpaid_items_recharge_key);
            arrImages = res.obtainTypedArray(R.array.postpaid_mobile_icons);
        }

        ((ListView) findViewById(R.id.listOptions)).setAdapter(new MobileListAdapter());
        ((ListView) findViewById(R.id.listOptions)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Return the chosen provider to the caller
                Intent i = new Intent(thisActivity, HomeRecharge.class);
                // The extra mobile carries the displayed name and recharge_key carries the key
                // from the same row.
                i.putExtra("mobile", arrMobile[pos]);
                i.putExtra("recharge_key", arrRechargeKey[pos]);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

    }

    class MobileListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public MobileListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrMobile.length;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the recharge key rather than the displayed name.
            return arrRechargeKey[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a reused view has its text
            // and icon replaced below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mobile_list_item, parent, false);
            }

            ImageView imgProvider = convertView.findViewById(R.id.imgListItem);
            TextView lblProvider = convertView.findViewById(R.id.lblListItem);
            lblProvider.setText(arrMobile[pos]);
            // getResourceId falls back to -1 when the icon entry at pos holds no resource.
            imgProvider.setImageResource(arrImages.getResourceId(pos, -1));
            return convertView;
        }

    }

}
