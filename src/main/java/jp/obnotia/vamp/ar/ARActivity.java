/*
 * Shows one ARObject full screen, either as a 3D model in an ArSceneView or placed in the camera
 * scene by an ArView, with a bar of controls on top and one at the bottom. The configuration, the
 * broadcast id and the object come from the saved bundle or the launching intent, and outcomes go
 * back through ArBroadcastReceiver.send with an error code. onResume asks for an ARCore install,
 * checks the camera and storage permissions, and builds an ARCore session through reflection. The
 * started flag pairs onResume with pauseAr, so the active view is resumed or paused once per
 * cycle. For a screenshot, takeScreenshot clears a folder and plays a flash whose listener takes
 * over, and the static animateScreenshot and shareScreenshot helpers receive the activity.
 */
package jp.obnotia.vamp.ar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.obnotia.vamp.Clock;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;
import jp.obnotia.vamp.broadcast.StringUtils;
import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.ar.view.ArSceneView;
import jp.obnotia.vamp.ar.view.ArView;
import jp.obnotia.vamp.ar.view.CircleImageButton;
import jp.obnotia.vamp.ar.view.LargeCircleImageButton;
import jp.obnotia.vamp.ar.view.ModeToggleView;
import jp.obnotia.vamp.ar.view.TextButton;

