/*
 * Shows one expandable group per account, each holding a single child view for that account's
 * notification setup. updateDatas replaces the list, refreshes the view and expands only the first
 * group on the first non-empty load; emptying the list re-arms that expansion. Group and child
 * both map to the same SimpleAccount, and both take their ids from its hashCode.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.view.NotifySetupChildView;
import com.zendalix.ac.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifySetupAdapter extends BaseExpandableListAdapter {
    private List<SimpleAccount> mAccounts = new ArrayList<>();
    /**
     * True until a non-empty list has been shown; set back to true when the list is emptied, so
     * the next load opens group 0 again.
     */
    private boolean isFirstRenderListView = true;

    public void updateDatas(List<SimpleAccount> accounts,@NonNull final ExpandableListView parent){
        if(accounts == null || accounts.isEmpty()){
            isFirstRenderListView = true;
            mAccounts.clear();
        }else {
            mAccounts.clear();
            mAccounts.addAll(accounts);
        }
        // Notifying before expandGroup lets the ExpandableListView know that group 0 exists before
        // it is expanded.
        notifyDataSetChanged();
        // 只展开第一个
        if(isFirstRenderListView && !mAccounts.isEmpty()){
            isFirstRenderListView = false;
            parent.expandGroup(0);
        }
    }

    @Override
    public int getGroupCount() {
        return mAccounts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every account has exactly one child, the NotifySetupChildView bound to that account.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAccounts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAccounts.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the account's hashCode while hasStableIds reports true, so two accounts
        // with equal hashCodes share an id.
        return mAccounts.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mAccounts.get(groupPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NotifySetupGroupViewHolder vh = null;
        // The holder is kept in the view's tag, so a reused convertView skips the findViewById
        // calls.
        if(convertView == null){
            convertView = UIUtils.inflate(R.layout.layout_notify_setup_header,parent,false);
            vh = new NotifySetupGroupViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (NotifySetupGroupViewHolder)convertView.getTag();
        }

        vh.gateWayNameTV.setText(mAccounts.get(groupPosition).getServerAlias());
        // A down arrow when expanded, a left arrow when collapsed.
        vh.indicatorIV.setImageResource(isExpanded ? R.mipmap.down : R.mipmap.left);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NotifySetupChildViewHolder vh = null;
        if(convertView == null){
            convertView = UIUtils.inflate(R.layout.layout_notify_setup_child,parent,false);
            vh = new NotifySetupChildViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (NotifySetupChildViewHolder)convertView.getTag();
        }

        SimpleAccount account = mAccounts.get(groupPosition);
        // The child layout's root must itself be a NotifySetupChildView, because the holder casts
        // the inflated view directly.
        vh.childItemView.updateTheAccount(account);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from selecting or highlighting the child, so interaction
        // happens inside the child view itself.
        return false;
    }

    class NotifySetupGroupViewHolder{
        TextView gateWayNameTV;
        ImageView indicatorIV;
        NotifySetupGroupViewHolder(View itemView) {
            gateWayNameTV = itemView.findViewById(R.id.gateway_name_tv);
            indicatorIV = itemView.findViewById(R.id.gateway_status_iv);
        }
    }

    class NotifySetupChildViewHolder {
        NotifySetupChildView childItemView;
        NotifySetupChildViewHolder(View itemView) {
            childItemView = (NotifySetupChildView)itemView;
        }
    }
}
