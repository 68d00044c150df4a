/*
 * Shows payment options as rows with id, name, icon and a radio button, for a list where one
 * option is picked. getView builds each row through a cached ItemHolder. It picks the icon by
 * comparing the option's system number as text against PayType constants, and checks the radio
 * only on the row whose position equals selectItem. setListSelect flips the radio buttons of
 * on-screen rows directly, while setSelectItem sets the position getView draws from; both are
 * needed for a tap to show at once and survive rebinding.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.daldevia.R;
import com.daldevia.model.PayTypeInfo;
import com.daldevia.model.util.PayType;

import java.util.List;

/**
 * 支付方式查看项List
 */
public class CheckListPayTypeAdapter extends BaseAdapter {
    private static final String LOG_TAG = CheckListPayTypeAdapter.class.getName();
    private List<PayTypeInfo> listPayType;
    private LayoutInflater inflater;
    private Context mcontext;
    private AQuery mQuery;
    private int selectId;
    /**
     * -1 matches no position, so no row is checked until setSelectItem is called.
     */
    private int selectItem = -1;

    public CheckListPayTypeAdapter(List<PayTypeInfo> listPay, Context context, int nSelectId) {
        try {
            listPayType = listPay;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mcontext = context;
            mQuery = new AQuery(context);
            selectId = nSelectId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCount() {
        return listPayType.size();
    }

    public Object getItem(int position) {
        return listPayType.get(position);
    }

    /**
     * Ids are positions, not payment system numbers; the number is shown in txtId.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View nView = convertView;

        try {
            ItemHolder holder;
            if (nView == null) {
                nView = inflater.inflate(R.layout.paytype_list_checkitem, null);
                holder = new ItemHolder();
                holder.txtId = (TextView) nView.findViewById(R.id.checkpaytype_itemid);
                holder.txtName = (TextView) nView.findViewById(R.id.checkpaytype_itemname);
                holder.ItemImage = (ImageView) nView.findViewById(R.id.checkpaytype_itemimage);
                holder.radioSelect = (RadioButton) nView.findViewById(R.id.checkpaytype_itemradio);
                nView.setTag(holder);
            } else {
                holder = (ItemHolder) nView.getTag();
            }

            PayTypeInfo paytype = listPayType.get(position);

            holder.txtId.setText(String.valueOf(paytype.getSysNo()));
            holder.txtName.setText(paytype.getPayTypeName());

            // Only codes 1, 4 and 5 set an icon. Other codes show none; the icon a recycled row
            // held is cleared first.
            holder.ItemImage.setImageDrawable(null);
            if (String.valueOf(paytype.getSysNo()).equals(PayType.CashOnDelivery)) {
                holder.ItemImage.setImageResource(R.drawable.daofu);
            }
            if (String.valueOf(paytype.getSysNo()).equals(PayType.weixin)) {
                holder.ItemImage.setImageResource(R.drawable.caifutong);
            }
            if (String.valueOf(paytype.getSysNo()).equals(PayType.zhifubao)) {
                holder.ItemImage.setImageResource(R.drawable.zhifubao);
            }

            // Set both ways because a recycled row may carry the check from another position.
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
     * Appends to the caller's list, which the adapter shares.
     */
    public void addItem(PayTypeInfo detail) {
        listPayType.add(detail);
    }

    /**
     * Takes a list position, not a system number; getView reads it on the next redraw, which needs
     * notifyDataSetChanged or a rebind.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * view must be a row of parent, such as the one passed to an item click. Rows scrolled off
     * screen are not touched; they get their state from selectItem when rebound.
     */
    public void setListSelect(AdapterView<?> parent, View view) {
        try {
            // only the visible rows exist as child views
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                RadioButton btn = (RadioButton) v.findViewById(R.id.checkpaytype_itemradio);
                btn.setChecked(false);
            }
            RadioButton nbtn = (RadioButton) view.findViewById(R.id.checkpaytype_itemradio);
            nbtn.setChecked(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ItemHolder {
        public TextView txtName;
        public TextView txtId;
        public ImageView ItemImage;
        public RadioButton radioSelect;
    }

}
