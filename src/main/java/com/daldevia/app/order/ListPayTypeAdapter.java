/*
 * Shows payment options as rows with id, name, icon and a check image, marking the row at
 * selectItem. getView reuses rows through an ItemHolder in the view tag. It picks the icon by
 * matching the system number's text against PayType constants, and shows the check image only on
 * the selected position. Unlike the radio-button list, no method here toggles on-screen rows, so a
 * new choice shows only after setSelectItem and a redraw.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.daldevia.R;
import com.daldevia.model.PayTypeInfo;
import com.daldevia.model.util.PayType;

import java.util.List;

/**
 * 支付方式选择项List
 */
public class ListPayTypeAdapter extends BaseAdapter {
    private static final String LOG_TAG = ListPayTypeAdapter.class.getName();
    private List<PayTypeInfo> listPayType;
    private LayoutInflater inflater;
    private Context mcontext;
    private AQuery mQuery;
    private int selectId;
    /**
     * -1 hides the check on every row.
     */
    private int selectItem = -1;

    /**
     * The list is held by reference; addItem and the caller share it.
     */
    public ListPayTypeAdapter(List<PayTypeInfo> listPay, Context context, int nSelectId) {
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * If binding throws, the trace is printed and the row is returned with whatever it held.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View nView = convertView;

        try {
            ItemHolder holder;
            if (nView == null) {
                nView = inflater.inflate(R.layout.paytype_list_item, null);
                holder = new ItemHolder();
                holder.txtId = (TextView) nView.findViewById(R.id.paytyepe_itemid);
                holder.txtName = (TextView) nView.findViewById(R.id.paytyepe_itemname);
                holder.ItemImage = (ImageView) nView.findViewById(R.id.paytyepe_itemimage);
                holder.CheckImage = (ImageView) nView.findViewById(R.id.paytyepe_itmecheck);
                nView.setTag(holder);
            } else {
                holder = (ItemHolder) nView.getTag();
            }

            PayTypeInfo paytype = listPayType.get(position);

            holder.txtId.setText(String.valueOf(paytype.getSysNo()));
            holder.txtName.setText(paytype.getPayTypeName());

            // Like CheckListPayTypeAdapter, but code 4 uses a different icon here. Codes other
            // than 1, 4 and 5 show no icon.
            holder.ItemImage.setImageDrawable(null);
            if (String.valueOf(paytype.getSysNo()).equals(PayType.CashOnDelivery)) {
                holder.ItemImage.setImageResource(R.drawable.daofu);
            }
            if (String.valueOf(paytype.getSysNo()).equals(PayType.weixin)) {
                holder.ItemImage.setImageResource(R.drawable.weixin);
            }
            if (String.valueOf(paytype.getSysNo()).equals(PayType.zhifubao)) {
                holder.ItemImage.setImageResource(R.drawable.zhifubao);
            }

            // GONE rather than INVISIBLE, so unselected rows give the check no space; both
            // branches reset recycled rows.
            if (position == selectItem) {
                holder.CheckImage.setVisibility(View.VISIBLE);
            } else {
                holder.CheckImage.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nView;
    }

    /**
     * Appends to the shared list without redrawing.
     */
    public void addItem(PayTypeInfo detail) {
        listPayType.add(detail);
    }

    /**
     * Takes a position; for example, 0 marks the first row after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * Kept in the row tag so rebinding skips findViewById.
     */
    private static class ItemHolder {
        public TextView txtName;
        public TextView txtId;
        public ImageView ItemImage;
        public ImageView CheckImage;
    }

}
