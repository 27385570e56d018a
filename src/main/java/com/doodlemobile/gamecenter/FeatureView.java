/*
 * Promotion panel that shows one game not yet installed and opens its market link when tapped.
 * load runs on an AsyncTask: it takes the next game from GamePool; if none is left, it queries the
 * feature list, downloads it into the pool and tries again, then fetches the icon if missing.
 * onPostExecute fills the image and both labels on the UI thread. Attaching to a window starts a
 * load only while no game is set.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.featurequery.FeatureQueryRequest;
import com.doodlemobile.gamecenter.games.GameEntry;
import com.doodlemobile.gamecenter.games.GameListLoader;
import com.doodlemobile.gamecenter.games.GamePool;
import com.doodlemobile.gamecenter.http.ImageDownloader;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.ResultCode;

public class FeatureView extends RelativeLayout implements View.OnClickListener {

	private GameEntry game = null;

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (game == null)
			load();
	}

	public void load() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				GameEntry next = GamePool.nextGameNotInstalled(getContext());
				// The feature list is fetched only when the pool has no game and the query
				// succeeds.
				if (next == null && RequestExecutor.execute(new FeatureQueryRequest(getContext())) == ResultCode.SUCCESS) {
					byte[] list = ImageDownloader.fetchBytes(BaseRequest.baseUrl + CurrentUser.getFeatureFilename());
					// A failed download leaves the pool unchanged, so the retry below can still
					// return null.
					if (list != null)
						GameListLoader.loadGames(list);
					next = GamePool.nextGameNotInstalled(getContext());
				}
				if (next != null && next.iconBytes == null)
					next.iconBytes = ImageDownloader.fetchBytes(next.featureUri);
				return next;
			}

			@Override
			protected void onPostExecute(Object result) {
				// With no game found, game stays null: taps do nothing and the next attach loads
				// again.
				if (result == null)
					return;
				game = (GameEntry) result;
				if (game.iconBytes != null)
					((ImageView) findViewById(resourceId("feature_image"))).setImageBitmap(BitmapFactory.decodeByteArray(game.iconBytes, 0, game.iconBytes.length));
				setText("feature_gamename", game.gameName);
				setText("feature_companyname", game.companyName);
			}
		}.execute();
	}

	private int resourceId(String name) {
		return ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "id", name);
	}

	private void setText(String id, String text) {
		TextView view = (TextView) findViewById(resourceId(id));
		// A layout without this label is skipped.
		if (view != null)
			view.setText(text);
	}

	/**
	 * Needs a loaded game; game is set only by a successful load.
	 */
	public Intent getLaunchIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(game.marketUri));
	}

	public String getTargetPackage() {
		// Returns the text after the first '=' and before any next one, so "details?id=pkg.name"
		// gives "pkg.name".
		return game.marketUri.split("=")[1];
	}

	@Override
	public void onClick(View v) {
		if (game != null)
			getContext().startActivity(getLaunchIntent());
	}
}
