/*
 * A list-backed base adapter for Android list views: subclasses supply generateView to build a row
 * and fillData to bind the item at a position, and getView links the two by reusing convertView.
 * The add, remove and clear methods change the backing list under a private lock. None of them
 * calls notifyDataSetChanged, so the view only shows changes after the caller does.
 */
package cn.obvoto.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RKBaseAdapter<T> extends BaseAdapter {
    private final Object LOCK = new Object();

    /**
     * The backing list. It is never null after either constructor runs, so count and item lookups
     * read it directly.
     */
    protected List<T> mData;

    public List<T> getmData() {
        return mData;
    }

    protected LayoutInflater mInflater;

    public RKBaseAdapter(Context context) {

        mData = new ArrayList<T>();
        init(context);
    }

    public RKBaseAdapter(Context context, List<T> initData) {

        // A non-null initData is kept as given, not copied, so later changes made through that
        // list show up in the adapter too.
        mData = initData == null ? new ArrayList<T>() : initData;
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 增加一个数据项
     *
     * @param t 数据项
     */
    public void add(T t) {
        synchronized (LOCK) {
            mData.add(t);
        }
    }

    /**
     * 增加一个数据项
     *
     * @param t 数据项
     */
    public void add(int position, T t) {
        synchronized (LOCK) {
            mData.add(position, t);
        }
    }

    /**
     * 增加多个数据项
     *
     * @param newData 数据项集合
     */
    public void addAll(Collection<T> newData) {
        // A null collection is ignored rather than passed to the list.
        if (newData != null) {

            synchronized (LOCK) {
                mData.addAll(newData);
            }
        }
    }

    /**
     * 增加多个数据项
     *
     * @param newData 数据项集合
     */
    public void addAll(int position, Collection<T> newData) {
        if (newData != null) {

            synchronized (LOCK) {
                mData.addAll(position, newData);
            }
        }
    }

    /**
     * 删除数据项
     *
     * @param position 项下标
     */
    public void remove(int position) {
        synchronized (LOCK) {
            mData.remove(position);
        }
    }

    /**
     * 删除数据项
     *
     * @param t 项
     */
    public void remove(T t) {
        synchronized (LOCK) {
            mData.remove(t);
        }
    }

    /**
     * 删除多个数据项
     *
     * @param rmData 数据项数组
     */
    public void removeAll(Collection<T> rmData) {
        synchronized (LOCK) {
            mData.removeAll(rmData);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            mData.clear();
        }
    }

    /**
     * @return 是否包含该数据项
     */
    public boolean contain(T t) {
        // A null argument returns false without scanning. Otherwise the match uses equals on each
        // stored item, under the lock.
        boolean result = false;
        if (t != null) {
            synchronized (LOCK) {

                for (T _t : mData) {
                    if (_t.equals(t)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 清空已有数据，添加新的数据列表
     *
     * @param newData 数据列表
     */
    public void refresh(Collection<T> newData) {
        // The list is cleared even when newData is null, so refresh(null) leaves the adapter
        // empty.
        this.clear();
        if (newData != null)
            this.addAll(newData);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the item when the list
        // shifts.
        return position;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getCount() {
        if (mData == null || mData.isEmpty()) {
            return 0;
        }
        return mData.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when there is no view to recycle, but fillData runs on every
        // call, so it must reset all row state.
        if (convertView == null) {
            convertView = generateView(position, parent);
        }
        fillData(position, convertView);
        return convertView;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillData(int position, View convertView);

}
