package com.gl.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 带头尾的recyclerview
 * （供子类继承，子类使用时需要实现所有的方法）
 */
public abstract class HeaderRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Header and footer take the two lowest int values, and body types are shifted up by
     * TYPE_OFFSET. Body types from Integer.MAX_VALUE - 2 up are refused with an
     * IllegalStateException, so none wraps round to the header's or footer's type.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = TYPE_HEADER + 1;
    private static final int TYPE_OFFSET = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        // Takes back the offset added in getItemViewType, so body type 0 arrives as 2 and is
        // passed on as 0.
        return onCreateBasicItemViewHolder(parent, viewType - TYPE_OFFSET);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type is checked as well as position, so without a header, position 0 is bound as a
        // body item.
        if (position == 0 && holder.getItemViewType() == TYPE_HEADER) {
            onBindHeaderView(holder, position);
        } else if (position == getItemCount() - 1
                && holder.getItemViewType() == TYPE_FOOTER) {
            onBindFooterView(holder, position);
        } else {
            // With a header, adapter position 3 is body item 2.
            int adjustPosition = position - (hasHeader() ? 1 : 0);
            onBindBasicItemView(holder, adjustPosition);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 body items with a header and a footer give a count of 7.
        int itemCount = getBasicItemCount();
        if (hasHeader()) {
            itemCount++;
        }
        if (hasFooter()) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when hasHeader() is true. Otherwise it is a body item.
        if (position == 0 && hasHeader()) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && hasFooter()) {
            return TYPE_FOOTER;
        }
        // Body types are asked for by body index, as onBindViewHolder binds them.
        int basicItemType = getBasicItemType(position - (hasHeader() ? 1 : 0));
        if (basicItemType >= Integer.MAX_VALUE - 2) {
            throw new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by " + TYPE_OFFSET + ".");
        }
        return basicItemType + TYPE_OFFSET;
    }

    /**
     * 主体itemview的itemType
     *
     * @param position
     * @return int返回主体itemType
     * @see #getItemViewType(int)
     */
    public abstract int getBasicItemType(int position);

    /**
     * viewType为TYPE_HEADER时创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return ViewHolder
     */
    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * 第0项为TYPE_HEADER时绑定数据
     *
     * @param holder
     * @param position
     */
    public abstract void onBindHeaderView(RecyclerView.ViewHolder holder, int position);

    /**
     * viewType为TYPE_FOOTER时创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return ViewHolder
     */
    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    /**
     * TYPE_FOOTER项数据绑定
     *
     * @param holder
     * @param position
     */
    public abstract void onBindFooterView(RecyclerView.ViewHolder holder, int position);

    /**
     * 是否有header
     *
     * @return
     */
    public abstract boolean hasHeader();

    /**
     * 创建主体item的ViewHolder，viewType已减去偏移量
     *
     * @param parent
     * @param viewType
     * @return
     */
    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 主体item数据绑定，position已去掉header占位
     *
     * @param holder
     * @param position
     */
    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    /**
     * 是否有footer
     *
     * @return boolean是否添加底部
     */
    public abstract boolean hasFooter();

    /**
     * item count个数
     *
     * @return Item size
     */
    public abstract int getBasicItemCount();
}
