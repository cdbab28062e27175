/*
 * Feeds a RecyclerView gallery of photo cells from a PhotoFileAdapter, which owns the item list
 * and its loading. Binding picks a big or small layout by item type and loads each preview through
 * Glide into the holder's own target. When an item's remote file is missing or expired, binding
 * asks the list to load its record instead. Cell positions for a column layout are computed lazily
 * in getItemRect and cached in rects, which both reset methods clear. Load results arrive in
 * handleMessage2, which refreshes the views and reports to the optional LoadListener.
 */
package app.photogallery.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;

import java.util.ArrayList;
import java.util.List;

import app.ui.MessageHost;

import app.gallery.list.PhotoFileAdapter;

import callbacks.LoadListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import app.image.CacheKeyUrl;

import com.melverel.box.base.json.BaseResult;

public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoViewHolder> implements MessageHost, PagedListRequest
{
	private Activity activity;
	private PhotoFileAdapter photoList;
	private LayoutInflater inflater;

	protected MessageHost parent;
	protected LoadListener listener;
	private List<Rect> rects = new ArrayList<Rect>();
	/**
	 * Height budget of one column, set in the constructor to bigSize + space. With the defaults
	 * 310 + 10 = 320, one big item or two 150 small items fit in a column.
	 */
	private int itemStride = 330;
	private int bigSize = 310;
	private int smallSize = 150;
	private int space = 10;
	private int firstSpace = 20;
	/**
	 * Focus zoom factors. setScales overwrites both entries, and applyFocusAnimation picks one by
	 * whether the cell has a date view.
	 */
	private float[] scales = {1.08f,1.11f};

	/**
	 * After an animation ends, shows the shadow only while the view is scaled above 1. A cancelled
	 * animation gets the same treatment.
	 */
	private ViewPropertyAnimatorListener imageStateListener=new ViewPropertyAnimatorListener(){
		@Override
		public void onAnimationStart(View view) {

		}

		@Override
		public void onAnimationEnd(View view) {
			View shadowView=view.findViewById(R.id.photo_item_shadow);
			if (shadowView!=null){
				shadowView .setVisibility(view.getScaleX()>1?View.VISIBLE:View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationCancel(View view) {
			onAnimationEnd(view);
		}
	};

	/**
	 * Returning false from both callbacks leaves Glide to apply its usual failure and resource
	 * handling to the target.
	 */
	private RequestListener<GlideUrl, GlideDrawable> imageRequestListener = new RequestListener<GlideUrl, GlideDrawable>() {
		@Override
		public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			return false;
		}
	};

	public PhotoGalleryAdapter(Activity activity, MessageHost parent)
	{
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.parent = parent;
		// This adapter is handed to the list as its host; it implements both MessageHost and
		// PagedListRequest.
		photoList = new PhotoFileAdapter(null, this);
		bigSize = (int) activity.getResources().getDimension(R.dimen.gallery_item_big_size);
		smallSize = (int) activity.getResources().getDimension(R.dimen.gallery_item_small_size);
		space = (int) activity.getResources().getDimension(R.dimen.gallery_item_space);
		firstSpace=(int) activity.getResources().getDimension(R.dimen.gallery_item_space_first);
		// Sizes come from dimension resources, truncated to int. The stride is derived after them
		// so it matches the real big size.
		itemStride = bigSize + space;
	}

	/**
	 * No bounds check is made here, so pos must be a valid item index.
	 */
	public OneTimeRecord getRecord(int pos)
	{
		return photoList.getItem(pos).getRecord();
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, int position)
	{
		PhotoItem item = photoList.getItem(position);
		// type 1 shows the date text, type 2 clears it, other types leave it as is
		switch (item.getType())
		{
			case 1:
				holder.dateText.setText(item.text);
				break;
			case 2:
				holder.dateText.setText("");
				break;
		}

		// A preview is loaded only for a non-expired remote file. Otherwise the cell shows a
		// default thumbnail and its record is loaded.
		if (item.getRemoteFile() != null && !item.isExpired())
		{
			String url = item.getPreviewUrl();
			if (TextUtils.isEmpty(url))
			{
				// An empty preview URL falls back to the bundled default icon, with disk caching
				// off since it is a local resource.
				Glide.with(activity).load(R.mipmap.ic_of_photo_default).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.target);
			}
			else
			{
				// RESULT caches the decoded, resized image on disk under the key CacheKeyUrl
				// builds from the URL.
				Glide.with(activity).load(CacheKeyUrl.create(url)).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.img_loading_placeholder)
						.into(holder.target);
			}
		}
		else
		{
			// Clearing the target cancels any request a recycled holder still has, so an older
			// image can't land on this cell later.
			Glide.clear(holder.target);
			holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_thumb_default));
			holder.errorImage.setVisibility(View.INVISIBLE);
			photoList.loadRecord(item.getRecord());
		}

		// The position is captured at bind time and passed to the slide show as its start index.
		holder.itemView.setOnClickListener((v) -> {
			openSlideShow(position,v);
		});
	}

	/**
	 * A focused cell grows and lifts in z while its shadow fades in over 150 ms, and losing focus
	 * undoes both. Because of the XOR, a cell with a date view (index 1) uses scales[0], and one
	 * without uses scales[1].
	 */
	private void applyFocusAnimation(View itemView,View view,boolean hasFocus) {
		View shaodowView=view.findViewById(R.id.photo_item_shadow);
		if(hasFocus){
			int index=itemView.findViewById(R.id.date)!=null?1:0;
			float scale=scales[index^1];
			view.setElevation(10);
			ViewCompat.animate(view).scaleX(scale).scaleY(scale).translationZ(14).setDuration(150).start();
			ViewCompat.animate(shaodowView).alpha(1).setDuration(150).start();
		} else {
			view.setElevation(0);
			ViewCompat.animate(view).scaleX(1).scaleY(1).setDuration(150).translationZ(1).start();
			ViewCompat.animate(shaodowView).alpha(0).setDuration(150).start();
		}
	}

    /**
     * Types 1 and 2 share the big layout and every other type gets the small one. For types 1, 2
     * and 3 this agrees with the sizes getItemRect uses.
     */
    @Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = null;
		switch (viewType)
		{
			case 1:
			case 2:
				itemView = inflater.inflate(R.layout.item_of_photo_timelist_big, parent, false);
				break;
			default:
				itemView = inflater.inflate(R.layout.item_of_photo_timelist_small, parent, false);
				break;
		}
		// A final copy is needed because the lambda can only capture effectively final locals.
		View finalItemView=itemView;
		itemView.setOnFocusChangeListener((view,hasFocus)->applyFocusAnimation(finalItemView,view,hasFocus));
		return new PhotoViewHolder(itemView);
	}

	/**
	 * The order matters: the listener hears first, then the old items and cached rects are
	 * dropped. The view is notified while the list is empty, and only then are the new records
	 * appended.
	 */
	public void replaceRecords(List<OneTimeRecord> records)
	{
		if (listener != null)
			listener.onStart();
		photoList.reset();
		rects.clear();
		notifyDataSetChanged();
		photoList.appendRecords(records);
	}

	/**
	 * Performs the same reset as replaceRecords, but the list then loads by the given start and
	 * end date strings.
	 */
	public void resetRecordsByParams(String sdate,String edate) {
		if (listener != null)
			listener.onStart();
		photoList.reset();
		rects.clear();
		notifyDataSetChanged();
		photoList.loadFolder(sdate,edate);
	}

	public void setScales(float small,float big){
		scales[0]=small;
		scales[1]=big;
	}

	/**
	 * Returns a copy of the cached cell, so callers can't alter the cache, and an empty Rect for
	 * an out-of-range position. The whole cache is rebuilt whenever pos is past its end.
	 */
	@Override
	public Rect getItemRect(int pos)
	{
		if (pos < 0 || pos >= getItemCount())
		{
			return new Rect();
		}
		if (pos >= rects.size())
		{
			// items fill a column top-down; a new column starts when the next item no longer fits
			rects.clear();
			int x = 0;
			int y = 0;
			// Starting at -space makes the first item's y come out as 0.
			int prevY = 0 - space;
			int prevSize = 0;
			for (PhotoItem it : photoList.getItems())
			{
				int size = it.getType() == 3 ? smallSize : bigSize;
				// Example with big 310, small 150, space 10 and stride 320. A first big item fits
				// since 320 + 10 - 10 - 310 = 10 ≥ 0, so it sits at (0,0). A following small item
				// gives 320 - 310 - 10 - 150 < 0, so it opens a column at x = 320. The next small
				// item gives 320 - 150 - 10 - 150 = 10 ≥ 0 and goes to y = 160.
				if (itemStride - prevY - space - size >= 0)
				{
					y = prevY + space;
				}
				else
				{
					int spaceValue = space;
					if (it.getType() == 1)
					{
						// A type 1 item that opens a column is set apart by firstSpace instead of
						// space.
						spaceValue = firstSpace;
					}
					x = x + prevSize + spaceValue;
					y = 0;
				}
				rects.add(new Rect(x, y, x + size, y + size));
				prevSize = size;
				prevY = y + size;
			}
		}
		return new Rect(rects.get(pos));
	}

	@Override
	public int getContentWidth()
	{
		if (getItemCount() == 0)
		{
			return 0;
		}
		// The width is the right edge of the last item's cell, and reading it builds the rect
		// cache if needed.
		return getItemRect(getItemCount() - 1).right;
	}

	@Override
	public void handleMessage2(Message msg)
	{
		// msg.obj must be a BaseResult, and for the second handled code also a PageLoadResult.
		BaseResult rs = (BaseResult) msg.obj;
		switch (msg.what)
		{
			// On success all views refresh, and the listener hears only when the list is empty. On
			// failure the listener gets the error message.
			case 130000100:
				if (rs.isSuccessful())
				{
					notifyDataSetChanged();
					if (getItemCount() == 0)
					{
						if (listener != null)
						{
							listener.onResponse(msg.what, rs, null);
						}
					}
				}
				else
				{
					if (listener != null)
					{
						listener.onResponse(msg.what, rs, rs.getErrorMessage());
					}
				}
				break;
			case 130000101:
				if (rs.isSuccessful())
				{
					PhotoFileAdapter.PageLoadResult item = ((PhotoFileAdapter.PageLoadResult) rs);
					// Only a page with a non-negative start and at least one item is notified.
					if (item.itemCount > 0 && item.firstIndex >= 0)
					{
						notifyItemRangeChanged(item.firstIndex, item.itemCount);
					}
				}
				if (listener != null)
				{
					// The listener is called whether or not the page load succeeded. The error
					// text is passed only for error code -2, otherwise an empty string.
					listener.onResponse(msg.what, rs, rs.getErrorCode() == -2 ? rs.getErrorMessage() : "");
				}
				break;
		}
	}

	private void openSlideShow(int position, View view)
	{
		// Hands the whole list to the slide show, starting at position.
		PhotoSlideShowActivity.startSlideShow(activity, getPhotoList(), position, false);
	}

	/**
	 * Looks up the cell's views once and builds a Glide target whose callbacks drive the error
	 * icon.
	 */
	public static class PhotoViewHolder extends RecyclerView.ViewHolder
	{
		TextView dateText;
		ImageView imageView;
		ImageView errorImage;
		View shadowView;
		GlideDrawableImageViewTarget target;

		public PhotoViewHolder(View itemView)
		{
			super(itemView);

			dateText = (TextView) itemView.findViewById(R.id.date);
			imageView = (ImageView) itemView.findViewById(R.id.img);
			errorImage = (ImageView) itemView.findViewById(R.id.img_error);
			shadowView = itemView.findViewById(R.id.photo_item_shadow);

			target = new GlideDrawableImageViewTarget(imageView)
			{
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable)
				{
					super.onLoadFailed(e, errorDrawable);
					errorImage.setImageDrawable(itemView.getResources().getDrawable(R.mipmap.ic_image_thumb_error));
					errorImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadStarted(Drawable placeholder)
				{
					// Hides any earlier error icon and shows the default thumbnail instead of the
					// placeholder Glide passes in.
					errorImage.setVisibility(View.INVISIBLE);
					imageView.setImageDrawable(itemView.getResources().getDrawable(R.drawable.image_thumb_default));
				}

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition)
				{
					// Sets the drawable directly, so the transition Glide offers is not applied.
					imageView.setImageDrawable(resource);
				}
			};
		}
	}

	public int indexOf(OneTimeRecord record)
	{
		return photoList.indexOfRecord(record);
	}

	public List<OneTimeRecord> getRecords()
	{
		return photoList.getRecords();
	}

	public PhotoFileAdapter getPhotoList()
	{
		return photoList;
	}

	public void setCallback(LoadListener cb)
	{
		this.listener = cb;
	}

	@Override
	public boolean isPhotoItem(int position)
	{
		// Type 3 items are reported as non-photo items; every other type counts as a photo.
		return getItemViewType(position) != 3;
	}

	@Override
	public int getItemCount()
	{
		return photoList.getItemCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		// The item's type doubles as the view type, which selects the layout in
		// onCreateViewHolder.
		return photoList.getItem(position).getType();
	}

	@Override
	public boolean isActive()
	{
		// parent must be non-null, since it is used without a check.
		return parent.isActive();
	}
}
