package com.mobile.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.StartChainTest;
import com.sydevia.activity.WelcomePageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: Robolectric plays Android, creates MyApplication and the launcher activity,
 * and each next screen is the one the app itself starts. Writes a PNG of every screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static Intent next(Activity activity) throws InterruptedException {
        Intent next = StartChainTest.nextStarted(activity);
        if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
        return next;
    }

    static <T extends Activity> T show(Class<T> cls, Intent intent, String name) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        StartChainTest.idle(300);
        View root = activity.getWindow().getDecorView().getRootView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println(cls.getSimpleName() + " -> " + out.getAbsolutePath());
        return activity;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows storage access when Android asks
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomePageActivity.class);
        Activity welcome = show(WelcomePageActivity.class, launcher, "1-welcome");
        Activity login = show(LoginPageActivity.class, next(welcome), "2-login");
        // the user taps the guest (local) login button
        login.findViewById(R.id.login_page_btn_visit).performClick();
        Intent main = next(login);
        show(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main, "3-main");
    }
}
