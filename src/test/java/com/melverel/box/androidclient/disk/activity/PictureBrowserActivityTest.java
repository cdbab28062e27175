/*
 * Checks the picture browser in two ways. The first test fills the shared PictureBrowserDataModel
 * held by DiskApplication with one page fetched through PictureBrowserService. It then opens the
 * browser from disk and checks the position label, the requested folder, the pager size and the
 * toast for moving left on the first picture. The second test opens the browser straight from
 * intent extras with a single GIF and checks which child of the ViewSwitcher shows and that it
 * carries a tag.
 */
package com.melverel.box.androidclient.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stub.TestApp.waitFor;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ImageAndUrl;
import com.melverel.box.androidclient.disk.model.PictureBrowserDataModel;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import disk.service.PictureBrowserService;
import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowserActivityTest {

    @Test
    public void showsTheFolderPicturesLoadedSoFar() {
        StubServer server = TestApp.server();
        TestApp.login();
        // The folder is the parent of the first jpg in the stub data, so the stub data must hold
        // at least one jpg.
        String folder = server.data.filesOfType("jpg").get(0).parentId;
        PictureBrowserDataModel model = DiskApplication.getInstance().getPictureBrowserDataModel();
        model.setDatas("1", folder, 0, 0, new ArrayList<>(), new ArrayList<>());
        // A limit of 1 makes the first page hold a single picture, which is why the pager below
        // has one page while the label counts every child of the folder.
        model.setLimit(1);
        // the first page, as the browser's loader fetches every page
        Message[] first = new Message[1];
        // The handler runs on the main looper; Message.obtain copies the message because Android
        // recycles the original once handleMessage returns.
        new PictureBrowserService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                first[0] = Message.obtain(msg);
            }
        }).loadImages(model.getAid(), model.getCid(), 0, model.getLimit(), model.getCur());
        waitFor(() -> first[0] != null);
        assertEquals(111, first[0].what);
        PictureBrowserDataModel page = (PictureBrowserDataModel) first[0].obj;
        // The browser is started only after this page is merged into the shared model, and its
        // pager then shows that one picture.
        model.addDatas(page.getCount(), page.getOffset(), page.getImageAndUrlList(), page.getmPicRemoteFiles());

        PictureBrowserActivity browser = Robolectric.buildActivity(PictureBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureBrowserActivity.class).putExtra("isFromDisk", true)).setup().get();
        TextView count = browser.findViewById(R.id.picture_browser_title_count_bottom);
        // The label is "1/N", where N is the number of children of the folder in the stub data,
        // not the number of loaded pictures; a folder with three children gives "1/3".
        assertEquals("1/" + server.data.children(folder).size(), count.getText().toString());
        // The loader's imglist request carried the folder id as its cid parameter.
        assertEquals(folder, server.last("/files/imglist").param("cid"));

        ViewPager pager = browser.findViewById(R.id.picture_browser_gallery);
        assertEquals(1, pager.getAdapter().getCount());
        // left on the first picture only says so
        browser.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(browser.getString(R.string.file_already_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGifPlaysInTheSwitchersSecondView() {
        StubServer server = TestApp.server();
        TestApp.login();
        // A bare RemoteFile with only a file name ending in .gif stands for the picture.
        RemoteFile gif = new RemoteFile();
        gif.setFileName("Dance.gif");
        ArrayList<ImageAndUrl> images = new ArrayList<>();
        images.add(new ImageAndUrl(server.baseUrl() + "/img/dance.gif", "Dance.gif"));
        ArrayList<Object> files = new ArrayList<>();
        files.add(gif);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBrowserActivity.class)
                .putParcelableArrayListExtra("imageAndTexts", images).putExtra("mPicRemoteFiles", files);
        PictureBrowserActivity browser = Robolectric.buildActivity(PictureBrowserActivity.class, intent).setup().get();
        ViewSwitcher page = browser.findViewById(R.id.pitcure_browser_layout_switch);
        // Index 1 is the switcher's second child.
        assertEquals(1, page.getDisplayedChild());
        // Glide keeps its request as the view's tag
        assertNotNull(page.getCurrentView().getTag());
    }
}
