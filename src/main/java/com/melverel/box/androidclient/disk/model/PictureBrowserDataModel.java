/*
 * Keeps the state of an image browser: the folder it shows, the paging position, the index of the
 * current picture, and two parallel lists holding display entries and the matching remote file
 * objects. setDatas starts a fresh browse, replacing both lists and resetting the page size and
 * cur. addDatas appends a later page and overwrites count and offset. Both lists are created once
 * in the constructor and are only cleared and refilled after that, so the getters hand out the
 * same live list objects for the model's whole lifetime.
 */
package com.melverel.box.androidclient.disk.model;

import java.util.ArrayList;

/**
 * 图片浏览器的模型
 * 
 */
public class PictureBrowserDataModel {

    private boolean state;

    private String msg;

    private String aid;

    private String cid;

    private int offset;

    private int limit;

    private int count;

    private String cur;

    private int curPosition;

    private ArrayList<ImageAndUrl> imageAndUrlList;

    private ArrayList<Object> mPicRemoteFiles;

    /**
     * This field is public and not final, so a change here alters the limit set by every later
     * setDatas call.
     */
    public static int DEFAULT_PAGE_SIZE = 20;

    public PictureBrowserDataModel() {
        imageAndUrlList = new ArrayList<ImageAndUrl>();
        mPicRemoteFiles = new ArrayList<Object>();

        cur = "1";
    }

    /**
     * Adds to the lists rather than replacing them, while count and offset take the new page's
     * values. For example, after a first page of 20, a second page of 20 from offset 20 leaves 40
     * entries in the lists and offset at 20.
     */
    public void addDatas(int count, int offset, ArrayList<ImageAndUrl> list,
                         ArrayList<Object> datas) {

        this.count = count;
        this.offset = offset;
        this.imageAndUrlList.addAll(list);
        this.mPicRemoteFiles.addAll(datas);
    }

    public void clean() {
        this.mPicRemoteFiles.clear();
        this.imageAndUrlList.clear();
    }

    public void setDatas(String aid, String cid, int offset, int curPos,
                         ArrayList<ImageAndUrl> list, ArrayList<Object> datas) {
        this.aid = aid;
        this.cid = cid;
        this.offset = offset;
        this.curPosition = curPos;
        this.limit = DEFAULT_PAGE_SIZE;

        setImageAndUrlList(list);
        setmPicRemoteFiles(datas);
        cur = "1";

    }

    /**
     * Clears before copying, so the argument must be a different list object from the one held
     * here.
     */
    public void setImageAndUrlList(ArrayList<ImageAndUrl> list) {
        imageAndUrlList.clear();
        imageAndUrlList.addAll(list);
    }

    public String getAid() {
        return aid;
    }

    public String getCid() {
        return cid;
    }

    public int getCount() {
        return count;
    }

    public String getCur() {
        return cur;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public ArrayList<ImageAndUrl> getImageAndUrlList() {
        return imageAndUrlList;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Counts the remote file objects, not the display entries.
     */
    public int getListCount() {
        return mPicRemoteFiles.size();
    }

    public String getMsg() {
        return msg;
    }

    public int getOffset() {
        return offset;
    }

    public ArrayList<Object> getmPicRemoteFiles() {
        return mPicRemoteFiles;
    }

    public boolean isState() {
        return state;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setmPicRemoteFiles(ArrayList<Object> datas) {
        mPicRemoteFiles.clear();
        mPicRemoteFiles.addAll(datas);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setState(boolean state) {
        this.state = state;
    }

}
