/*
 * Pager adapter that shows one image for each AdsInfo in the list it is given. destroyItem
 * detaches a SimpleDraweeView page and pools it behind a weak reference. instantiateItem takes a
 * view from that pool before building a new one, then loads the item's img into it.
 */
package cn.com.evlezo.brains.other.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evlezo.brains.other.pojo.AdsInfo;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

	private List<AdsInfo> data;
	
	/**
	 * 可回收的view集合，用于补充PagerAdapter的view回收
	 */
	LinkedList<WeakReference<SimpleDraweeView>> recycleViews = new LinkedList<WeakReference<SimpleDraweeView>>();
	
	public BannerAdapter (List<AdsInfo> data) {
		this.data = data;
	}
	
	/**
	 * Returns null rather than throwing when the list is null or the position is out of range,
	 * because any exception is swallowed.
	 */
	public AdsInfo getBannerInfo(int position) {
		AdsInfo ads = null;
		try {
			ads = this.data.get(position);
		} catch (Exception e) {
			
		}
		
		return ads;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		WeakReference<SimpleDraweeView> wiv = null;
		SimpleDraweeView iv = null;

		synchronized (recycleViews) {
			wiv = recycleViews == null ? null : recycleViews.poll();
		}

		// A pooled reference whose view has already been collected counts as empty, so a new view
		// is built.
		if (wiv == null || wiv.get() == null) {
			iv = new SimpleDraweeView(RKApplication.getInstance());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			iv = wiv.get();
		}

		RKUtil.displayImage(iv, this.data.get(position).img);

		container.addView(iv);

		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

		synchronized (recycleViews) {
			recycleViews.add(new WeakReference<SimpleDraweeView>((SimpleDraweeView) object));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object for each page is the view that instantiateItem returned.
		return view == object;
	}

	@Override
	public int getCount() {
		return this.data == null ? 0 : this.data.size();
	}
}
