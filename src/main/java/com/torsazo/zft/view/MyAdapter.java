/*
 * Supplies a ListView with bank names, one text row per name, and reuses a recycled row view
 * whenever the list passes one in. getItem returns the name string itself, which SideBar depends
 * on when it matches initials.
 */
package com.torsazo.zft.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsazo.zft.activity.R;

import java.util.ArrayList;

/**
 * 银行列表的适配器。每行的 tag 是它的位置，BankActivity.onItemClick 用它取银行名。
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list is held by reference and not copied, so the adapter reads whatever the
	 * list contains at each call.
	 */
	private ArrayList<String> list;

	public MyAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.bank_itemxy, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.bankname);
		name.setText(list.get(position));
		// The tag is set on every bind because a recycled row still carries the tag of its
		// previous position.
		view.setTag(Integer.valueOf(position));
		return view;
	}
}
