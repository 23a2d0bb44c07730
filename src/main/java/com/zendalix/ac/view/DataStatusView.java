/*
 * Callback for a screen that lists data status items.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

public interface DataStatusView extends BaseView {

    void updateDatas(List<AG300Response.DataStatusInfoItem> statusInfoItems);
}
