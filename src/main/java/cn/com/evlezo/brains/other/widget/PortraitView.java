/*
 * Builds a circular avatar with a gender badge pinned to its top-right corner, entirely in code,
 * so every constructor ends in the same init. The avatar is a Fresco drawee that fades in over 200
 * ms, is cropped to a circle, and shows a default drawable until an image arrives. Callers fill it
 * through setPortrait, which sets the badge through BrainsUtils and then loads a URL or URI.
 * Callers can also hide the badge, or reach the drawee directly for further setup.
 */
package cn.com.evlezo.brains.other.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 头像组控件
 *
 */
public class PortraitView extends RelativeLayout {
    private SimpleDraweeView ivPortrait;
    private ImageView ivGender;

    public PortraitView(Context context) {
        super(context);
        init(context);
    }

    public PortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PortraitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public PortraitView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        GenericDraweeHierarchy _gdh = GenericDraweeHierarchyBuilder
                .newInstance(getResources()).setFadeDuration(200)
                .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.touxiang),
                        ScalingUtils.ScaleType.CENTER_CROP).build();
        // An aspect ratio of 1 with MATCH_PARENT height and WRAP_CONTENT width makes the drawee's
        // width follow its height, so the parent's height decides the circle's size.
        ivPortrait = new SimpleDraweeView(context, _gdh);
        ivPortrait.setAspectRatio(1f);
        // The badge's layout rules below refer to this id, so it must be set before those rules
        // are resolved.
        ivPortrait.setId(R.id.iv_portrait);
        ivGender = new ImageView(context);
        ivGender.setId(R.id.iv_gender);
        ivGender.setImageResource(R.drawable.touxiang_male);
        ivGender.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams _ipParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ivPortrait.setLayoutParams(_ipParams);
        LayoutParams _igParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning the badge's right and top edges to the avatar places it over the avatar's
        // top-right corner rather than the layout's corner, so it stays on the avatar when
        // centering leaves space beside it.
        _igParams.addRule(ALIGN_RIGHT, R.id.iv_portrait);
        _igParams.addRule(ALIGN_TOP, R.id.iv_portrait);
        ivGender.setLayoutParams(_igParams);
        addView(ivPortrait, _ipParams);
        addView(ivGender, _igParams);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置头像和性别
     *
     * @param pUrl
     *            头像url
     * @param gender
     *            性别
     */
    public void setPortrait(String pUrl, int gender) {
        BrainsUtils.setGenderShow(ivPortrait, ivGender, gender);
        // A null URL loads nothing, so the drawee keeps what it showed before (the placeholder on
        // a fresh view) while the gender is still updated.
        if (pUrl != null) {
            RKUtil.displayImage(ivPortrait, pUrl);
        }
    }

    public void setPortrait(@NonNull Uri pUri, int gender) {
        BrainsUtils.setGenderShow(ivPortrait, ivGender, gender);
        if (pUri != null) {
            ivPortrait.setImageURI(pUri);
        }
    }

    /**
     *
     * @param show
     *            是否显示性别
     */
    public void setGenderShow(boolean show) {
        if (show) {
            ivGender.setVisibility(View.VISIBLE);
        } else {
            ivGender.setVisibility(View.GONE);
        }
    }

    public SimpleDraweeView getDraweeView() {
        return ivPortrait;
    }
}
