/*
 * Shows the accounts as swipeable rows with a name, the online state and a delete button that
 * appears when a row is swiped open. Rows are matched by address and count as unchanged when the
 * registration state and the alias (null treated as empty) are equal. Tapping a closed row opens
 * AddAccountActivity with its account. Starting to swipe a row open removes that tap action and
 * closes any other open row, and closing the row restores it. Deleting submits a copy of the list
 * without the account, unregisters its address from MultiNetManager and removes it through
 * AccountUtils. When no accounts remain it publishes BackToLoginPageEvent instead of closing the
 * open row.
 */
package com.zendalix.ac.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.AddAccountActivity;
import com.zendalix.ac.event.BackToLoginPageEvent;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountsAdapter extends AbstractRVAdapter<SimpleAccount, AccountsAdapter.AccountsViewHolder> {
    /**
     * The one row whose swipe is open, or null; it is shared by all holders so that only one row
     * stays open.
     */
    private SwipeLayout mSwipeLayout;

    public AccountsAdapter() {
        super(new AbstractRVAdapter.ItemCallback<SimpleAccount>() {

            @Override
            public boolean areItemsTheSame(SimpleAccount oldItem, SimpleAccount newItem) {
                return oldItem.getAddress().equals(newItem.getAddress());
            }

            @Override
            public boolean areContentsTheSame(SimpleAccount oldItem, SimpleAccount newItem) {
                // The registration state is compared first, and the aliases only when the states
                // match.
                boolean result = oldItem.isRegistered() == newItem.isRegistered();

                if (result) {
                    // Null aliases count as empty text, so a change from null to "" is not
                    // reported and the row is not rebound.
                    String oldAlias = oldItem.getAlias() != null ? oldItem.getAlias() : "";
                    String newAlias = newItem.getAlias() != null ? newItem.getAlias() : "";
                    result = oldAlias.equals(newAlias);
                }

                return result;
            }

        });
    }

    @Override
    @NonNull
    public AccountsViewHolder _onCreateViewHolder(@NonNull View root, int viewType) {
        return new AccountsViewHolder(root);
    }

    @Override
    public void _onBindViewHolder(@NonNull AccountsViewHolder vh, SimpleAccount item, int position) {
        vh.gateWayNameTV.setText(item.getServerAlias());

        vh.gateWayStatusIV.setImageResource(item.isRegistered() ? R.mipmap.gateway_online : R.mipmap.gateway_offline);

        vh.gateWayStatusTV.setText(item.isRegistered() ? R.string.account_status_online_txt : R.string.account_status_offline_txt);
        // Offline rows use a light grey of rgb 180, 180, 180 instead of white.
        vh.gateWayStatusTV.setTextColor(item.isRegistered() ? Color.WHITE : Color.rgb(180, 180, 180));

        //==== click open modify page ================================================================
        if (vh.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
            vh.gatewayInfoLayout.setOnClickListener(view -> {
                Context context = view.getContext();
                openModifyAccountActivity(context, item);
            });
        }

        //==== Register listener of SwipeLayout =======================================================
        vh.setSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Dropping the tap action while opening keeps a swipe gesture from also opening
                // the modify page.
                vh.gatewayInfoLayout.setOnClickListener(null);
                keepOneSwipeLayoutOpen(layout);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                vh.gatewayInfoLayout.setOnClickListener(view -> {
                    Context context = view.getContext();
                    openModifyAccountActivity(context, item);
                });
            }

        });

        //==== Click delete button ====================================================================
        vh.swipeDeleteBTN.setOnClickListener(v -> {
            Context context = v.getContext();
            removeSimpleAccount(context, item);
        });

    }

    private void closeOpenedSwipeLayout() {
        if (mSwipeLayout != null) {
            mSwipeLayout.close(true);
            mSwipeLayout = null;
        }
    }

    /**
     * A different open row is closed with animation before this one becomes the tracked row;
     * opening the same row again just keeps it tracked.
     */
    final void keepOneSwipeLayoutOpen(SwipeLayout layout) {
        if (layout != mSwipeLayout) {
            closeOpenedSwipeLayout();
        }
        mSwipeLayout = layout;
    }

    final void openModifyAccountActivity(Context context, SimpleAccount account) {
        // The page is started only from an AppCompatActivity context; otherwise the tap does
        // nothing.
        if ((account != null) && (context instanceof AppCompatActivity)) {
            Intent intent = new Intent(context, AddAccountActivity.class);
            intent.putExtra("Key_Account", (Parcelable) account);
            context.startActivity(intent);
        }
    }

    private void removeSimpleAccount(Context context, SimpleAccount account) {
        if ((account != null) && (context instanceof AppCompatActivity)) {
            // A new list is needed because the current one is read-only and the differ ignores a
            // list identical to the one it holds.
            List<SimpleAccount> list = new ArrayList<>(getItems());
            // Removal uses SimpleAccount.equals; if nothing is removed, no unregister or delete
            // follows.
            if (!list.remove(account)) {
                return;
            }

            submitList(list);

            final String address = account.getAddress();
            MultiNetManager.instance().unregister(address);

            AccountUtils.removeAccount(account);

            //全部删除完，整个APP退回Login界面
            if (CommonUtils.isEmpty(list)) {
                // Returns before closing the open row, since the whole app goes back to the login
                // page.
                EventBusPublisher.instance().publish(new BackToLoginPageEvent());
                return;
            }

            // Closes whichever row is tracked as open and forgets it.
            closeOpenedSwipeLayout();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_accounts_item;
    }

    class AccountsViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout gatewayInfoLayout;
        private SwipeLayout swipeLayout;
        private TextView gateWayNameTV;
        private ImageView gateWayStatusIV;
        private TextView gateWayStatusTV;
        private FrameLayout swipeDeleteBTN;
        private SwipeLayout.SwipeListener swipeListener;

        AccountsViewHolder(View root) {
            super(root);
            swipeLayout = root.findViewById(R.id.swipeLayout);
            gatewayInfoLayout = swipeLayout.findViewById(R.id.gateway_info_layout);
            gateWayNameTV = gatewayInfoLayout.findViewById(R.id.gateway_name_tv);
            gateWayStatusIV = gatewayInfoLayout.findViewById(R.id.gateway_status_iv);
            gateWayStatusTV = gatewayInfoLayout.findViewById(R.id.gateway_status_tv);
            swipeDeleteBTN = swipeLayout.findViewById(R.id.swipeDelete_btn);
            // A tap on an open row closes it.
            swipeLayout.setClickToClose(true);
        }

        void setSwipeListener(SwipeLayout.SwipeListener listener) {
            // The previous listener is removed so that each holder has only one listener from this
            // adapter at a time.
            if (swipeListener != null) {
                swipeLayout.removeSwipeListener(swipeListener);
            }

            swipeListener = listener;
            swipeLayout.addSwipeListener(swipeListener);
        }
    }
}
