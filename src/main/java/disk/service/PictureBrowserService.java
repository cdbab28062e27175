/*
 * Wraps the Handler in a ResultCallback and gives that callback to a PictureBrowserLoader, which
 * receives the results of loadImages.
 */
package disk.service;

import android.os.Handler;

import callback.ResultCallback;

public class PictureBrowserService {

    private final Handler handler;
    private final ResultCallback dispatcher;
    private PictureBrowserLoader loader;


    public PictureBrowserService(Handler handler){
        this.handler=handler;
        this.dispatcher=new ResultCallback(handler);
        this.loader=new PictureBrowserLoader(this.dispatcher);
    }

    public void loadImages(String aid,String cid,int offset,int limit,String cur){
        this.loader.loadDiskImages(aid,cid,offset,limit,cur);
    }


}
