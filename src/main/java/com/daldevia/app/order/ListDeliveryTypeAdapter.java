/*
 * Shows delivery options as rows with id, name and a radio button, with one row checked at a time.
 * Rows are built through a cached ItemHolder. getView checks the radio only where position equals
 * selectItem, and setListSelect changes the radios of rows on screen at once after a tap. Calling
 * setSelectItem with the same position keeps the choice when rows are rebound.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.ShipTypeInfo;

import java.util.List;

/**
 * 配送方式选择项List
 */
public class ListDeliveryTypeAdapter extends BaseAdapter {
    private static final String LOG_TAG = ListDeliveryTypeAdapter.class.getName();
    private List<ShipTypeInfo> listDeliveryType;
    private LayoutInflater inflater;
    private Context mcontext;
    private int selectId;
    /**
     * -1 leaves every row unchecked until a position is set.
     */
    private int selectItem = -1;

    public ListDeliveryTypeAdapter(List<ShipTypeInfo> listPay, Context context, int nSelectId) {
        try {
            listDeliveryType = listPay;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mcontext = context;
            selectId = nSelectId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCount() {
        return listDeliveryType.size();
    }

    public Object getItem(int position) {
        return listDeliveryType.get(position);
    }

    /**
     * The position doubles as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View nView = convertView;

        try {
            ItemHolder holder;
            if (nView == null) {
                nView = inflater.inflate(R.layout.deliverytype_list_item, null);
                holder = new ItemHolder();
                holder.txtId = (TextView) nView.findViewById(R.id.deliverytype_itemid);
                holder.txtName = (TextView) nView.findViewById(R.id.deliverytype_itemname);
                holder.radioSelect = (RadioButton) nView.findViewById(R.id.deliverytype_itemradio);
                holder.txtMemo = (TextView) nView.findViewById(R.id.deliverytype_itememo);
                nView.setTag(holder);
            } else {
                holder = (ItemHolder) nView.getTag();
            }

            ShipTypeInfo DeliveryType = listDeliveryType.get(position);

            holder.txtId.setText(String.valueOf(DeliveryType.getSysNo()));
            holder.txtName.setText(DeliveryType.getShipTypeName());

            // Both branches are needed: convertView may come from a row that was checked.
            if (position == selectItem) {
                holder.radioSelect.setChecked(true);
            } else {
                holder.radioSelect.setChecked(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nView;
    }

    /**
     * Appends to the list passed to the constructor; a redraw needs notifyDataSetChanged.
     */
    public void addItem(ShipTypeInfo detail) {
        listDeliveryType.add(detail);
    }

    /**
     * A list position; for example, setSelectItem(2) checks the third row on the next getView
     * pass.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * Unchecks the radio of every visible child, then checks the one in view. Each row must carry
     * the deliverytype_itemradio id, or findViewById returns null and the exception is printed.
     */
    public void setListSelect(AdapterView<?> parent, View view) {
        try {
            // only the visible rows exist as child views
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                RadioButton btn = (RadioButton) v.findViewById(R.id.deliverytype_itemradio);
                btn.setChecked(false);
            }
            RadioButton nbtn = (RadioButton) view.findViewById(R.id.deliverytype_itemradio);
            nbtn.setChecked(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stored as each row's tag to reuse the looked-up views.
     */
    private static class ItemHolder {
        public TextView txtName;
        public TextView txtId;
        public TextView txtMemo;
        public RadioButton radioSelect;
    }

}