@TargetApi(Build.VERSION_CODES.N)
public class ARActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance in the process. Once an install prompt returns
     * REQUESTED, later onResume calls pass false as the user-requested flag.
     */
    private static boolean installPromptShown = false;
    private ARObject arObject;
    ArView arView;
    /**
     * Is -1 when the intent lacks the extra, and is 0 when a saved bundle lacks the key. It is
     * sent with every broadcast so the receiver can match the result.
     */
    private long broadcastId;
    private ARConfiguration configuration;
    private FrameLayout bottomLayout;
    ScreenshotSaver screenshotSaver;
    ArSceneView modelView;
    ModeToggleView modeButton;
    LargeCircleImageButton photoButton;
    FrameLayout rootLayout;
    /**
     * Set when building the session or resuming arView throws. While true, onResume no longer
     * tries to build a session. It is saved and restored with the instance state.
     */
    private boolean sessionInitFailed = false;
    /**
     * True from the first onResume pass until pauseAr, so the active view is not resumed twice or
     * paused twice.
     */
    private boolean started = false;
    private FrameLayout topLayout;

    /**
     * Handed through animateScreenshot to the listener that ends the shrink animation.
     */
    interface ShareCallback {
        void run();
    }

    /**
     * Builds the view tree in z-order: the model view, then the AR view, then a vertical overlay
     * holding the top bar, a weighted spacer and the bottom bar. Children added later draw on top,
     * so the controls stay above both scene views.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // FEATURE_NO_TITLE must be requested before setContentView further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getResources().getDisplayMetrics().density;
        // On recreation the saved bundle wins over the intent, so the values come from
        // onSaveInstanceState and not from the original launch extras.
        if (bundle != null) {
            this.configuration = (ARConfiguration) bundle.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
            this.broadcastId = bundle.getLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier");
            this.arObject = (ARObject) bundle.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                this.configuration = (ARConfiguration) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARConfigurationKey");
                this.broadcastId = intent.getLongExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", -1);
                this.arObject = (ARObject) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARObjectKey");
            }
        }
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setMotionEventSplittingEnabled(false);
        this.rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(this.rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // If the model view cannot be built, UNKNOWN is broadcast and the activity closes before
        // any other view exists. onResume must then cope with null view fields.
        try {
            this.modelView = new ArSceneView(this, this.arObject);
        } catch (Exception e) {
            Logger.d(e.getMessage());
            ArBroadcastReceiver.send(this, this.broadcastId, ARError.ErrorCode.UNKNOWN.getInt(), "ARConfiguration is null.");
            closeActivity();
            return;
        }
        this.rootLayout.addView(this.modelView, layoutParams);
        this.arView = new ArView(this, this.arObject);
        this.rootLayout.addView(this.arView, layoutParams);
        // Starts in 3D mode: arView is paused and the model loads into modelView. Both views must
        // already exist, and switchMode catches anything either view throws.
        switchMode("3D");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        this.rootLayout.addView(linearLayout, linearLayoutParams);
        this.topLayout = new FrameLayout(this);
        this.topLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(this.topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        CircleImageButton closeButton = new CircleImageButton(this, density);
        closeButton.setTag("close_button");
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) closeButton.getLayoutParams()).gravity = Gravity.START | Gravity.TOP;
        this.topLayout.addView(closeButton);
        this.modeButton = new ModeToggleView(this, density);
        this.modeButton.setListener(new ARCoreSupport(this));
        // Hidden until camera permission is seen as granted in onResume or
        // onRequestPermissionsResult.
        this.modeButton.setVisibility(View.INVISIBLE);
        ((FrameLayout.LayoutParams) this.modeButton.getLayoutParams()).gravity = Gravity.END | Gravity.TOP;
        this.topLayout.addView(this.modeButton);
        FrameLayout spacer = new FrameLayout(this);
        // The zero height with weight 1 makes the spacer take all the leftover height, which
        // pushes bottomLayout to the bottom edge.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        spacerParams.weight = 1.0f;
        linearLayout.addView(spacer, spacerParams);
        this.bottomLayout = new FrameLayout(this);
        this.bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(this.bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextButton linkButton = new TextButton(this, this.arObject.getLabel());
        final ARActivity activity = this;
        linkButton.setCallback(new TextButton.Callback() {
            @Override
            public final void onPressed() {
                // OPEN_LINK is broadcast even when the URL is empty; the URL is opened only when
                // it is not empty.
                ArBroadcastReceiver.send(activity, activity.broadcastId, ARError.ErrorCode.OPEN_LINK.getInt(), activity.arObject.getLinkUrl());
                if (!StringUtils.isEmpty(activity.arObject.getLinkUrl())) {
                    Clock.openUrl(activity, activity.arObject.getLinkUrl(), false);
                }
            }
        });
        ((FrameLayout.LayoutParams) linkButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        this.bottomLayout.addView(linkButton);
        this.photoButton = new LargeCircleImageButton(this, density);
        this.photoButton.setTag("photo_button");
        this.photoButton.setOnClickListener(this);
        // Hidden until storage is mounted and both storage permissions are granted.
        this.photoButton.setVisibility(View.INVISIBLE);
        ((FrameLayout.LayoutParams) this.photoButton.getLayoutParams()).gravity = Gravity.BOTTOM;
        this.bottomLayout.addView(this.photoButton);
        // The configuration is checked only after every view is built. When it is null, UNKNOWN is
        // broadcast and closeActivity releases the views and finishes.
        if (this.configuration == null) {
            Logger.e("initialization failed.");
            ArBroadcastReceiver.send(this, this.broadcastId, ARError.ErrorCode.UNKNOWN.getInt(), "ARConfiguration is null.");
            closeActivity();
        } else {
            applyOrientationPadding(getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("jp.obnotia.vamp.ar.ARConfigurationKey", this.configuration);
        bundle.putLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier", this.broadcastId);
        bundle.putSerializable("jp.obnotia.vamp.ar.ARObjectKey", this.arObject);
        bundle.putBoolean("jp.obnotia.vamp.ar.IsStartedKey", this.started);
        bundle.putBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey", this.sessionInitFailed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.configuration = (ARConfiguration) bundle.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
        this.broadcastId = bundle.getLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier");
        this.arObject = (ARObject) bundle.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        this.started = bundle.getBoolean("jp.obnotia.vamp.ar.IsStartedKey");
        this.sessionInitFailed = bundle.getBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientationPadding(configuration.orientation);
    }

    /**
     * Portrait gets 5dp on the sides and the outer edge. Otherwise the outer edge gets 18dp. At
     * density 3.0 that is 15px versus 54px.
     */
    private void applyOrientationPadding(int orientation) {
        // Both bars are null when onCreate returned early, so the call then does nothing.
        if (this.topLayout != null && this.bottomLayout != null) {
            float density = getResources().getDisplayMetrics().density;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.topLayout.setPadding((int) (5.0f * density), (int) (5.0f * density), (int) (5.0f * density), 0);
                this.bottomLayout.setPadding((int) (5.0f * density), 0, (int) (5.0f * density), (int) (5.0f * density));
                return;
            }
            this.topLayout.setPadding((int) (5.0f * density), (int) (18.0f * density), (int) (5.0f * density), 0);
            this.bottomLayout.setPadding((int) (5.0f * density), 0, (int) (5.0f * density), (int) (18.0f * density));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1002 is the request code used in onResume. Visibility is decided by re-querying each
        // permission, not from grantResults.
        if (requestCode == 1002) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                Logger.d("Camera permission is required to use ArCore.");
                this.modeButton.setVisibility(View.INVISIBLE);
            } else {
                this.modeButton.setVisibility(View.VISIBLE);
            }
            // The photo button shows only when storage is mounted read-write and both the write
            // and read permissions are granted.
            if (!isExternalStorageMounted()) {
                this.photoButton.setVisibility(View.INVISIBLE);
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                this.photoButton.setVisibility(View.VISIBLE);
            } else {
                this.photoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A session is attempted only when arView exists, has no session yet, and no earlier attempt
     * failed. The view for the current mode is then resumed once per started cycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.arView != null) {
            try {
                if (!this.arView.hasSession()) {
                    if (!this.sessionInitFailed) {
                        try {
                            // REQUESTED only records that the prompt was shown and builds no
                            // session this time. Every other result continues to the permission
                            // step.
                            switch (ARCoreSupport.requestArCoreInstall(this, !installPromptShown)) {
                                case ARCoreSupport.InstallResult.REQUESTED:
                                    installPromptShown = true;
                                    break;
                                default:
                                    boolean buildSession = true;
                                    ArrayList<String> permissions = new ArrayList<>();
                                    // buildSession ends false only when a missing permission
                                    // reports no rationale to show. Only then are permissions
                                    // requested. Otherwise the session is built.
                                    if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                        permissions.add("android.permission.CAMERA");
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                                            buildSession = false;
                                        }
                                        this.modeButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        this.modeButton.setVisibility(View.VISIBLE);
                                    }
                                    if (!isExternalStorageMounted()) {
                                        this.photoButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                                buildSession = false;
                                            }
                                            this.photoButton.setVisibility(View.INVISIBLE);
                                        } else {
                                            this.photoButton.setVisibility(View.VISIBLE);
                                        }
                                        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                                            // Read access alone also hides the photo button, even
                                            // when write access was just seen as granted.
                                            this.photoButton.setVisibility(View.INVISIBLE);
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                                                buildSession = false;
                                            }
                                        }
                                    }
                                    if (!buildSession) {
                                        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1002);
                                        break;
                                    } else {
                                        // ARCore is optional, so its classes are only reached through reflection
                                        Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
                                        Class<?> configClass = Class.forName("com.google.ar.core.Config");
                                        Class<?> updateModeClass = Class.forName("com.google.ar.core.Config$UpdateMode");
                                        // Builds Session(Context) and Config(Session). A missing
                                        // class or constructor throws into the catch below, which
                                        // marks the session as failed.
                                        Object session = sessionClass.getConstructor(Context.class).newInstance(this);
                                        Object config = configClass.getConstructor(sessionClass).newInstance(session);
                                        Method setUpdateMode = configClass.getMethod("setUpdateMode", updateModeClass);
                                        // Matches UpdateMode constants by name,
                                        // case-insensitively. If no constant matches, the config
                                        // keeps its default update mode.
                                        for (Object mode : updateModeClass.getEnumConstants()) {
                                            if (mode.toString().toUpperCase().equals("LATEST_CAMERA_IMAGE")) {
                                                setUpdateMode.invoke(config, mode);
                                            }
                                        }
                                        sessionClass.getMethod("configure", configClass).invoke(session, config);
                                        this.arView.setupSession(session);
                                        // In 3D mode the session is attached but arView is paused
                                        // at once, so the camera runs only after a switch to AR.
                                        if (this.modeButton.getMode().equals("3D")) {
                                            this.arView.pause();
                                        }
                                        break;
                                    }
                            }
                        } catch (Exception e) {
                            Logger.d(e.getMessage());
                            this.sessionInitFailed = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d(e.getMessage());
                e.printStackTrace();
            }
        }
        if (!this.started) {
            this.started = true;
            // The mode decides which single view is resumed. A failed arView resume also marks the
            // session as failed; a failed modelView resume is only logged.
            if (this.modeButton.getMode().equals("AR") && this.arView != null) {
                try {
                    this.arView.resume();
                } catch (Exception e) {
                    Logger.d(e.getMessage());
                    this.sessionInitFailed = true;
                }
            } else if (this.modeButton.getMode().equals("3D") && this.modelView != null) {
                try {
                    this.modelView.resume();
                } catch (Exception e) {
                    Logger.d(e.getMessage());
                }
            }
        }
    }

    /**
     * Clears started before pausing, so a pause that throws is not retried on the next call. The
     * view for the current mode is the only one paused.
     */
    private void pauseAr() {
        if (this.started) {
            this.started = false;
            try {
                if (this.modeButton.getMode().equals("3D") && this.modelView != null) {
                    this.modelView.pause();
                }
                if (this.modeButton.getMode().equals("AR") && this.arView != null) {
                    this.arView.pause();
                }
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
        }
    }

    /**
     * Called from onCreate and, through ARCoreSupport, when the mode toggle changes. "AR" unloads
     * the 3D model and resumes arView with the object; "3D" pauses arView, drops its anchor and
     * reloads modelView. Any other string does nothing, and exceptions are only logged.
     */
    void switchMode(final String mode) {
        try {
            if (mode.equals("AR")) {
                this.modelView.removeModel();
                this.arView.loadRenderable(this.arObject);
                this.arView.resume();
            } else if (mode.equals("3D")) {
                this.arView.pause();
                this.arView.removeAnchorNode();
                this.modelView.loadModel(this.arObject);
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the state "mounted", meaning read-write, returns true.
     */
    private static boolean isExternalStorageMounted() {
        boolean mounted = false;
        String externalStorageState = Environment.getExternalStorageState();
        if ("mounted".equals(externalStorageState)) {
            mounted = true;
        } else if ("mounted_ro".equals(externalStorageState)) {
            // read-only storage cannot hold screenshots
        }
        return mounted;
    }

    /**
     * Releases the views before finish. onDestroy calls releaseViews again, which then does
     * nothing, since started is false and both fields are null.
     */
    private void closeActivity() {
        releaseViews();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAr();
    }

    @Override
    public void onDestroy() {
        releaseViews();
        super.onDestroy();
    }

    /**
     * Idempotent: each view is destroyed at most once, because its field is nulled afterwards,
     * even when destroy throws. modeButton and photoButton are not released here.
     */
    private void releaseViews() {
        pauseAr();
        if (this.arView != null) {
            try {
                this.arView.destroy();
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
            this.arView = null;
        }
        if (this.modelView != null) {
            try {
                this.modelView.destroy();
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
            this.modelView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends CLOSE with the message "Close", while the close button sends "CLOSE".
        ArBroadcastReceiver.send(this, this.broadcastId, ARError.ErrorCode.CLOSE.getInt(), "Close");
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by the String tags set in onCreate. Views with no tag or another
        // tag are ignored.
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && (tag instanceof String)) {
                String name = (String) tag;
                switch (name) {
                    case "close_button":
                        ArBroadcastReceiver.send(this, this.broadcastId, ARError.ErrorCode.CLOSE.getInt(), "CLOSE");
                        closeActivity();
                        break;
                    case "photo_button":
                        takeScreenshot();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    static void shareScreenshot(ARActivity activity, File file) {
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", "");
        intent.putExtra("android.intent.extra.STREAM", uriForFile);
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app can take the share intent, a toast replaces the chooser.
        try {
            activity.startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            Logger.d("No Application Available.");
            Toast.makeText(activity.getApplicationContext(), "No Application Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the file is missing this only logs, so the callback is not run.
     */
    static void animateScreenshot(ARActivity activity, File file, ShareCallback callback) {
        if (!file.exists()) {
            Logger.d("file not exists.");
        } else {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            GradientDrawable gradientDrawable = new GradientDrawable();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(gradientDrawable);
            } else {
                imageView.setBackgroundDrawable(gradientDrawable);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            activity.rootLayout.addView(imageView, layoutParams);
            imageView.setPivotX(0.5f);
            imageView.setPivotY(0.5f);
            // The translation is the button's window position minus the overlay's position. For
            // example, a button at (40, 1800) and an overlay at (0, 0) move the image by (40,
            // 1800) while it scales to 0 over 500 ms.
            int[] buttonLocation = new int[2];
            int[] imageLocation = new int[2];
            activity.photoButton.getLocationInWindow(buttonLocation);
            imageView.getLocationInWindow(imageLocation);
            // shrinks the screenshot into the photo button
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.play(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, buttonLocation[0] - imageLocation[0])).with(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, buttonLocation[1] - imageLocation[1])).with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.0f)).with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.0f));
            // The listener gets the overlay and the callback and handles the end of the animation.
            animatorSet.addListener(new ScreenshotShrinkListener(activity, imageView, callback));
            animatorSet.start();
        }
    }

    /**
     * Screenshots go to a "vamp_ar" folder under the external storage root. If the folder cannot
     * be made, a toast is shown and no flash is played.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void takeScreenshot() {
        String directory = Environment.getExternalStorageDirectory() + File.separator + "vamp_ar";
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d("Failed to make directory to save screenshot.");
            Toast.makeText(this, "Failed to make directory.", Toast.LENGTH_LONG).show();
        } else {
            // Existing files are deleted first, so the folder holds only the newest capture.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            View view = new View(this);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.BLACK);
            this.rootLayout.addView(view);
            // short flash over the screen before capturing
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0.0f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new ScreenshotFlashListener(this, view, directory));
            view.startAnimation(alphaAnimation);
        }
    }
}
