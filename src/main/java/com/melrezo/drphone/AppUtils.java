/*
 * Gathers the app's static helpers around the shared AppConstants state. Small values are kept one
 * per private file, with the key as the file name, and getDeviceId and getNotificationCount build
 * on that store. Screen changes go through openActivity and switchActivity, which add the new-task
 * flag when the context is not an activity; login, restart and reset all end in switchActivity,
 * which clears the task and finishes the caller. The image helpers map the screen density to a
 * size key from AppConstants.values and hand the chosen URL to loadImage, which queues it on
 * RequestManager's Volley queue. The values table must be filled before the image, badge and
 * overlay helpers run, because they index it directly.
 */
package com.melrezo.drphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Shared helpers: stored values, screens, intent extras, images, device facts and the overlay used
 * for pushes on older devices.
 */
public final class AppUtils {

    /**
     * The single instance: AsyncViewCreator is a non-static inner class, so code elsewhere needs
     * this enclosing object to create one, as in AppUtils.getInstance().new AsyncViewCreator(...).
     */
    private static final AppUtils instance = new AppUtils();

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * Reads a value stored under the given file name; "" when nothing is stored.
     */
    public static String getPreference(Context context, String key) {
        try {
            // The key is used as a file name in the app's private files directory, so it can't
            // contain a path separator.
            InputStream in = context.openFileInput(key);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                // Reads in 1024-byte chunks until the end of the stream, so a value of any length
                // comes back whole; a 2500-byte file takes three reads.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                // Close also runs after the return value is built; an IOException from close
                // replaces that return and is caught below, giving "".
                in.close();
            }
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Stores a value under the given file name; null is stored as "".
     */
    public static void savePreference(Context context, String key, String value) {
        try {
            // MODE_PRIVATE replaces any earlier content, so after a save the file holds only the
            // new value.
            OutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
            try {
                out.write((value == null ? "" : value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * The intent's extras as text, or null when it carries none.
     */
    public static HashMap<String, String> getIntentValues(Intent intent) {
        // A null intent and an intent without extras both give null, so callers check for null
        // before reading keys.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Each extra becomes text through String.valueOf, so an int 3 reads back as "3" and a
            // boolean as "true"; null extras stay null.
            values.put(key, value == null ? null : String.valueOf(value));
        }
        return values;
    }

    /**
     * Opens a screen on top of the current one, with each parameter as a string extra.
     */
    public static void openActivity(Context context, Class<?> screen, HashMap<String, String> params) {
        Intent intent = new Intent(context, screen);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a screen in place of every open one, e.g. main after signing in or login after
     * signing out.
     */
    public static void switchActivity(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before the new
        // screen starts, so Back can't return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        closeActivity(context);
    }

    public static void closeActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The cancel button of a failed request closes the screen.
     */
    public static void handleCancel(Context context) {
        closeActivity(context);
    }

    public static void goToLogin(Context context) {
        switchActivity(context, MyActivityLogin.class);
    }

    /**
     * Starts the app again from the splash screen.
     */
    public static void restartApp(Context context) {
        switchActivity(context, MyActivitySplashScreen.class);
    }

    public static void resetApp(Context context) {
        // The counters go back to their start values first, with dataChanged true, so the
        // notification type screen fetches counts again on its next resume.
        resetState();
        goToLogin(context);
    }

    /**
     * Puts the notification counters back to their start values.
     */
    public static void resetState() {
        AppConstants.trackingCount = "0";
        AppConstants.promotionCount = "0";
        AppConstants.dataChanged = true;
    }

    public static void exitApp(Context context) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity; a non-activity context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    /**
     * A closed alert also takes away the screen's loading indicator.
     */
    public static void onAlertDismissed(Context context) {
        // Only screens that extend MyActivityController have a loading indicator to hide; any
        // other context is left alone.
        if (context instanceof MyActivityController) {
            ((MyActivityController) context).hideLoading();
        }
    }

    public static void openApplicationSetting(Context context) {
        // Opens the system details page for this package, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline, and so does a network that is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shares a text with its link through the apps that take plain text.
     */
    public static void shareItem(Context context, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A newline joins the text and the link; string concatenation turns a null link into the
        // word "null".
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + link);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static String getDensityName(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each bucket includes its upper bound: 160 dpi is MDPI, 213 dpi is HDPI, 420 dpi is
        // XXHDPI, and anything above 480 is XXXHDPI.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "LDPI";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "MDPI";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "HDPI";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "XHDPI";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "XXHDPI";
        }
        return "XXXHDPI";
    }

    /**
     * Picks the image size for the screen density from the keys "128", "256", "512" and "720".
     */
    public static String getImageUrl(Context context, JSONObject image) throws JSONException {
        String density = getDensityName(context);
        String size;
        // LDPI, MDPI and HDPI each take their own size key, while XHDPI and every denser bucket
        // share values[25]; for example 420 dpi gives XXHDPI and therefore values[25].
        if (density.equals("LDPI")) {
            size = AppConstants.values[90];
        } else if (density.equals("MDPI")) {
            size = AppConstants.values[23];
        } else if (density.equals("HDPI")) {
            size = AppConstants.values[24];
        } else {
            size = AppConstants.values[25];
        }
        // image.get throws JSONException when the key is missing; any value found is turned into
        // text, so a JSON null gives "null".
        return String.valueOf(image.get(size));
    }

    /**
     * Banners span the screen, so they take the larger sizes.
     */
    public static String getBannerImageUrl(Context context, JSONObject image) throws JSONException {
        String density = getDensityName(context);
        // Low and medium density take the values[24] size and every denser screen takes
        // values[25], so a banner is never smaller than the HDPI image size.
        if (density.equals("LDPI") || density.equals("MDPI")) {
            return String.valueOf(image.get(AppConstants.values[24]));
        }
        return String.valueOf(image.get(AppConstants.values[25]));
    }

    /**
     * Shows the loading image, then the downloaded one.
     */
    public static void loadImage(Context context, String url, final ImageView imageView) {
        // A view bound again (a recycled row) drops its earlier request, so a late image can't land on it.
        if (imageView.getTag() instanceof ImageRequest) {
            ((ImageRequest) imageView.getTag()).cancel();
        }
        // The tag is cleared before the placeholder is set, so a view given an empty URL holds no
        // request and keeps the loading image.
        imageView.setTag(null);
        imageView.setImageResource(R.drawable.image_loading);
        if (url == null || url.isEmpty()) {
            return;
        }
        // Width and height limits of 0 make Volley decode the image at full size, without scaling
        // it down.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download shows the loading image again, so the view is never left
                // blank.
                imageView.setImageResource(R.drawable.image_loading);
            }
        });
        // The request is stored on the view, so a later call for the same view can cancel it.
        imageView.setTag(request);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height that keeps the aspect ratio at the new width.
     */
    public static float getScaledHeight(int originalHeight, int newWidth, int originalWidth) {
        // The cast makes the multiplication float, so nothing is truncated or overflows: a 600x300
        // image at width 1080 gives 300*1080/600 = 540.0. An original width of 0 gives Infinity,
        // or NaN when the height is also 0.
        return (float) originalHeight * newWidth / originalWidth;
    }

    /**
     * The device's Android id, or an id made once and stored when the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback id lives in device_id.txt and is made only when that file is empty, so
        // later calls return the same UUID.
        if (id == null || id.isEmpty()) {
            id = getPreference(context, "device_id.txt");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                savePreference(context, "device_id.txt", id);
            }
        }
        return id;
    }

    /**
     * The launcher badge count stored by the push receiver.
     */
    public static int getNotificationCount(Context context) {
        try {
            // A missing file reads as "", which fails to parse and gives 0; so does any content
            // that is not a number.
            return Integer.parseInt(getPreference(context, AppConstants.values[89]));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void setLocale(Context context, String language) {
        // Sets both the JVM default locale and the configuration of this Resources object, so
        // strings loaded through it afterwards follow the language code, for example "en".
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Shows a push as a banner drawn over other apps (devices before Android O that allow it); a
     * tap opens the splash screen with the item's type and id, like the notification does.
     */
    public final class AsyncViewCreator implements Runnable {
        private final Context context;
        private final String subject;
        private final String title;
        private final String type;
        private final String id;

        public AsyncViewCreator(Context context, String subject, String title, String type, String id) {
            this.context = context;
            this.subject = subject;
            this.title = title;
            this.type = type;
            this.id = id;
        }

        @Override
        public void run() {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final LinearLayout banner = new LinearLayout(context);
            banner.setOrientation(LinearLayout.VERTICAL);
            banner.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            banner.setPadding(24, 24, 24, 24);
            TextView subjectView = new TextView(context);
            subjectView.setText(subject);
            subjectView.setTextColor(context.getResources().getColor(R.color.color_white));
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(context.getResources().getColor(R.color.color_white));
            banner.addView(subjectView);
            banner.addView(titleView);

            // From Android O, apps may add overlay windows only as TYPE_APPLICATION_OVERLAY;
            // earlier releases use TYPE_PHONE.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // The window spans the full width, is as tall as its text, and uses FLAG_NOT_FOCUSABLE
            // so key input keeps going to the window underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;

            final Runnable remove = new Runnable() {
                @Override
                public void run() {
                    // Both a tap and the timeout can run this; removeView throws for a view that
                    // is no longer attached, so the check makes the second run do nothing.
                    if (banner.isAttachedToWindow()) {
                        windowManager.removeView(banner);
                    }
                }
            };
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove.run();
                    Intent intent = new Intent(context, MyActivitySplashScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(AppConstants.values[88], type);
                    intent.putExtra(AppConstants.values[26], id);
                    context.startActivity(intent);
                }
            });
            // Adding an overlay needs the system permission to draw over other apps; without it,
            // the window manager throws here.
            windowManager.addView(banner, params);
            // The banner removes itself after 5000 ms unless a tap has removed it first.
            banner.postDelayed(remove, 5000L);
        }
    }
}
