/*
 * Grid adapter that shows each item's text and loads its image on a background thread, caching
 * bitmaps by URL. getView binds the text, tags the image view with the item's URL, and shows the
 * cached bitmap or starts one download per URL. loadImage sends the bitmap to handler, which
 * caches it and sets it on every tracked image view whose tag still equals that URL. imageCache,
 * requested and imageViews are used only from getView and handler.
 */
package com.renmedor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmedor.jianli.R;
import com.renmedor.model.ImageAndText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 礼品列表的网格适配器：显示文字，图片在后台线程按地址下载，下载过的图片缓存起来。
 */
public class GfitAdapter extends BaseAdapter {
	private Context context;
	private List<ImageAndText> list;
	private GridView gridView;
	private HttpClientToServer httpClientToServer;
	/**
	 * Holds only bitmaps that downloaded successfully.
	 */
	private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	// 已开始下载的地址，不再重复下载
	private Set<String> requested = new HashSet<String>();
	// 本适配器生成的图片控件，图片到达时按 tag(地址) 更新
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * The handler is bound to the thread that creates the adapter, where getView also runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String url = msg.getData().getString("url");
				Bitmap b = (Bitmap) msg.obj;
				// A failed download is dropped, and its URL stays in requested, so this adapter
				// never asks for it again.
				if (b == null)
					return;
				imageCache.put(url, b);
				for (ImageView iv : imageViews) {
					// A recycled view is retagged with the URL of the item it now shows, so a late
					// image lands only on views still showing that item.
					if (url.equals(iv.getTag()))
						iv.setImageBitmap(b);
				}
			}
		}
	};

	public GfitAdapter(Context context, List<ImageAndText> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.httpClientToServer = new HttpClientToServer(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only freshly inflated views are added, so each view is tracked once however often it is
		// recycled.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.meunitem,
					parent != null ? parent : gridView, false);
			imageViews.add((ImageView) view.findViewById(R.id.ItemImage));
		}
		ImageAndText item = list.get(position);
		((TextView) view.findViewById(R.id.ItemText)).setText(item.getText());
		ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
		String url = item.getImageUrl();
		imageView.setTag(url);
		Bitmap b = imageCache.get(url);
		// Setting null clears an image left over from the view's previous item while its download
		// is pending.
		imageView.setImageBitmap(b);
		// requested.add returns false for a URL already started, so scrolling back does not start
		// a second thread.
		if (b == null && url != null && requested.add(url))
			loadImage(url);
		return view;
	}

	private void loadImage(final String url) {
		new Thread() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					b = httpClientToServer.returnBitMap(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = b;
				// The URL travels in the message data, so handler knows which cache entry and
				// which views to update.
				msg.getData().putString("url", url);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
