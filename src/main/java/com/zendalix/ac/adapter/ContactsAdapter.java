/*
 * Lists contacts by name and number. Tapping a row starts a phone call to that contact's number. A
 * contact is identified by name; a change of number counts as a content change.
 */
package com.zendalix.ac.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;

public class ContactsAdapter extends AbstractRVAdapter<AG300Response.FAEContactInfoItem, ContactsAdapter.ContactsViewHolder> {

    public ContactsAdapter() {
        super(new ItemCallback<AG300Response.FAEContactInfoItem>() {
            @Override
            public boolean areItemsTheSame(AG300Response.FAEContactInfoItem oldItem, AG300Response.FAEContactInfoItem newItem) {
                // Two entries with the same name count as the same row.
                return oldItem.name.equals(newItem.name);
            }

            @Override
            public boolean areContentsTheSame(AG300Response.FAEContactInfoItem oldItem, AG300Response.FAEContactInfoItem newItem) {
                return oldItem.number.equals(newItem.number);
            }
        });
    }

    @NonNull
    @Override
    public ContactsViewHolder _onCreateViewHolder(@NonNull View view, int viewType) {
        return new ContactsViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(@NonNull ContactsViewHolder viewHolder, AG300Response.FAEContactInfoItem itemData, int position) {
        viewHolder.nameTV.setText(itemData.name);
        viewHolder.numberTV.setText(itemData.number);

        // Bound again on each bind, so a recycled row calls the number it currently shows.
        viewHolder.itemView.setOnClickListener(view -> startActivityCallFAE(view.getContext(), itemData));
    }

    private void startActivityCallFAE(@NonNull Context context, AG300Response.FAEContactInfoItem itemData) {
        // ACTION_CALL places the call directly instead of opening the dialer. Android allows it
        // only when the app holds the CALL_PHONE permission, and otherwise throws
        // SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemData.number));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_contacts_item;
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {

        TextView nameTV;
        TextView numberTV;

        ContactsViewHolder(View itemView) {
            super(itemView);

            nameTV = itemView.findViewById(R.id.contact_name);
            numberTV = itemView.findViewById(R.id.contact_number);
        }
    }
}
