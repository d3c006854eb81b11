package com.privetia.englishyinbiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.duibi.UnitDuibiActivity;
import com.privetia.englishyinbiao.duibi.YinbiaoDuibiDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuibiShotTmp {
    void shot(Activity a, String n) throws Exception {
        ShadowLooper.idleMainLooper();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/duibi_" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        TestApp.reset(); TestApp.grantStorage();
        TestApp.loginAs("x", "p", 3);
        PrefUtil.save_USER_CLICK_DUIBI_INDEX_ARRAY(TestApp.context(), 2);
        HomeGroupActivity home = TestApp.startHome();
        android.widget.GridView menu = home.findViewById(R.id.main_grid_view_top_menu);
        menu.getAdapter().getView(2, null, menu).performClick();
        android.content.Intent i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        String[] names = i.getStringArrayExtra(Constant.EXTRA_DUIBI_LIST_DATA);
        for (int k = 1; k < 3; k++) { File f = new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + names[k] + Constant.FILE_HOUZUI); f.createNewFile(); }
        Activity a = Robolectric.buildActivity(UnitDuibiActivity.class, i).setup().visible().get();
        shot(a, "grid");
        Bundle b = new Bundle();
        b.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, "iː_ɪ");
        b.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, "01_06");
        Activity d = Robolectric.buildActivity(YinbiaoDuibiDetailActivity.class, new android.content.Intent(a, YinbiaoDuibiDetailActivity.class).putExtras(b)).setup().visible().get();
        shot(d, "pair");
        TestApp.stop();
    }
}
