/*
 * Feeds a list of Store records to an adapter view such as a spinner, one row per store showing
 * its system number and name. The constructor keeps the caller's list and an inflater. getView
 * inflates a row once, caches its two text views in an ItemHolder stored as the view tag, and
 * rebinds them for each position. addItem appends to that same list.
 */
package com.daldevia.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.Store;

import java.util.List;

/**
 * 店铺选择项List
 */
public class ShopSpinnerAdapter extends BaseAdapter {
    private static final String LOG_TAG = ShopSpinnerAdapter.class.getName();
    private List<Store> listStore;
    private LayoutInflater inflater;
    private Context mcontext;

    /**
     * The list is kept by reference, so later changes by the caller or through addItem show up in
     * getCount and getView.
     */
    public ShopSpinnerAdapter(List<Store> listShop, Context context) {
        try {
            listStore = listShop;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mcontext = context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCount() {
        return listStore.size();
    }

    public Object getItem(int position) {
        return listStore.get(position);
    }

    /**
     * Ids are just positions, so they shift when items are inserted before them.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View nView = convertView;

        try {
            ItemHolder holder;
            if (nView == null) {
                nView = inflater.inflate(R.layout.spinner_shop_item, null);
                holder = new ItemHolder();
                holder.txtSysNo = (TextView) nView.findViewById(R.id.spinnershop_list_itemsysno);
                holder.txtName = (TextView) nView.findViewById(R.id.spinnershop_itemname);
                nView.setTag(holder);
            } else {
                holder = (ItemHolder) nView.getTag();
            }

            Store shop = listStore.get(position);

            holder.txtSysNo.setText(String.valueOf(shop.getSysNo()));
            holder.txtName.setText(shop.getStoreName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nView;
    }

    /**
     * Appends only; the view redraws after notifyDataSetChanged is called.
     */
    public void addItem(Store detail) {
        listStore.add(detail);
    }

    private static class ItemHolder {
        public TextView txtName;
        public TextView txtSysNo;
    }

}
