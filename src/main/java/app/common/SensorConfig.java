/*
 * Holds sensor settings, such as the mode, offset, 3152P flag and the temperature key and
 * calibration file names, in one shared object. That object is created on the first call to
 * getInstance.
 */
package app.common;

public class SensorConfig {
    public int mode;
    public String temperatureKey;
    public String calibFile;
    public float offset;
    public boolean model3152P;

    public static SensorConfig instance = null;

    /**
     * The first call creates the object, and later calls return the same one unless the public
     * field is reassigned.
     */
    public static SensorConfig getInstance() {
        if (instance == null) {
            instance = new SensorConfig();
        }
        return instance;
    }

    // Constructor
    public SensorConfig() {
        // Starts as a 3152, with mode 0 and a zero offset.
        mode = 0;
        model3152P = false;
        offset = 0;
        calibFile = "calib_file";
        temperatureKey = "temperature";
    }

    public void setModel3152P(boolean model3152P) {
        this.model3152P = model3152P;
    }

    public String getTemperatureKey() {
        return temperatureKey;
    }

    public String getCalibFile() {
        return calibFile;
    }
}
