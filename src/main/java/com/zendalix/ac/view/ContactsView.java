/*
 * Callback for a screen that lists contact entries from the response.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

public interface ContactsView extends BaseView {
    void updateDatas(List<AG300Response.FAEContactInfoItem> faeContactInfoItems);

}
