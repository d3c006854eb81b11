package com.privetia.englishyinbiao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privetia.englishyinbiao.common.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Launcher (README): starts the app under Robolectric as the host does, with the server setting pointed at
 * -Dserver (default the stub server on 127.0.0.1:8080), agrees to the privacy statement as a new user would and
 * saves a screenshot of the home screen to -Dshot (default target/home.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        PrefUtil.save_URL_IP_USE(TestApp.context(), System.getProperty("server", "http://127.0.0.1:8080"));
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().visible().get();
        TestApp.clickDialog(R.id.commondialog_ok);
        TestApp.waitFor(() -> home.mGroupMainView != null || home.mGroupMainViewMei != null);
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
