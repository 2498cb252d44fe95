/*
 * Shows one card's comments from the local content provider and fetches more from the server.
 * onCreate sets the task name. onCreateView loads the stored comments and attaches an
 * AddCommentTask before building the base view, then wires the send and refresh buttons. A refresh
 * runs GetFeedsPagedTask from the current offset, and reloadComments runs the stored query again
 * into the adapter.
 */
package com.synera.cards.client.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.AddCommentTask;
import com.synera.cards.client.tasks.GetFeedsPagedTask;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.KeyboardPaddingHelper;
import com.synera.cards.megold.R;

public class CommentFragment extends BaseCommentFragment {

	public static String TASK_COMMENT_TYPE = "TASK_COMMENT";

	AddCommentTask commentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTaskName(TASK_COMMENT_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		this.setLayoutRes(R.layout.fragment_mcomment);
		this.setItemLayoutRes(R.layout.item_feeds_comment);

		// Selects this card's rows whose status is not 'D', newest first; reloadComments repeats
		// the same query, so the two must stay in step.
		String selection = "card_id like ? and status <> 'D'";
		// query the card's comments
		Cursor mainCursor = context.getContentResolver().query(
				CardProvider.commentFeedsUri,
				new String[]{
						"feed_id",
						"detail",
						"created",
						"image_url"
				},
				selection,
				new String[]{this.cardId},
				"created desc"
		);

		// The cursor and task are handed over before super.onCreateView is called; sendButton,
		// refreshButton, adapter and recyclerView are used only after that call.
		this.swapCursor(mainCursor);

		commentAdapter = new AddCommentTask(context,listener);
		this.attachTask(commentAdapter);

		View ret = super.onCreateView(inflater, container, savedInstanceState);

		this.sendButton.setOnClickListener(new AddCommentClickListener(this));

		this.refreshButton.setOnClickListener(new RefreshClickListener(this));
		this.adapter.setPlaceholder(null, R.drawable.app_comment_active);

		this.recyclerView.setAdapter(this.adapter);

		new KeyboardPaddingHelper(this.getActivity(),container).registerLayoutListener();

		// The first server fetch starts only when getNetworkType does not return -1.
		if(CardUtils.getNetworkType(this.getActivity()) != -1) {
			this.showRefreshing();
		}

		return ret;
	}

	@Override
	public void onRefresh() {
		this.showRefreshing();
	}

	@Override
	protected void showRefreshing() {
		super.showRefreshing();

		Bundle ext = new Bundle();
		ext.putString("card_id", this.cardId);
		// 'from' carries the current paging offset, and 'apps' is always 1 for this request.
		ext.putLong("from", this.offset);
		ext.putInt("apps", 1);

		execute(ext, new GetFeedsPagedTask(context, listener));
	}

	@Override
	public void reloadComments() {
		Cursor mainCursor = context.getContentResolver().query(
				CardProvider.commentFeedsUri,
				new String[]{
						"feed_id",
						"detail",
						"created",
						"image_url"
				},
				"card_id like ? and status <> 'D'",
				new String[]{this.cardId},
				"created desc"

		);

		this.adapter.setCursorData(mainCursor);
		this.adapter.notifyDataSetChanged();
	}
}
