/*
 * Network callback that parses a training-notification payload and drops it when it equals the one
 * already saved. Otherwise it stores the payload and passes it to
 * BrainsUtils.invalidateTrainsNotify.
 */
package cn.com.evlezo.brains.game.utils;

import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

/**
 * 训练通知监听
 */
public class TrainsNotifyListener extends CommonListener {

    @Override
    public void onSuccess(ResultInfo resultInfo) {
        // The response's data JSON is parsed into NotifyTrainsInfo with the shared Gson instance.
        NotifyTrainsInfo _nti = CommonUtil.getGson().fromJson(resultInfo.getDataData(), NotifyTrainsInfo.class);
        NotifyTrainsInfo _cNti = PersistentUtils.getInstance().getNotifyTrainsInfo();
        // Only a non-null pair that is equal by equals() is dropped; a first notification with
        // nothing saved, or a null parse, still goes on to be saved and applied.
        if (_nti != null
                && _cNti != null
                && _nti.equals(_cNti)) {
            //相同通知信息就丢弃
            return;
        }
        PersistentUtils.getInstance().saveNotifyTrainsInfo(_nti);
        BrainsUtils.invalidateTrainsNotify(_nti);
    }

    /**
     * Responses carrying any other flag are ignored.
     */
    @Override
    public void onOtherFlag(ResultInfo resultInfo) {

    }
}
