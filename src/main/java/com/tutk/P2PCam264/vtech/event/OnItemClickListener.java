package com.tutk.P2PCam264.vtech.event;

import android.view.View;

/**
 * Item 单击及长按事件的监听器
 */
public interface OnItemClickListener {
    /**
     * Item 单击时回调
     * @param position  该 Item 在列表中的索引
     */
    void onItemClick(final View itemView, final int position);

    /**
     * Item 长按时回调
     * @param position  该 Item 在列表中的索引
     */
    void onItemLongClick(final View itemView, final int position);
}
