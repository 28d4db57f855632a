/*
 * Collects device and app facts into static fields and changes system settings for the running
 * app. init fills in the package name, version name and version code. It then settles on a
 * persistent device id and seeds the shared location from the last known GPS and network fixes.
 * Finally it registers one listener that keeps that location current until exit removes it. The
 * device id comes from, in order: the value already held, files on external and then internal
 * storage, the telephony id, and finally a platform id or a hash; an id found this way is written
 * back to both files. The remaining static helpers read or write demo-mode preferences, volume,
 * brightness and screen timeout without using the state init sets up.
 */
package com.welvatro.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemConfig {

    /**
     * Set once when the class is first loaded, so it records class initialization time in
     * wall-clock milliseconds, not device boot time.
     */
    public static final long bootTime = System.currentTimeMillis();
    /**
     * Shared between init and the listener callback; it stays null until a fix is found, and init
     * keeps the previous value when neither provider has a cached fix.
     */
    public static Location location = null;
    /**
     * Persists across init calls, so a later init skips the file and telephony lookups while this
     * holds a non-empty value other than UNKNOWN.
     */
    public static String deviceId;
    public static String packageId;
    public static int packageVersionCode;
    public static String packageVersionName;
    public static String dockMode;
    /**
     * Created lazily in init and kept after exit; only the listener is cleared by exit.
     */
    private static LocationManager _locationManager;
    private static LocationListener _locationListener;

    private static final String LOG_ID = "SystemConfig";
    private static final String DEVICE_ID_FILE = "cm_device_id_new";

    public static final void init(Context ctx) {
        Log.i(LOG_ID, "SystemConfig.init()");
        dockMode = null;

        // An unexpected exception here stops the remaining package lookups and is only logged, so
        // init still goes on to resolve the device id.
        try {
            // name
            packageId = getAppPackageName(ctx);
            // version name
            packageVersionName = getAppVersionName(ctx);
            // version code
            packageVersionCode = getAppVersionCode(ctx);

        } catch (Exception ex) {
            Log.e(LOG_ID, "Caught exception: ", ex);
        }
        // External storage is tried first, then the app's private files directory; each read
        // yields null when the file is missing or unreadable.
        if (deviceId == null) {
            deviceId = readDeviceIdFromFilesystem(Environment.getExternalStorageDirectory());

            if (deviceId == null) {
                deviceId = readDeviceIdFromFilesystem(ctx.getFilesDir());
            }
        }
        // The text UNKNOWN counts as no id, so it falls through to regeneration below.
        if (TextUtils.equals(deviceId, "UNKNOWN")) {
            deviceId = "";
        }

        // Reached only when no usable id was held or read; whatever id is produced here is written
        // to both storage locations at the end of this block.
        if (TextUtils.isEmpty(deviceId)) {
            // If we make our way down here, we didn't get a device id.
            Log.i(LOG_ID, "READ_PHONE_STATE available: " + PermissionChecker.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE));

            TelephonyManager myTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // The telephony call can throw, for example without READ_PHONE_STATE; the
                // exception is swallowed so the fallbacks below still run.
                deviceId = myTelephonyManager.getDeviceId();
                Log.i(LOG_ID, "Received telephonyManager device_id: " + deviceId);
            } catch (Exception e) {
                Log.i(LOG_ID, "Exception calling myTelephonyManager.getDeviceId");
            }

            if (TextUtils.isEmpty(deviceId)) {
                // From Android O onward the platform ANDROID_ID is used directly; older versions
                // build an id from the Wi-Fi MAC address instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = Settings.Secure.getString(ctx.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
                else {
                    String ETHER_MAC = "";
                    try{
                        final WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                        final WifiInfo info = manager.getConnectionInfo();
                        final String address = (info == null ? "" : info.getMacAddress());

                        // Concatenating with an empty string turns a null address into the text
                        // null rather than throwing.
                        ETHER_MAC= "" + address;
                    }
                    catch (NullPointerException ex){
                        Log.w("cm_device_id", "Unable to retrieve mac address - NullPointerException " + ex.getMessage());
                    }

                    String android_id_string = "";
                    // On Gingerbread and later the serial number is appended after the marker;
                    // before that only the MAC and the marker are used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        android_id_string = getStringToHash(ETHER_MAC);
                    else
                        android_id_string = ETHER_MAC + "android_id";

                    Log.i(LOG_ID, "Hashing for device_id: " + android_id_string);

                    // The string equals just the marker only when the MAC part was empty and no
                    // serial was appended; that case yields the fallback id 0.
                    if (android_id_string.length() > 0 && !android_id_string.equalsIgnoreCase("android_id")) {
                        deviceId = generateSha512Hash(android_id_string);
                    }
                    else {
                        deviceId = "0";
                    }
                    Log.i(LOG_ID, "Generated ANDROID_ID+mac device_id: " + deviceId);
                }
            }
            // Internal storage is written first; each write failure is only logged and does not
            // stop the other.
            saveDeviceIdToFileSystem(ctx.getFilesDir());
            saveDeviceIdToFileSystem(Environment.getExternalStorageDirectory());
        }

        Log.i(LOG_ID, "Using device_id: " + deviceId);

        // get cached location data from providers
        if (_locationManager == null)
            _locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Any exception here, such as a SecurityException when location permission is missing, is
        // logged and ends location setup without affecting the device id.
        try {
            Location location1 = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location location2 = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location1 != null) {
                Log.i(LOG_ID, "gpsLocation: " + location1.toString());
                location = location1;
            }
            if (location2 != null) {
                Log.i(LOG_ID, "networkLocation: " + location2.toString());
                location = location2;
            }
            // Elapsed realtime counts up from boot, so the larger value is the newer fix. Example:
            // GPS at 5000 ns and network at 3000 ns selects GPS; ties also go to GPS; when only
            // one fix exists, the ifs above already picked it.
            if (location1 != null && location2 != null && (location1.getElapsedRealtimeNanos() >= location2.getElapsedRealtimeNanos())) {
                location = location1;
                Log.i(LOG_ID, "GPS location more recent, using GPS location");
            } else {
                Log.i(LOG_ID, "Network location more recent or GPS null, using Network location");
            }

            if (location != null) {
                // The age is the current elapsed realtime minus the fix's elapsed realtime, both
                // in nanoseconds since boot.
                Log.i(LOG_ID, "Using location with age in nanos: " + (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()));
            }

            // Registered only once; repeated init calls reuse it until exit clears it, so updates
            // are not requested twice for the same listener.
            if (_locationListener == null) {
                _locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location) {
                        // update global location data
                        Log.v(LOG_ID, "_locationListener.onLocationChanged: " + location.toString());
                        // Overwrites the shared field with whichever provider reports last,
                        // without comparing fix times as init does.
                        SystemConfig.location = location;
                        Log.v(LOG_ID, "Using location with age in nanos: " + (SystemClock.elapsedRealtimeNanos() - SystemConfig.location.getElapsedRealtimeNanos()));
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.v(LOG_ID, "_locationListener.onStatusChanged: " + provider + ", " + status);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.i(LOG_ID, "_locationListener.onProviderEnabled: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.i(LOG_ID, "_locationListener.onProviderDisabled: " + provider);
                    }
                };
                // A minimum time and distance of zero ask each provider for every update it
                // produces.
                _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _locationListener);
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locationListener);
            }
        }
        catch (Exception e) {
            Log.e(LOG_ID, "Caught exception: ", e);
        }
    }

    /**
     * Returns only the first line of the file. It returns null when the file is missing or
     * unreadable, and also for an empty file, because readLine returns null at end of stream.
     */
    public static String readDeviceIdFromFilesystem(File storagePath) {
        String deviceId = null;
        try {
            File file = new File(storagePath, DEVICE_ID_FILE);

            BufferedReader br = new BufferedReader(new FileReader(file));
            deviceId = br.readLine();
            br.close();

            Log.i(LOG_ID, "Read " + deviceId + " from file: " + file);
        } catch (IOException e) {
            Log.e(LOG_ID, "Failed to read deviceId from path: " + storagePath, e);
        }
        return deviceId;
    }

    /**
     * Writes the current static deviceId and overwrites any existing file, so deviceId must be set
     * before this is called.
     */
    public static void saveDeviceIdToFileSystem(File storagePath) {
        try {
            File file = new File(storagePath, DEVICE_ID_FILE);

            FileWriter fw = new FileWriter(file);
            fw.write(deviceId);
            fw.close();

            Log.i(LOG_ID, "Saved " + deviceId + " to file: " + file);

        } catch (IOException e) {
            Log.e(LOG_ID, "Failed to save " + deviceId + " to path: " + storagePath, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static final String getStringToHash(String ETHER_MAC) {
        // The literal marker between MAC and serial is the same text init compares against when
        // deciding on the fallback id.
        return ETHER_MAC + "android_id" + Build.SERIAL;
    }

    /**
     * Returns an empty string when SHA-512 or the ISO-8859-1 charset is unavailable; both failures
     * are only logged.
     */
    public static final String generateSha512Hash(String passwd) {
        String macHash = "";
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-512");
            // ISO-8859-1 encodes one byte per char, so length() equals the byte count; chars
            // outside that charset are replaced, not rejected.
            sha.update(passwd.getBytes("iso-8859-1"), 0, passwd.length());
            final byte[] sha512Hash = sha.digest();
            long myHash = 0;
            for (int i = 0; i < sha512Hash.length; i++) {
                // A long shift uses only the low six bits of its distance, so byte i lands at bit
                // (i*8) mod 64. Bytes 0, 8, 16 and so on therefore all add at bit 0, and the 64
                // digest bytes fold into eight positions with carries. The result can be negative.
                myHash += (sha512Hash[i] & 0xffL) << (i * 8);
            }
            macHash = String.valueOf(myHash);
        } catch (NoSuchAlgorithmException ex) {
            Log.w("cm_device_id", "No Such Algorithm Exception - deviceId still null - " + ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            Log.w("cm_device_id", "Unsuported Encoding Exception - deviceId still null - " + ex.getMessage());
        }
        return macHash;
    }

    /**
     * Stops location updates and releases the listener.
     */
    public static final void exit(Context ctx) {
        try {
            // The manager is kept, and nulling the listener lets the next init register a fresh
            // one.
            if (_locationManager != null && _locationListener != null)
                _locationManager.removeUpdates(_locationListener);
            _locationListener = null;

        } catch (Exception ex) {
            Log.e(LOG_ID, "Caught exception: ", ex);
        }

    }

    /**
     * The system setting demo_mode wins if present, then the auto_start preference, then the
     * preference named by dockMode, then 1. Example: dockMode stored as 0, with no auto_start and
     * no system setting, gives false. A preference read failure keeps the default of 1.
     */
    public static boolean isDemoMode(@NonNull Context context, @NonNull String dockMode) {
        int demo = 1;
        try {
            SharedPreferences configPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            demo = configPreferences.getInt(dockMode, 1);
            demo = configPreferences.getInt("auto_start", demo);
        } catch (Exception ex) {
            /* skip */
        }

        return Settings.System.getInt(context.getContentResolver(), "demo_mode", demo) != 0;
    }

    /**
     * A 'null' mode will apply the change to 'auto_start'
     */
    public static void setIsDemoMode(@NonNull Context context, @Nullable String mode, boolean enable) {
        // apply saves asynchronously; any exception is logged and leaves the stored value
        // unchanged.
        try {
            SharedPreferences configPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = configPreferences.edit();
            if (mode == null) {
                editor.putInt("auto_start", enable ? 1 : 0);
            } else {
                editor.putInt(mode, enable ? 1 : 0);
            }
            editor.apply();
        } catch (Exception ex) {
            Log.e(LOG_ID, "Couldn't apply change to demo mode setting.");
        }
    }

    /**
     * Steps the music stream volume to the given level.
     *
     * @param Volume target volume
     */
    public static final void setVolume(final Context ctx, int Volume) {
        final AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i(LOG_ID, "currentVolume: " + currentVolume + ",  adjusting to: " + Volume);

        // Each adjustStreamVolume call moves one step, and flag 0 shows no volume UI. The counter
        // tracks one step per call, so moving from 10 to 7 makes three lower calls.
        while (currentVolume > Volume) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, 0);
            currentVolume--;
        }
        while (currentVolume < Volume) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, 0);
            currentVolume++;
        }
    }

    /**
     * Keeps wifi awake and sets the screen to full manual brightness.
     */
    public static final void setForeground(final Context ctx) {
        try {
            Log.i(LOG_ID, "SystemConfig.setForeground(): current SCREEN_OFF_TIMEOUT = " + Settings.System.getLong(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        } catch (Exception ex) {
            /* skip */
        }

        try {
            // These writes need permission to modify system settings; without it the
            // SecurityException is dropped and the remaining writes in this block are skipped.
            Settings.System.putLong(ctx.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER); // wifi stay awake
            // In manual mode the brightness of 255, the maximum, is used instead of automatic
            // brightness.
            Settings.System.putLong(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putLong(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            Settings.System.putString(ctx.getContentResolver(), "dim_screen", "0");
        } catch (SecurityException ex) {
            /* skip */
        }
    }

    /**
     * Sets the SCREEN_OFF_TIMEOUT interval after which the display sleeps.
     *
     * @param timeout timeout in milliseconds, 0 selects the default
     */
    public static final void setBackground(final Context ctx,
                                           long timeout) {
        Log.i(LOG_ID, "SystemConfig.setBackground(): new timeout = " + timeout);

        if (timeout == 0) // default is 45Sec
            timeout = 45000;

        try {
            Log.i(LOG_ID, "SystemConfig.setBackground(): Setting screen off");
            // A failed write, for example for lack of permission, is only logged and leaves the
            // previous timeout in place.
            Settings.System.putLong(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception ex) {
            Log.e(LOG_ID, "Caught exception: ", ex);
        }

    }

    public static final void setBackground(final Context ctx) {
        setBackground(ctx, 45000);
    }

    /**
     * Returns an empty string when the package info cannot be found.
     */
    public static String getAppVersionName(Context context) {
        try {
            String pkg = context.getApplicationContext().getPackageName();
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLibVersion(Context context) {
        try {
            // Reads the static version field, by reflection, from the class that getDynamicClass
            // returns. Any exception, including a missing class or field, is logged and yields an
            // empty string.
            return ClassLoader.getDynamicClass(context, null, "com.welvatro.demo.lib.LibVersion")
                    .getDeclaredField("version").get(null).toString();
        } catch (Exception ex) {
            Log.e(LOG_ID, "Failed to call getLibVersion: ", ex);
        }
        return "";
    }

    public static int getAppVersionCode(Context context) {
        try {
            String pkg = context.getApplicationContext().getPackageName();
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A zero label resource means the label was given as plain text, so the non-localized
        // label is used instead of a string lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static final String dockModeSuffix() {
        return "";
    }
}
