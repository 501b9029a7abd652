package com.gl.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter that keeps rows in a List and builds a holder of type H once per new row view. After the
 * filter first runs, add, addAll, insert, remove, removeAt and clear write both to the rows and to
 * the full copy that it took, and each filtering makes its results the rows that getCount, getItem,
 * getPosition and sort use.
 */
public abstract class BaseArrayAdapter<T, H> extends BaseAdapter {

    private Context context;

    private List<T> items;

    private int layoutResource;

    private final Object lock = new Object();

    /**
     * Null until the filter first runs, then a snapshot copy of items taken at that moment. Access
     * is guarded by lock.
     */
    private ArrayList<T> originalItems;

    private LayoutInflater inflater;

    /**
     * Every notifyDataSetChanged sets this back to true, so setNotifyOnChange(false) only holds
     * off refreshes until the next notify.
     */
    private boolean notifyOnChange = true;

    private ArrayFilter filter;


    /**
     * <p>Constructor to create a {@link BaseArrayAdapter}</p>
     *
     * @param context        context The application's context.
     * @param layoutResource layoutResource The layout resource ID for an item
     */
    public BaseArrayAdapter(Context context, int layoutResource) {
        this.layoutResource = layoutResource;
        this.context = context;
        items = new ArrayList<T>();
    }

    /**
     * <p>Constructor to create a {@link BaseArrayAdapter}</p>
     *
     * @param context        context
     * @param layoutResource layoutResource
     * @param items          items
     */
    public BaseArrayAdapter(Context context, int layoutResource, List<T> items) {
        // The caller's list is kept, not copied. A null list still gives getCount 0, but add,
        // getItem and sort need a non-null list.
        this.items = items;
        this.layoutResource = layoutResource;
        this.context = context;
    }

    /**
     * <p>Description:add</p>
     *
     * @param object object
     */
    public void add(T object) {
        // The lock guards the copy because performFiltering reads it on the filter's worker
        // thread.
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.add(object);
                items.add(object);
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        } else {
            items.add(object);
            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * <p>Description:addAll</p>
     *
     * @param collection collection
     */
    public void addAll(Collection<T> collection) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.addAll(collection);
                items.addAll(collection);
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        } else {
            items.addAll(collection);
            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * <p>Description:insert</p>
     *
     * @param object object
     * @param index  index
     */
    public void insert(T object, int index) {
        if (originalItems != null) {
            synchronized (lock) {
                // index counts in the rows and must be between 0 and getCount(), or add throws
                // IndexOutOfBoundsException before either list changes.
                items.add(index, object);
                originalItems.add(index, object);
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        } else {
            items.add(index, object);
            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * <p>Description:remove</p>
     *
     * @param object object
     */
    public void remove(T object) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.remove(object);
                items.remove(object);
            }
        } else {
            items.remove(object);
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * <p>Description:removeAt</p>
     *
     * @param index index
     */
    public T removeAt(int index) {
        // An out-of-range index throws. Null comes back only if the stored element itself is null.
        T t = null;
        if (originalItems != null) {
            synchronized (lock) {
                t = items.remove(index);
                originalItems.remove(t);
            }
        } else {
            t = items.remove(index);
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
        return t;
    }

    /**
     * <p>Description:clear</p>
     */
    public void clear() {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.clear();
                items.clear();
            }
        } else {
            items.clear();
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * <p>
     * Description:sort
     * </p>
     *
     * @param comparator comparator
     */
    public void sort(Comparator<? super T> comparator) {
        // Only items is sorted, never the full copy.
        Collections.sort(items, comparator);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * <p>Description:notifyDataSetChanged</p>
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Turns automatic refresh back on, so a batch started with setNotifyOnChange(false) ends
        // here.
        notifyOnChange = true;
    }

    /**
     * <p>Description:setNotifyOnChange</p>
     *
     * @param notifyOnChange notifyOnChange
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * <p>Description:getContext</p>
     *
     * @return Context return
     */
    public Context getContext() {
        return context;
    }

    /**
     * <p>Description:getCount</p>
     *
     * @return int
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * <p>Description:getItem</p>
     *
     * @param position position
     * @return T
     */
    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * <p>Description:getPosition</p>
     *
     * @param object object
     * @return int
     */
    public int getPosition(T object) {
        return items.indexOf(object);
    }

    /**
     * <p>Description:getItemId</p>
     *
     * @param position position
     * @return long return
     */
    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id moves to another item after an insert or removal.
        return position;
    }

    /**
     * <p>Description:getView</p>
     *
     * @param position    position
     * @param convertView convertView
     * @param parent      parent
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        H holder;

        // A new row gets its holder created and initialised once and kept as the view tag.
        // Recycled rows reuse that tag, so initHolder only sees the position the row was first
        // built for.
        if (convertView == null) {
            view = createView();
            holder = createHolder();
            initHolder(position, view, holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (H) view.getTag();
        }
        // Both bind steps run for every row, new or recycled, so they must reset every field they
        // touch.
        T data = getItem(position);
        bindView(position, holder, data);
        bindExtras(position, holder, data);
        return view;
    }

    protected View createView() {
        // With a null root, the layout_ attributes on the item layout's root view are not applied.
        return getInflater().inflate(layoutResource, null);
    }

    /**
     * createHolder
     *
     * @return H
     */
    protected abstract H createHolder();

    /**
     * initHolder
     *
     * @param position position
     * @param view     view
     * @param holder   holder
     */
    protected abstract void initHolder(int position, View view, H holder);

    /**
     * bindView
     *
     * @param position position
     * @param holder   holder
     * @param data     data
     */
    protected abstract void bindView(int position, H holder, T data);

    /**
     * bindExtras
     *
     * @param position position
     * @param holder   holder
     * @param data     data
     */
    protected abstract void bindExtras(int position, H holder, T data);

    /**
     * <p>Description:getFilter</p>
     *
     * @return Filter return
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * {@link Filter} implementation that filters constraints with the prefix
     * of the array items
     */
    private class ArrayFilter extends Filter {

        /**
         * <p>Description:performFiltering</p>
         *
         * @param constraint constraint
         * @return FilterResults return
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Only the first run copies items. Later runs filter that first copy.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // A null or empty constraint returns a full copy of the snapshot.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<T>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Case-insensitive prefix match, first on the whole toString text, then on each
                // space-separated word. For "green apple", "gr" and "app" match, "ple" does not.
                // Elements must not be null.
                String filterString = constraint.toString().toLowerCase();

                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(originalItems);
                }
                int count = values.size();

                ArrayList<T> newValues = new ArrayList<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(filterString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(filterString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        /**
         * <p>Description:publishResults</p>
         *
         * @param constraint constraint
         * @param results    results
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public LayoutInflater getInflater() {
        if (inflater == null) {
            // Created once from the adapter's context and reused after that.
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

}
