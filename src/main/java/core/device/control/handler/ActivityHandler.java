/*
 * Handler bound to the Looper of the thread that creates it, where it turns message codes into
 * text on the calibration screen. It reads the latest temperature or pH from activity.device and
 * writes it with a comma as the decimal mark.
 */
package core.device.control.handler;

import android.os.Handler;
import android.os.Message;

import app.common.SensorConfig;

import com.obrorix.novablue.activities.CalibrateActivity;

import java.math.BigDecimal;

/**
 * The calibration screen's handler: 31 refreshes the shown temperature, 32 the shown pH, both
 * from the shared model and in the form the screen first shows them.
 */
public class ActivityHandler extends Handler {

    public CalibrateActivity activity;

    public ActivityHandler(CalibrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 31:
                float temperature = activity.device.temperatureValue;
                // Both floats pass through Float.toString into BigDecimal, so the sum follows the
                // decimal digits each one prints as. For example, 24.3 plus 0.7 gives 25.0.
                if (!SensorConfig.getInstance().model3152P) {
                    // 3152: the stored offset is added to the raw reading.
                    temperature = new BigDecimal(Float.toString(temperature))
                            .add(new BigDecimal(Float.toString(SensorConfig.getInstance().offset))).floatValue();
                }
                // The comma is fixed, not taken from the locale, so 25.0 always shows as 25,0 ℃.
                activity.temperatureText.setText(String.valueOf(temperature).replace('.', ',') + " ℃");
                break;
            case 32:
                activity.phText.setText(String.valueOf(activity.device.phValue).replace('.', ','));
                break;
            default:
                break;
        }
    }
}
