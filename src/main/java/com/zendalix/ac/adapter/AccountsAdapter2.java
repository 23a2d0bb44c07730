/*
 * Shows saved accounts as swipeable rows, each with a gateway name and an online or offline
 * status. Every bind gives the row's swipe layout a new listener: tapping the content opens the
 * account edit screen, tapping the menu deletes the account, and each open or close report updates
 * mSwipeLayout, the one row whose menu is tracked as open. Deleting submits a copy of the list
 * without that account, unregisters its address from the network manager and removes the stored
 * account. If the list is then empty, a back-to-login event is published; otherwise the open menu
 * is closed.
 */
package com.zendalix.ac.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.AddAccountActivity;
import com.zendalix.ac.event.BackToLoginPageEvent;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.widget.MySwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class AccountsAdapter2 extends AbstractRVAdapter<SimpleAccount, AccountsAdapter2.AccountsViewHolder> {

    /**
     * The row whose swipe menu was last reported open, or null. keepOneSwipeLayoutOpen sets it and
     * closeOpenedSwipeLayout clears it.
     */
    private MySwipeLayout mSwipeLayout;

    public AccountsAdapter2() {
        super(new ItemCallback<SimpleAccount>() {
            @Override
            public boolean areItemsTheSame(SimpleAccount oldItem, SimpleAccount newItem) {
                // Rows are matched by address alone, so two accounts with the same address count
                // as the same row.
                return oldItem.getAddress().equals(newItem.getAddress());
            }

            @Override
            public boolean areContentsTheSame(SimpleAccount oldItem, SimpleAccount newItem) {

                // Null alias, password or username is compared as "", so null against "" counts as
                // unchanged and cannot throw. For example, alias null before and "" after gives no
                // content change.
                return oldItem.isRegistered() == newItem.isRegistered()
                        && (oldItem.getAlias() == null ? "" : oldItem.getAlias()).equals(newItem.getAlias() == null ? "" : newItem.getAlias())
                        && (oldItem.getPassword() == null ? "" : oldItem.getPassword()).equals(newItem.getPassword() == null ? "" : newItem.getPassword())
                        && (oldItem.getUsername() == null ? "" : oldItem.getUsername()).equals(newItem.getUsername() == null ? "" : newItem.getUsername());
            }
        });
    }

    @NonNull
    @Override
    public AccountsViewHolder _onCreateViewHolder(@NonNull View view, int viewType) {
        return new AccountsViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(@NonNull AccountsViewHolder holder, SimpleAccount itemData, int position) {

        holder.gateWayNameTV.setText(itemData.getServerAlias());

        // Status icon, text and colour all follow isRegistered: white text when online, grey (180,
        // 180, 180) when offline.
        holder.gateWayStatusIV.setImageResource(itemData.isRegistered() ? R.mipmap.gateway_online : R.mipmap.gateway_offline);

        holder.gateWayStatusTV.setText(itemData.isRegistered() ? R.string.account_status_online_txt : R.string.account_status_offline_txt);
        holder.gateWayStatusTV.setTextColor(itemData.isRegistered() ? Color.WHITE : Color.rgb(180, 180, 180));

        // The listener is replaced on every bind, so a recycled holder acts on the account it now
        // shows, not the one it showed before.
        holder.swipeLayout.setOnSwipeListener(new MySwipeLayout.OnSwipeListener() {
            @Override
            public void onSwipe(boolean isSwipeOpen, MySwipeLayout swipeLayout) {
                keepOneSwipeLayoutOpen(isSwipeOpen, swipeLayout);
            }

            @Override
            public void onContentClick(MySwipeLayout swipeLayout) {
                openModifyAccountActivity(swipeLayout.getContext(), itemData);
            }

            @Override
            public void onMenuClick(MySwipeLayout swipeLayout, View menuView) {
                removeSimpleAccount(itemData);
            }
        });
    }

    /**
     * Closes the tracked menu and forgets it. It does nothing when no menu is tracked.
     */
    private void closeOpenedSwipeLayout() {

        if (mSwipeLayout != null) {
            mSwipeLayout.closeMenu();
            mSwipeLayout = null;
        }
    }

    // Only one swipe layout may stay open at a time
    private void keepOneSwipeLayoutOpen(boolean isSwipeOpen, MySwipeLayout swipeLayout) {

        // Suppose A is open and B opens: B is not A and is open, so A closes and B becomes
        // tracked. If the tracked row reports a close, nothing changes and it stays tracked.
        if (swipeLayout != mSwipeLayout) {

            if (isSwipeOpen) {
                closeOpenedSwipeLayout();
            }
        }

        if (isSwipeOpen)
            mSwipeLayout = swipeLayout;
    }

    private void openModifyAccountActivity(Context context, SimpleAccount simpleAccount) {

        Intent intent = new Intent(context, AddAccountActivity.class);
        // SimpleAccount must be Parcelable or this cast throws. The edit screen has to read the
        // extra under the same "Key_Account" key.
        intent.putExtra("Key_Account", (Parcelable) simpleAccount);

        context.startActivity(intent);
    }

    private void removeSimpleAccount(@NonNull SimpleAccount simpleAccount) {

        // Works on a copy so the list returned by getItems is not changed in place before
        // submitList.
        List<SimpleAccount> simpleAccounts = new ArrayList<>(getItems());

        // remove matches with SimpleAccount.equals. If no element matches, it returns false and
        // nothing else (unregister, storage, events) happens.
        boolean removeHasDone = simpleAccounts.remove(simpleAccount);
        if (removeHasDone) {
            this.submitList(simpleAccounts);
            MultiNetManager.instance().unregister(simpleAccount.getAddress());
            AccountUtils.removeAccount(simpleAccount);

            // An empty list means no account is left to show, so the app returns to login instead
            // of closing a menu.
            if (CommonUtils.isEmpty(simpleAccounts)) {
                EventBusPublisher.instance().publish(new BackToLoginPageEvent());

            } else {
                closeOpenedSwipeLayout();
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_accounts_item2;
    }

    class AccountsViewHolder extends RecyclerView.ViewHolder {

        private MySwipeLayout swipeLayout;
        private ConstraintLayout gatewayInfoLayout;
        private TextView gateWayNameTV;
        private ImageView gateWayStatusIV;
        private TextView gateWayStatusTV;

        AccountsViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            gatewayInfoLayout = swipeLayout.findViewById(R.id.swipe_content_layout);
            gateWayNameTV = gatewayInfoLayout.findViewById(R.id.gateway_name_tv);
            gateWayStatusIV = gatewayInfoLayout.findViewById(R.id.gateway_status_iv);
            gateWayStatusTV = gatewayInfoLayout.findViewById(R.id.gateway_status_tv);
        }
    }
}
