package com.melverel.box.diskfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.fileNames;
import static stub.TestApp.node;
import static stub.TestApp.waitFor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.MessageHost;
import stub.StubData;
import stub.StubServer;
import stub.TestApp;

/**
 * The lists the home cards open (starred, recycle bin, recent operations/uploads/received, cloud
 * download, files of a tag) each load through their own request and read their server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardRequestsTest {

    private StubServer server;
    private final List<Object> loaded = new ArrayList<>();
    private final MessageHost host = TestApp.host(msg -> {
        if (msg.what == 40000108) loaded.add(msg.obj);
    });

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
    }

    private List<String> load(PagedFileRequest request) {
        loaded.clear();
        request.loadNext();
        waitFor(() -> !loaded.isEmpty());
        assertTrue(request.isSuccessful());
        return fileNames(request.getItems());
    }

    @Test
    public void eachCardListsItsFiles() {
        StubData.Node beach = node("Beach.jpg"), readme = node("Readme.pdf");
        beach.starred = true;
        readme.deleted = true;
        try {
            assertEquals(Arrays.asList("Notes.txt", "Beach.jpg", "Concert.mkv"), load(new StarredFileRequest(null, host)));
            assertEquals("1", server.last("/files").param("star"));

            assertEquals(Arrays.asList("Readme.pdf", "Draft.txt", "Scan.pdf"), load(new RecycleBinFileRequest(null, host, "https://webapi.cloudbox.example/rb")));

            // newest upload first; the deleted file is gone from the uploads
            List<String> uploads = load(new RecentUploadFileRequest(null, host));
            assertEquals("Notes.txt", uploads.get(0));
            assertTrue(!uploads.contains("Readme.pdf"));
            assertEquals(Arrays.asList("Notes.txt"), load(new RecentReceiveFileRequest(null, host)));
            assertEquals("Notes.txt", load(new RecentOperationsRequest(null, host)).get(0));
            assertEquals(Arrays.asList("Concert.mkv", "Lecture.mp4"), load(new CloudDownloadFileRequest(null, host)));
            assertEquals(Arrays.asList("Beach.jpg", "Trip.mp4"), load(new TagSearchFileRequest(null, host, "1", "Holiday")));
        } finally {
            beach.starred = false;
            readme.deleted = false;
        }
    }

    @Test
    public void recentOperationsStartOverAfterAReset() {
        RecentOperationsRequest request = new RecentOperationsRequest(null, host);
        List<String> first = load(request);
        request.reset();
        assertEquals(first, load(request));
        assertEquals("0", server.last("/life/recent_operations").param("start"));
    }
}
