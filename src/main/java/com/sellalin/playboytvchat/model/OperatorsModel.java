/*
 * Collects operator documents in the inherited DocumentCollection and carries the result counts
 * and media base paths that arrive with them. addOperator and getOperators go straight to the
 * inherited addDocument and getList. The remaining list getters derive new lists from that one
 * collection: the online subset, and parallel lists of landscape, portrait and thumbnail picture
 * paths. Counts and paths are plain fields filled by setters and are not checked against the list
 * size.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentCollection;

import java.util.ArrayList;
import java.util.List;

public class OperatorsModel extends DocumentCollection<PsychicOperatorModel> {

    public static final String TAG = "OperatorsModel";

    private static final long serialVersionUID = 1814012851043766949L;

    /**
     * Both counts stay null until their setters run, so a null is distinct from a reported zero.
     */
    private Integer mTotalOperators = null;
    private Integer mReturnedOperators = null;

    private String mPhotosPath = null;
    private String mVideosPath = null;
    private String mAudioPath = null;
    private String mCDNPath = null;
    private String mVideoThumbnailsPath = null;
    private String mVodStreamVideoPath = null;

    public OperatorsModel() {
        super(TAG);
    }

    public void addOperator(PsychicOperatorModel operator) {
        super.addDocument(operator);

    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public String getCDNPath() {
        return mCDNPath;
    }

    /**
     * Builds a fresh list on each call, keeping collection order and only the operators whose
     * isOnline returns true. An empty collection yields an empty list.
     */
    public List<PsychicOperatorModel> getOnlineOperators() {
        List<PsychicOperatorModel> onlineList = new ArrayList<PsychicOperatorModel>();
        List<PsychicOperatorModel> opList = getList();
        for (PsychicOperatorModel operator : opList) {
            if (operator.isOnline()) {
                onlineList.add(operator);
            }
        }

        return onlineList;
    }

    /**
     * Returns one entry per operator in collection order, so index i matches
     * getOperators().get(i). Each value is passed through from the operator without filtering.
     */
    public List<String> getOperatorPictureLandscapeUrls() {
        List<String> urls = new ArrayList<String>(this.getOperators().size());
        for (PsychicOperatorModel operatorModel : this.getOperators()) {
            urls.add(operatorModel.getOperatorPictureLandscapePath());
        }
        return urls;
    }

    /**
     * Same order and one-to-one indexing as the landscape list, using each operator's portrait
     * path.
     */
    public List<String> getOperatorPicturePortraitUrls() {
        List<String> urls = new ArrayList<String>(this.getOperators().size());
        for (PsychicOperatorModel operatorModel : this.getOperators()) {
            urls.add(operatorModel.getOperatorPicturePortraitPath());
        }
        return urls;
    }

    /**
     * Same order and one-to-one indexing as the landscape list, using each operator's thumbnail
     * path.
     */
    public List<String> getOperatorPictureThumbnailUrls() {
        List<String> urls = new ArrayList<String>(this.getOperators().size());
        for (PsychicOperatorModel operatorModel : this.getOperators()) {
            urls.add(operatorModel.getOperatorThumbnailPath());
        }
        return urls;
    }

    public List<PsychicOperatorModel> getOperators() {
        return super.getList();
    }

    public String getPhotosPath() {
        return mPhotosPath;
    }

    public Integer getReturnedOperators() {
        return mReturnedOperators;
    }

    public Integer getTotalOperators() {
        return mTotalOperators;
    }

    public String getVideoThumbnailsPath() {
        return mVideoThumbnailsPath;
    }

    public String getVideosPath() {
        return mVideosPath;
    }

    public String getVodStreamVideoPath() {
        return mVodStreamVideoPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public void setCDNPath(String cdnPath) {
        mCDNPath = cdnPath;
    }

    public void setPhotosPath(String photosPath) {
        mPhotosPath = photosPath;
    }

    public void setReturnedOperators(Integer returnedOperators) {
        mReturnedOperators = returnedOperators;
    }

    public void setTotalOperators(Integer totalOperators) {
        mTotalOperators = totalOperators;
    }

    public void setVideoThumbnailsPath(String videoThumbnailsPath) {
        mVideoThumbnailsPath = videoThumbnailsPath;
    }

    public void setVideosPath(String videosPath) {
        mVideosPath = videosPath;
    }

    public void setVodStreamVideoPath(String vodStreamVideoPath) {
        mVodStreamVideoPath = vodStreamVideoPath;
    }
}
