/*
 * Fetches one page of a folder's image list on a new thread and reports the outcome through a
 * ResultCallback. loadDiskImages builds and sends the request. buildPictureModel turns the JSON
 * reply into a PictureBrowserDataModel, and parseImageFile maps each data entry to a RemoteFile
 * plus an ImageAndUrl. Success is sent as message 111 with the model, and failure as message 110
 * with a display string.
 */
package disk.service;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.ImageAndUrl;
import com.melverel.box.androidclient.disk.model.PictureBrowserDataModel;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpClient;
import app.util2.DebugLog2;
import app.util2.ResourceUtil;
import device.ApiUrls;
import callback.ResultCallback;

public class PictureBrowserLoader {

    /**
     * Receives every result and error message; set once at construction.
     */
    final ResultCallback callback;
    public PictureBrowserLoader(ResultCallback callback){
        this.callback=callback;
    }

    /**
     * Null or empty text is treated as a network problem. A true state requires count, aid, cid,
     * page_size, offset and data; a missing key or wrong type throws JSONException and becomes the
     * data-issue message. A false state carries the server's error text, or empty text when it is
     * absent.
     */
    private PictureBrowserDataModel buildPictureModel(String param){
        PictureBrowserDataModel pictureDataModel=new PictureBrowserDataModel();
        if(param==null||"".equals(param)){
            pictureDataModel.setState(false);
            pictureDataModel.setMsg(ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
        }else{
            try{
                JSONObject jsonObject=new JSONObject(param);
                if(jsonObject.getBoolean("state")){
                    pictureDataModel.setState(true);
                    pictureDataModel.setCount(jsonObject.getInt("count"));
                    pictureDataModel.setAid(jsonObject.getString("aid"));
                    pictureDataModel.setCid(jsonObject.getString("cid"));
                    pictureDataModel.setLimit(jsonObject.getInt("page_size"));
                    // Offset for the next page is the reply's offset plus the page size, e.g. 40
                    // and 20 give 60; loadDiskImages later replaces it with the request offset
                    // plus the page size.
                    pictureDataModel.setOffset(jsonObject.getInt("offset")+pictureDataModel.getLimit());

                    ArrayList<Object> remoteFiles=new ArrayList<Object>();
                    ArrayList<ImageAndUrl> andUrls=new ArrayList<ImageAndUrl>();

                    JSONArray dataJsonArray=jsonObject.getJSONArray("data");

                    // The two lists stay index-aligned: entry i of each comes from data element i.
                    for(int i=0;i<dataJsonArray.length();i++){
                        JSONObject object=dataJsonArray.getJSONObject(i);
                        Object[]remoteFilesAndImageUrls=this.parseImageFile(object);
                        remoteFiles.add(remoteFilesAndImageUrls[0]);
                        andUrls.add((ImageAndUrl)remoteFilesAndImageUrls[1]);
                    }
                    pictureDataModel.setmPicRemoteFiles(remoteFiles);
                    pictureDataModel.setImageAndUrlList(andUrls);
                }else{
                    pictureDataModel.setState(false);
                    String error=jsonObject.optString("error");
                    pictureDataModel.setMsg(error);
                }
            }catch(JSONException e){
                pictureDataModel.setState(false);
                pictureDataModel.setMsg(ResourceUtil.getString(R.string.common_data_issue));
                DebugLog2.error("images", "buildDiskImages: error:", e);
            }
        }

        return pictureDataModel;
    }

    /**
     * Returns a two-element array: index 0 is the RemoteFile and index 1 its ImageAndUrl. Missing
     * keys fall back to the optString and optLong defaults, which are empty text and 0.
     */
    private Object[] parseImageFile(JSONObject param){
        Object[]array=new Object[2];
        RemoteFile remoteFile=new RemoteFile();
        String url="";

        remoteFile.setType(1);
        remoteFile.setFileId(param.optString("file_id"));
        remoteFile.setSha1(param.optString("sha1"));
        remoteFile.setFileName(param.optString("file_name"));
        remoteFile.setFileSize(param.optLong("file_size"));
        remoteFile.setFileType(param.optString("file_type"));
        remoteFile.setpTime(param.optLong("user_ptime"));
        remoteFile.setuTime(param.optLong("user_utime"));
        remoteFile.setPickCode(param.optString("pick_code"));
        remoteFile.setCategoryId(param.optString("category_id"));
        remoteFile.setAreaId(param.optString("area_id"));
        remoteFile.setFileStatus(param.optString("file_status"));
        remoteFile.setIco(param.optString("ico"));
        remoteFile.setRealUserPtime(param.optLong("real_user_ptime"));
        // Several keys write the same thumbnail field, so the last one present wins: video_img_url
        // over img_url over thumb_url.
        if (param.has("thumb_url")) {
            remoteFile.setThumbUrl(param.optString("thumb_url"));
        }
        if(param.has("video_img_url")){
            remoteFile.setThumbUrl(param.optString("video_img_url"));
        }

        // url ends up as the source_url value, or empty text when that key is absent.
        if (param.has("source_url")) {
            remoteFile.setSourcesUrl(param.optString("source_url"));
            url = (param.optString("source_url"));
        }
        if (param.has("img_url")) {
            remoteFile.setThumbUrl(param.optString("img_url"));
        }
        if (param.has("img_url_800")) {
            remoteFile.setThumbUrl800(param.optString("img_url_800"));
            url = (param.optString("source_url"));
        }
        if(param.has("video_img_url")){
            remoteFile.setThumbUrl(param.optString("video_img_url"));
        }

        if(param.has("thumb_url_480")){
            remoteFile.setThumbUrl480(param.optString("thumb_url_480"));
        }

        array[0]=remoteFile;
        // The key joins the pick code and the file name with an underscore, e.g. pick code ab12
        // and name cat.jpg give ab12_cat.jpg.
        array[1]=new ImageAndUrl(url,remoteFile.getPickCode() + "_" + remoteFile.getFileName());

        return array;
    }

    /**
     * Returns immediately; the request, the parsing and the callback all run on a plain new
     * Thread. cur is sent unless it equals empty text, so a null cur is still put in the map.
     */
    public void loadDiskImages(final String aid,final String cid,final int offset,final int limit,final String cur){

        new Thread(){
            public void run(){
                super.run();
                HashMap<String,String>param=new HashMap<String, String>();
                param.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
                param.put("aid", aid);
                param.put("cid", cid);
                param.put("offset", String.valueOf(offset));
                param.put("limit", String.valueOf(limit));
                if (!"".equals(cur)) {
                    param.put("cur", cur);
                }
                try{
                    String images= HttpClient.executeForString(HttpClient.newRequest(ApiUrls.FileUrls.getImageListUrl(),param));
                    DebugLog2.verbose("images", "getDiskImages: json:" + images);
                    PictureBrowserDataModel dataModel=buildPictureModel(images);
                    // Only a successful model is sent. On failure, an empty server message is
                    // replaced by the generic loading-failed string.
                    if(dataModel.isState()){
                        dataModel.setOffset(offset+dataModel.getLimit());
                        callback.send(111,dataModel);
                    }else{
                        String msg=dataModel.getMsg();
                        if(msg==null||"".equals(msg)){
                            msg=ResourceUtil.getString(R.string.file_loading_failed);
                        }
                        callback.send(110, msg);
                    }

                }catch (Exception e){
                    callback.send(110, ResourceUtil.getString(R.string.common_network_connect_issue_need_check));
                    DebugLog2.error("images", "getDiskImages: error:", e);
                }

            }
        }.start();

    }


}
