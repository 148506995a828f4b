/*
 * Paged video list with two modes chosen by type: the user's published records (TYPE_MY_RECORD) or
 * favourite videos. onLoadData picks the request for the mode; in record mode afterRefresh puts
 * records read from PersistentUtils at the top, so hasMore subtracts them before comparing the
 * loaded count with the server total. Tapping an item opens VedioDetailActivity for a result, and
 * delete asks for confirmation, then sends a request and removes the row on success. type is read
 * when loading, creating and binding rows, so setType should come before the first load.
 */
package cn.com.evlezo.brains.discover.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.VedioDetailActivity;
import cn.com.evlezo.brains.discover.viewholder.TrainsVedioViewHolder;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.fragment.RecyclerViewFragment;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;

import com.android.volley.Request;
import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.List;

public class VedioListFragment extends RecyclerViewFragment<VedioInfo> implements
        TrainsVedioViewHolder.OnVedioClickListener {

    /**
     * Request code passed to VedioDetailActivity.start when a row is opened.
     */
    public final static int REQUEST_VEDIO_DETAIL = 1;

    public final static int TYPE_MY_RECORD = 0;

    public final static int TYPE_FAVORITE_VEDIO = 1;

    public int type = TYPE_MY_RECORD;

    /**
     * Null until the first refresh in record mode, and stays null in favourite mode, which is how
     * hasMore tells the two apart.
     */
    private List<VedioInfo> localVedioInfo;

    public void setType(int type) {
        this.type = type;
    }

    public int getType(){
        return type;
    }


    private Request loadMyRecord(int pageNum, Response.Listener listener, Response.ErrorListener errorListener) {
        return RequestHelpers.getMyPublishVidio(pageNum, getRequestQueue(), listener, errorListener);
    }

    private Request loadFavoriteVedio(int pageNum,Response.Listener listener, Response.ErrorListener errorListener) {
        return RequestHelpers.getMyCollectionVideoList(pageNum, getRequestQueue(), listener, errorListener);
    }

    @Override
    public boolean hasMore(ResultInfo resultInfo) {
        // Example: 3 local rows plus 20 server rows loaded and a server count of 25 gives 20 < 25,
        // so more is loaded; at 25 server rows it stops.
        if(localVedioInfo != null){
            return (getData().size() - localVedioInfo.size() )< resultInfo.getDataCount();
        }
        return super.hasMore(resultInfo);
    }

    @Override
    protected void afterRefresh() {
        super.afterRefresh();
        if(type == TYPE_MY_RECORD){
            // Read again on every refresh and inserted at index 0, so local rows sit above the
            // server rows of the first page.
            localVedioInfo = PersistentUtils.getInstance().getVedioList(0,0,2);
            if(localVedioInfo != null){
                addAll(0, localVedioInfo);
                notifyDataChange();
            }
        }
    }

    @Override
    protected Type getListType() {
        return VedioInfo.getListType();
    }

    @Override
    protected Request onLoadData(int pageNum, Response.Listener listener, Response.ErrorListener errorListener) {
        // Any type other than the two constants returns a null request.
        Request request = null;
        if (type == TYPE_MY_RECORD) {
            request = loadMyRecord(pageNum, listener, errorListener);
        } else if (type == TYPE_FAVORITE_VEDIO) {
            request = loadFavoriteVedio(pageNum, listener, errorListener);
        }
        return request;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater _inflater = (LayoutInflater)
                parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _itemView = _inflater.inflate(R.layout.item_trains_vedio, parent, false);
        // Record mode hides the delete button in every row it creates.
        if (type == TYPE_MY_RECORD) {
            _itemView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
        return new TrainsVedioViewHolder(_itemView, this);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, VedioInfo info, int position) {
        TrainsVedioViewHolder _holder = (TrainsVedioViewHolder) viewHolder;
        // The holder keeps the bound item so its click callbacks can pass it back to onVedioClick
        // and onDelClick.
        _holder.info = info;
        if(type == TYPE_MY_RECORD){
            if(info.vedioLocationStatus == 2){//本地的视频标记的是上传失败
                _holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.luxiang_btn04,0);
            }else{//其它状态的视频
                _holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.luxiang_btn03,0);
            }
        }
        // Name and icon are set in both modes; the trailing status icon above is set only in
        // record mode.
        _holder.tvName.setText(info.name);
        RKUtil.displayImage(_holder.ivImg, info.gameIcon);
    }

    @Override
    public void onVedioClick(VedioInfo info) {
        Activity _activity = getActivity();
        if (info != null && _activity != null) {
            VedioDetailActivity.start(_activity, info, REQUEST_VEDIO_DETAIL);
        }
    }

    @Override
    public void onDelClick(final VedioInfo info) {
        final BaseActivity _ba = getBaseActivity();
        if (info != null && _ba != null) {
            // The confirmation text depends on the mode, but both lead to the same
            // confirmDelVedio.
            int res =type == TYPE_FAVORITE_VEDIO ?R.string.remove_vedio_from_favorite : R.string.confirm_delete_vedio;
            _ba.getPDM().showAlertDialog(getString(res),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            confirmDelVedio(info);
                        }
                    }, null);
        }
    }

    private void confirmDelVedio(final VedioInfo info) {
        final BaseActivity _ba = getBaseActivity();
        if (_ba != null) {
            _ba.getPDM().showProgress();
            // The request cancels the favourite for vedioId whichever mode the list is in.
            RequestHelpers.cancelUserFavoriteVideo(info.vedioId, getRequestQueue(),
                    new CommonListener(_ba) {
                        @Override
                        public void onSuccess(ResultInfo resultInfo) {
                            CommonUtil.showToast(resultInfo.info);
                            // The row is removed only after the server succeeds; on failure the
                            // error listener toasts and the list stays as it was.
                            removeItem(info);
                            notifyDataChange();
                        }
                    }
                    , new ErrorToastListener(_ba)
            );
        }
    }

}
