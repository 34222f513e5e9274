/*
 * Square image view whose minimum size is 13% of the smaller screen side, showing the ball image
 * loaded from the server.
 */
package obnerel.core.floatview;

import android.app.Activity;
import android.widget.ImageView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.utils.DeviceHelper;
import obnerel.core.utils.ImageUtils;

/**
 * FloatManager添加到窗口中的悬浮球
 */
public class FloatView extends ImageView {

    public FloatView(Activity context) {
        super(context);
        // Multiplying before dividing keeps integer precision: a 1080 px side gives 1080*130/1000
        // = 140.
        int size = Math.min(DeviceHelper.deviceWidth(context), DeviceHelper.deviceHeight(context)) * 130 / 1000;
        setMinimumWidth(size);
        setMinimumHeight(size);
        setScaleType(ScaleType.FIT_CENTER);
        ImageUtils.loadImage(context, KyzhSpDatas.BASEURL + "/static/xuanfuqiu.png", this);
    }
}
