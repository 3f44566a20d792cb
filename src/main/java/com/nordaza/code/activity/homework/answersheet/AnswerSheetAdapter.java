/*
 * RecyclerView adapter for answer-sheet items. The framework callbacks onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindHolder, which work with the typed
 * AnswerSheetHolder. Each holder installs a click listener on its item view when it is built.
 */
package com.nordaza.code.activity.homework.answersheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.annotation.InjectView;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Text;

public class AnswerSheetAdapter extends RecyclerView.Adapter{

	private ItemListener listener = null;
	private List<Integer> items = new ArrayList<Integer>();
	private Context context = null;

	public AnswerSheetAdapter(Context context) {
		super();
		this.context = context;
	}

	public AnswerSheetHolder createHolder(ViewGroup parent, int viewType) {

		return null;
	}

	public void bindHolder(AnswerSheetHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast requires every holder returned by createHolder to be an AnswerSheetHolder; any
		// other type throws ClassCastException here.
		bindHolder((AnswerSheetHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * ItemView动作监听
	 */
	public interface ItemListener {
		/**
		 * The callback carries no arguments, so a listener learns that an item acted but not which
		 * one.
		 */
		public void onItemAction();
	}


	/**
	 * Container for an list item display
	 *
	 */
	class AnswerSheetHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.answer_sheet_item_tv)
		private Text itemText;

		public AnswerSheetHolder(final View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
	}

}
