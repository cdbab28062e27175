package com.melverel.box.diskfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.TestApp.fileNames;
import static stub.TestApp.waitFor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.MessageHost;
import stub.StubServer;
import stub.TestApp;

/** The folder listing pages through a folder, filters it by type and turns into a search with a keyword. */
@RunWith(RobolectricTestRunner.class)
public class DiskFileRequestTest {

    private StubServer server;
    private final List<Integer> loaded = new ArrayList<>();
    private final MessageHost host = TestApp.host(msg -> {
        if (msg.what == 40000108) loaded.add(msg.what);
    });

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.login();
    }

    @Test
    public void pagesThroughAFolderUntilItsEnd() {
        DiskFileRequest request = new DiskFileRequest(null, host);
        request.setCid("0");
        request.setPageSize(3);
        request.loadNext();
        waitFor(() -> loaded.size() == 1);
        assertEquals(3, request.getItemCount());
        assertTrue(request.canLoadMore());
        request.loadNext();
        waitFor(() -> loaded.size() == 2);
        assertEquals("3", server.last("/files").param("offset"));
        assertEquals(5, request.getItemCount());
        assertEquals("Readme.pdf", fileNames(request.getItems()).get(4));
        assertFalse(request.canLoadMore());
    }

    @Test
    public void typeFilterAndKeywordSearch() {
        DiskFileRequest request = new DiskFileRequest(null, host);
        request.setCid("0");
        request.setType(FileCategory.PICTURE);
        request.loadNext();
        waitFor(() -> loaded.size() == 1);
        assertEquals("2", server.last("/files").param("type"));
        assertEquals(0, request.getItemCount());

        // a keyword turns the listing into a search from the first page
        request.setKeyword("mo");
        waitFor(() -> loaded.size() == 2);
        assertEquals("mo", server.last("/files/search").param("search_value"));
        assertEquals(java.util.Arrays.asList("Movies", "Morning.mp3", "Mountain.png"), fileNames(request.getItems()));

        // an empty keyword ends the search at once, without asking the server
        int requests = server.requests.size();
        request.setKeyword("");
        assertTrue(request.isSuccessful());
        assertEquals(0, request.getItemCount());
        assertEquals(requests, server.requests.size());
    }
}
