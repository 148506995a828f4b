/*
 * Grid adapter that always reports four cells, showing ad images from AdsInfo and passing cell
 * clicks to a listener. generateView inflates a cell and attaches a ViewHolder carrying the
 * background drawable; fillData reads that holder back and binds the current item and listener to
 * it. Positions past the end of the data give null items, which clear the image but still pass
 * clicks through with null.
 */
package cn.com.evlezo.brains.discover.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.AdsInfo;
import cn.obvoto.frame.adapter.RKBaseAdapter;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DiscoverAdapter extends RKBaseAdapter<AdsInfo> {

    private OnAdsClickListener mOnAdsClickListener;

    /**
     * Only the two-argument constructor turns a resource id into bg; with the other constructors
     * bg stays null and cells get no background.
     */
    private int bgResId= R.drawable.lanseyuan;

    private Drawable bg;

    public interface OnAdsClickListener{
        void onAdsClick(AdsInfo info);
    }

    public DiscoverAdapter(Context context) {
        super(context);
    }

    public DiscoverAdapter(Context context,int bgResId) {
        super(context);
        this.bgResId = bgResId;
        // Context.getDrawable exists from API 21; the strict > sends API 21 itself down the
        // Resources.getDrawable path.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            bg = context.getDrawable(bgResId);
        }else {
            bg = context.getResources().getDrawable(bgResId);
        }

    }

    public DiscoverAdapter(Context context, List<AdsInfo> data) {
        super(context, data);
    }

    public void setOnAdsClickListener(OnAdsClickListener listener){
        mOnAdsClickListener = listener;
    }

    /**
     * Fixed at four whatever the data size: with two ads, cells 2 and 3 are empty; with six, the
     * last two are never shown.
     */
    @Override
    public int getCount() {
        //一个列表固定显示4个数据
        return 4;
    }

    @Override
    public AdsInfo getItem(int position) {
        // Positions past the end return null instead of going to the base class.
        if (mData != null && position < mData.size()) {
            return super.getItem(position);
        }
        return null;
    }

    @Override
    public void fillData(int position, View v) {
        ViewHolder _holder = (ViewHolder) v.getTag();
        AdsInfo _info = getItem(position);
        // Listener and item are reassigned on every bind because a reused cell keeps a holder from
        // an earlier position.
        _holder.listener = mOnAdsClickListener;
        _holder.info = _info;
        if(_info == null){
            // Clearing the URI stops a reused cell from showing the previous item's image.
            _holder.ivImg.setImageURI(null);
        }else{
            RKUtil.displayImage(_holder.ivImg, _info.img);
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View _v = getInflater().inflate(R.layout.item_discover, parent, false);
        _v.setTag(new ViewHolder(_v,bg));
        return _v;
    }

    private static class ViewHolder implements View.OnClickListener {
        OnAdsClickListener listener;

        SimpleDraweeView ivImg;

        AdsInfo info;

        ViewHolder(View view,Drawable bg) {
            ivImg = (SimpleDraweeView) view.findViewById(R.id.iv_img);
            ivImg.setAspectRatio(1);
            // setBackground exists from API 16; the strict > sends API 16 to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                ivImg.setBackground(bg);
            }else {
                ivImg.setBackgroundDrawable(bg);
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is null until setOnAdsClickListener is called, and info is null for
            // empty cells.
            if (listener != null) {
                listener.onAdsClick(info);
            }
        }
    }

}
