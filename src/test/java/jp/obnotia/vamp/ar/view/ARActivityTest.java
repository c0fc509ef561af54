/*
 * Drives ARActivity end to end against a local AdServer, using the AR ad in ar.xml. Before each
 * test the server starts and a host activity is set up, and after it the server stops. showCard
 * parses the ad, shows its end card, records listener callbacks in heard, and builds the
 * ARActivity the card started. Tests then find views in the decor tree and feed them synthetic
 * touches. They idle the main looper so that model loading, placement and gestures complete before
 * the scene nodes are checked. AR mode needs the camera permission, and the photo needs storage
 * permissions as well.
 */
package jp.obnotia.vamp.ar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.ar.core.Session;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import jp.obnotia.vamp.Hosts;
import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ARContentInfo;
import jp.obnotia.vamp.ar.AREndCard;
import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.VastParser;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    private AdServer server;
    private Activity host;
    /**
     * Kept in a field so that tests can call loadModel again, or build extra ArViews, with the
     * same object the card was shown with.
     */
    private ARObject object;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = AdServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Shows the end card of the stand-in's AR ad and starts the activity it asks for. */
    private ARActivity showCard() throws Exception {
        // server.fill turns the stored ar.xml into the XML that the parser reads; without it, URLs
        // in the ad would not point at this server.
        String xml = server.fill(new String(Files.readAllBytes(Paths.get("stubs/adserver/www/ar.xml")),
                StandardCharsets.UTF_8));
        VastAd vast = new VastParser().parse(new VastAd(xml));
        object = new ARObject(ARContentInfo.create(host, vast, false), null);
        AREndCard card = new AREndCard(host, object);
        card.setListener(Hosts.record(heard));
        card.show(host);
        // The card only starts ARActivity through the host, so the started intent is captured and
        // used to build and set up the activity.
        return Robolectric.buildActivity(ARActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void endCardShowsThePlacedModelOpensTheLinkAndCloses() throws Exception {
        ARActivity activity = showCard();
        ArSceneView modelView = Hosts.find(root(activity), ArSceneView.class);
        // The model loads in the background; waiting for renderable first, then idling the looper,
        // gives placement time to create the node.
        Hosts.until(() -> modelView.renderable != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(modelView.node);
        // The world scale of 0.5 comes from the ad's _3DFileScale, which ARContentInfo keeps when
        // it is positive and numeric.
        assertEquals(0.5f, ((Node) modelView.node).getWorldScale().x, 1e-6);
        assertEquals("3D", Hosts.find(root(activity), ModeToggleView.class).getMode());

        // The text button opens the ad's click-through; the "link" event is heard before the VIEW
        // intent is read.
        Hosts.find(root(activity), TextButton.class).performClick();
        Hosts.until(() -> heard.contains("link"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://shop.example/costume/1"), link.getData());

        root(activity).findViewWithTag("close_button").performClick();
        Hosts.until(() -> heard.contains("close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShownModelIsPlacedOnlyOnce() throws Exception {
        ArSceneView modelView = Hosts.find(root(showCard()), ArSceneView.class);
        Hosts.until(() -> modelView.renderable != null);
        // Calling loadModel again after a node exists must keep that node, both before and after
        // the looper runs.
        modelView.loadModel(object);
        Object placed = modelView.node;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(placed, modelView.node);
        modelView.loadModel(object);
        assertSame(placed, modelView.node);
    }

    @Test
    public void modelDragsTurnAndTiltKeepingEachOtherAndTiltNoFurtherThanTheLimit() throws Exception {
        ARActivity activity = showCard();
        ArSceneView modelView = Hosts.find(root(activity), ArSceneView.class);
        Hosts.until(() -> modelView.renderable != null);
        // The looper is idled longer here so that placement and any settling animation finish
        // before rotations are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Node node = (Node) modelView.node;
        View scene = modelView.getSceneView();
        long t = SystemClock.uptimeMillis();

        drag(scene, t, -60, 0);
        Quaternion turned = node.getWorldRotation();
        // In a vertical drag of 60 px, only the second 30 px turn; the test expects 9 degrees
        // about the world right axis, applied on top of the earlier turn.
        drag(scene, t + 100, 0, 60);
        assertRotation(Quaternion.multiply(Quaternion.axisAngle(Vector3.right(), 9), turned), node.getWorldRotation());
        Quaternion tilted = node.getWorldRotation();
        drag(scene, t + 200, -60, 0);
        // A horizontal turn after the tilt is multiplied on the right, that is, about the model's
        // own up axis, so the tilt is kept and not undone.
        assertRotation(Quaternion.multiply(tilted, Quaternion.axisAngle(Vector3.up(), -9)), node.getWorldRotation());

        // A 600 px drag would tilt far beyond the limit; after the clamp, the model's up vector
        // may lean no further than the limit angle, so its y stays at or above cos(limit).
        drag(scene, t + 300, 0, 600);
        Vector3 up = Quaternion.rotateVector(node.getWorldRotation(), Vector3.up());
        assertTrue(up.y >= Math.cos(0.9599311) - 1e-6);
    }

    /** A one-finger drag by dx, dy: its first half only picks the axis, its second half turns. */
    private static void drag(View view, long t, int dx, int dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /**
     * Component-wise comparison with 1e-5 tolerance; q and -q are the same rotation, but they
     * would fail here, so expected values are built in the same order as the code.
     */
    private static void assertRotation(Quaternion expected, Quaternion actual) {
        assertEquals(expected.x, actual.x, 1e-5);
        assertEquals(expected.y, actual.y, 1e-5);
        assertEquals(expected.z, actual.z, 1e-5);
        assertEquals(expected.w, actual.w, 1e-5);
    }

    @Test
    public void backClosesTheCard() throws Exception {
        ARActivity activity = showCard();
        activity.onBackPressed();
        Hosts.until(() -> heard.contains("close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void arModePlacesTheModelThatDragsTurnAndPinchesScale() throws Exception {
        // The mode toggle is visible only when the camera permission is granted, so it is granted
        // before the activity is created.
        grant(Manifest.permission.CAMERA);
        ARActivity activity = showCard();
        ModeToggleView modeButton = Hosts.find(root(activity), ModeToggleView.class);
        assertEquals(View.VISIBLE, modeButton.getVisibility());
        ArView arView = Hosts.find(root(activity), ArView.class);
        modeButton.performClick();
        assertEquals("AR", modeButton.getMode());
        // The looper is idled once so that switching to AR can start the session, and again after
        // loading so that the anchor gets placed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Hosts.until(() -> arView.renderable != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Node node = anchor(arView);
        assertNotNull(node);
        assertEquals(0.5f, node.getWorldScale().x, 1e-6);

        View scene = arView.getArSceneView();
        long t = SystemClock.uptimeMillis();
        // The drag goes 100 → 80 → 50; only the second 30 px move turns the model.
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 100, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 100, 0));
        Quaternion turned = node.getLocalRotation();
        // A turn of -9 degrees about y has quaternion y = sin(-4.5°), because a quaternion stores
        // half the angle; this matches the 3D view's 9 degrees per 30 px.
        assertEquals(Math.sin(Math.toRadians(-4.5)), turned.y, 1e-4);

        // Spans of 200, 300 and 450 take the scale from 0.5 to 0.5 × 450 / 300 = 0.75, so the
        // first step only starts the pinch.
        pinch(scene, t + 100, 200, 300, 450);
        assertEquals(0.75f, node.getWorldScale().x, 1e-4);

        modeButton.performClick();
        assertEquals("3D", modeButton.getMode());
        // Going back to 3D mode drops the anchor node, and the field reads null again.
        assertNull(anchor(arView));

        // A camera that tracks before the model has loaded places nothing yet.
        ArView early = new ArView(host, object);
        // This session tracks before the model's renderable exists, so resume must not place an
        // anchor yet.
        early.setupSession(new Session(host));
        early.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(anchor(early));
        // Only checks that resuming an ArView that has no ARObject does not throw.
        new ArView(host, null).resume();
    }

    private static Node anchor(ArView view) throws Exception {
        // Reads the private anchorNode field by reflection; if that field is renamed, these tests
        // break at runtime, not at compile time.
        java.lang.reflect.Field field = ArView.class.getDeclaredField("anchorNode");
        field.setAccessible(true);
        return (Node) field.get(view);
    }

    /** Two fingers on a horizontal line, their distance going through the spans given. */
    private static void pinch(View view, long t, int... spans) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                // Both fingers sit symmetrically about x = 160, so the distance between them
                // equals the span; for example, a span of 200 puts them at 60 and 260.
                coords[p].x = 160 + (p == 0 ? -spans[i] : spans[i]) / 2f;
                coords[p].y = 200;
                coords[p].pressure = 1;
                coords[p].size = 1;
            }
            // The first event puts the second pointer down (index 1 in the action's pointer-index
            // bits), and every later span is sent as a move 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 2, properties, coords, 0, 0, 1, 1,
                    0, 0, 0, 0));
        }
    }

    @Test
    public void photoSavesAPngAndSharesItThroughTheFileProvider() throws Exception {
        // The storage state must read mounted, or the screenshot has nowhere to be written.
        ShadowEnvironment.setExternalStorageState("mounted");
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ARActivity activity = showCard();
        View photo = root(activity).findViewWithTag("photo_button");
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "vamp_ar");
        Intent[] chooser = new Intent[1];
        // Saving and sharing finish on later looper turns, so each check idles 100 ms and then
        // looks for a started activity until the chooser appears.
        Hosts.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            chooser[0] = shadowOf(activity).getNextStartedActivity();
            return chooser[0] != null;
        });
        // Exactly one file is expected; leftovers from an earlier run in the same directory would
        // change this count.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://jp.co.welrenix.superstarbts.provider/vamp_ar/" + saved[0].getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
