/*
 * Shows a list of UserData entries in a RecyclerView, each row giving the user name, shop name and
 * balance behind a text prefix. Rows come from inflate_userlist and are held by the public inner
 * UserListHolder. onBindViewHolder looks up the entry by position and writes the three labels.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.UserData;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<UserData> userDatas;
    Context mCtx;

    public UserListAdapter(List<UserData> userDatas, Context mCtx) {
        this.userDatas = userDatas;
        this.mCtx = mCtx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_userlist, parent,
                false);

        return new UserListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserData userData = userDatas.get(position);

        UserListHolder userListHolder = (UserListHolder) holder;
        // Each label is built by string concatenation, so a null field prints as the word null
        // after the prefix, for example "UserName: null".
        userListHolder.lblUserName.setText("UserName: " + userData.USERNAME);
        userListHolder.lblShopName.setText("ShopName: " + userData.SHOPNAME);
        userListHolder.lblBalance.setText("Balanace: " + userData.BALANCE);
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the list, so changes to the list show only after the
        // caller notifies the adapter.
        return userDatas.size();
    }

    public class UserListHolder extends RecyclerView.ViewHolder {
        TextView lblShopName, lblUserName, lblBalance;

        public UserListHolder(View itemView) {
            super(itemView);

            lblUserName = itemView.findViewById(R.id.lblUserName);
            lblShopName = itemView.findViewById(R.id.lblShopName);
            lblBalance = itemView.findViewById(R.id.lblBalance);
        }
    }
}
