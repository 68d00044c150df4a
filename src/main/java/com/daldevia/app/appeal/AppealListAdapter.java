/*
 * Binds a list of appeal records to list rows, each showing the appeal and order numbers, product
 * name, status and creation time, plus a button that opens that row's detail. The adapter holds
 * the caller's list itself, not a copy, so items added through addItem or by the caller appear
 * after notifyDataSetChanged. The row button casts the context to MyAppealActivity, so the adapter
 * must be built with that activity.
 */
package com.daldevia.app.appeal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.SOAppealInfo;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class AppealListAdapter extends BaseAdapter{
	private static final String LOG_TAG =  AppealListAdapter.class.getName();
    private List<SOAppealInfo> details;
    private LayoutInflater inflater;
	private Ajax ajax;
	private Context mcontext;
	private String soSysNo; 
    /**
     * If setup throws, the exception is printed and the remaining fields stay null.
     */
    public AppealListAdapter(List<SOAppealInfo> details,Context context) {
    	try
    	{
    		this.details = details;
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		ajax = new Ajax(context);
    		this.mcontext = context;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
     * Reads the list held at construction, so the count follows every later addition to it.
     */
    public int getCount() {
        return details.size();
    }

    public Object getItem(int position) {
        return details.get(position);
    }

    /**
     * The row position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View contentView, ViewGroup parent) {
    	try
    	{
    		ItemHolder holder=null;
	        // A new row is inflated and its views are looked up only once; recycled rows reuse the
	        // holder stored in their tag.
	        if (contentView == null) {
	        	
	            contentView = inflater.inflate(R.layout.myappeal_list_item, null);
	            holder = new ItemHolder();
	            holder.txtOrderId = (TextView) contentView.findViewById(R.id.appeallist_detail_orderid);
	            holder.txtAppealId = (TextView) contentView.findViewById(R.id.appeallist_detail_appealid);
	            holder.txtName = (TextView)contentView.findViewById(R.id.appeallist_detail_itemname);
	            holder.txtStatus = (TextView)contentView.findViewById(R.id.appeallist_detail_status);
	            holder.txtTime = (TextView)contentView.findViewById(R.id.appeallist_detail_time);
	            holder.btnAppeal = (Button)contentView.findViewById(R.id.appeallist_detail_button);
	            contentView.setTag(holder);
	        }
	        else
	        {
	        	holder =(ItemHolder) contentView.getTag();
	        }
	        SOAppealInfo detail = details.get(position);
	        holder.txtAppealId.setText(detail.getSysNo());
	        holder.txtOrderId.setText(detail.getSOID());
	        holder.txtName.setText(detail.getProductName());
	        holder.txtStatus.setText(detail.getStatusName());
	        holder.txtTime.setText(detail.getRowCreateDate());
	        // The listener is set again on every bind because a recycled row would otherwise keep
	        // the listener, and the captured position, of the item it showed before.
	        holder.btnAppeal.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((MyAppealActivity)mcontext).toAppealDetail(position);
				}
            });  
    	}	       
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return contentView;
    }
    
    private static class ItemHolder {
        public TextView txtOrderId,txtAppealId,txtName,txtStatus,txtTime;
        public Button btnAppeal;
    }
    
    /**
     * Appends without notifying the list view; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addItem(SOAppealInfo detail)
    {
    	details.add(detail);
    }

}
