/*
 * Shows the server's video list. onCreate builds a VideoAdapter over arrVideo and then requests
 * the list. The adapter's callbacks mark a video watched or toggle its like, store the change
 * through BaseActivity and refresh the list. parserData appends the parsed videos, sets each one's
 * like and watched flags from storage, and starts one thumbnail download per video. Each download
 * that succeeds sets its video's bitmap and refreshes the list.
 */
package com.norbelor.sixmins.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.VideoAdapter;
import com.norbelor.sixmins.models.VideoObj;
import com.norbelor.sixmins.server.ParserJsonData;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmapDelegate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The video library from the server. Likes and watched videos are kept by BaseActivity.
 */
public class VideoListActivity extends BaseActivity {
	/**
	 * The adapter holds this same list, so it is filled in place with addAll rather than replaced.
	 */
	private final ArrayList<VideoObj> arrVideo = new ArrayList<VideoObj>();
	private VideoAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		adapter = new VideoAdapter(this, R.layout.item_video, arrVideo, new VideoAdapter.VideoListener() {
			@Override
			public void click_item(VideoObj obj, int position) {
				// The video is marked watched and stored before its link is opened, so its row
				// already shows as watched.
				obj.isCompleted = 1;
				addVideoCompleted(VideoListActivity.this, obj);
				adapter.notifyDataSetChanged();
				openApp("", obj.link);
			}

			@Override
			public void click_like(VideoObj obj, int position) {
				// Toggles between 0 and 1; for example, a liked video (1) becomes 0, and
				// addVideoLiked receives the object with the new value.
				obj.isLiked = obj.isLiked == 1 ? 0 : 1;
				addVideoLiked(VideoListActivity.this, obj);
				adapter.notifyDataSetChanged();
			}
		});
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);

		loadFromServer(urlUtil.getVideos(), this::parserData);
	}

	private void parserData(String value) {
		try {
			arrVideo.addAll(new ParserJsonData().parserVideo(this, value));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int index = 0; index < arrVideo.size(); index++) {
			final VideoObj obj = arrVideo.get(index);
			// Flags are looked up in storage by Id and replace the values the parser left.
			obj.isLiked = checkVideoLiked(obj.Id) ? 1 : 0;
			obj.isCompleted = checkVideoCompleted(obj.Id) ? 1 : 0;
			// obj is captured per loop pass, so each callback fills its own video's thumbnail in
			// whatever order the downloads finish.
			new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
				@Override
				public void onStart(int id, int index) {
				}

				@Override
				public void onSuccess(int id, int index, Bitmap bitmap, String name) {
					// This runs on the main thread, which the adapter refresh needs.
					obj.bmThumb = bitmap;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int id, int index, String name) {
				}
			}).executeBitmap(obj.Id, index, obj.image, "", obj.title);
		}
		// Refreshes at once so that titles and flags appear before any thumbnail arrives; a row
		// without a thumbnail shows the placeholder.
		adapter.notifyDataSetChanged();
	}
}
