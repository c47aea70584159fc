/*
 * Builds a tree of XML element handlers that turns an operator_list document into entries in the
 * application-wide operators model. The root handler registers handlers for the count, video
 * stream, path configuration and operators sections. The operators section nests one operator
 * handler, which has child handlers for the about text, picture, audio, video and shout. Section
 * attributes go straight into the shared operators model. Each operator element is built into one
 * pending model held in a field: the start handler creates it, the child handlers fill it in and
 * the end handler hands it over.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.OperatorsModel;
import com.sellalin.playboytvchat.model.PsychicOperatorModel;

import app.xml.XmlElementHandler;

public class OperatorListSection extends XmlElementHandler{
    /**
     * Taken from the application singleton in the constructor, so every handler here writes into
     * the same shared operators model.
     */
    private OperatorsModel operatorsModel = null;
    /**
     * The operator currently being parsed. It is set between an operator start tag and its end
     * tag, and every child handler below dereferences it, so those handlers depend on being nested
     * inside an operator element.
     */
    private PsychicOperatorModel psychicOperatorModel = null;

    public OperatorListSection(){
        super("operator_list");
        this.operatorsModel = com.sellalin.playboytvchat.model.ApplicationModel.getInstance().getOperatorsModel();
        addChild(createOperatorsCountSection());
        addChild(createVodStreamConfigSection());
        addChild(createPathConfigSection());
        addChild(createOperatorsSection());
    }

    XmlElementHandler createOperatorSection(){
        XmlElementHandler operator = new XmlElementHandler("operator"){
            @Override
            public void onStartElement() {
                // A fresh model per operator element, so attribute values of one operator never
                // carry over into the next.
                psychicOperatorModel = new PsychicOperatorModel();
                psychicOperatorModel.setOperatorLiveCode(getStringAttribute("operator_live_code"));
                psychicOperatorModel.setProfileName(getStringAttribute("profile_name"));
                psychicOperatorModel.setSpecialismTarot(getIntAttribute("specialism_tarot"));
                psychicOperatorModel.setSpecialismLove(getIntAttribute("specialism_love"));
                psychicOperatorModel.setSpecialismAngelCards(getIntAttribute("specialism_angel_cards"));
                psychicOperatorModel.setSpecialismClairvoyants(getIntAttribute("specialism_clairvoyants"));
                psychicOperatorModel.setSpecialismHealers(getIntAttribute("specialism_healers"));
                psychicOperatorModel.setSpecialismMediums(getIntAttribute("specialism_mediums"));
                psychicOperatorModel.setSpecialismSpiritGuides(getIntAttribute("specialism_spirit_guides"));
                psychicOperatorModel.setSpecialismAstrology(getIntAttribute("specialism_astrology"));
                psychicOperatorModel.setOperatorSort(getIntAttribute("operator_sort"));
                psychicOperatorModel.setOnlineStatusPsychicPhone(getIntAttribute("online_status_psychic_phone"));
            }

            @Override
            public void onEndElement() {
                // Clearing the field after adding means a given operator model is added at most
                // once, even if the end callback fires again.
                if(psychicOperatorModel != null){
                    operatorsModel.addOperator(psychicOperatorModel);
                    psychicOperatorModel = null;
                }
            }
        };

        XmlElementHandler about = new XmlElementHandler("about"){
            @Override
            public void onText(String text){
                psychicOperatorModel.setAboutOperator(text);
            }
        };

        XmlElementHandler picture = new XmlElementHandler("operator_picture"){
            @Override
            public void onStartElement() {
                psychicOperatorModel.setHasPicture(true);
                // Each path joins the CDN base, the photos subpath and the size-specific file
                // attribute with no separators added; for example, cdn "c/", photos "p/" and P320
                // "a.jpg" give "c/p/a.jpg". If path_config has not been read yet, Java string
                // concatenation joins a null part as the text "null".
                psychicOperatorModel.setOperatorPicturePortraitPath(operatorsModel.getCDNPath() + operatorsModel.getPhotosPath() + getStringAttribute("P320"));
                psychicOperatorModel.setOperatorPictureLandscapePath(operatorsModel.getCDNPath() + operatorsModel.getPhotosPath() + getStringAttribute("L320"));
                psychicOperatorModel.setOperatorThumbnailPath(operatorsModel.getCDNPath() + operatorsModel.getPhotosPath() + getStringAttribute("Thumbnail"));
            }
        };

        // Handles operator_audio despite the variable name; it marks audio as present and joins
        // the CDN base, the audio subpath and the path attribute the same way as the picture
        // paths.
        XmlElementHandler pathConfig = new XmlElementHandler("operator_audio"){
            @Override
            public void onStartElement() {
                psychicOperatorModel.setHasAudio(true);
                psychicOperatorModel.setOperatorAudioPath(operatorsModel.getCDNPath() + operatorsModel.getAudioPath() + getStringAttribute("path"));
            }
        };

        XmlElementHandler video = new XmlElementHandler("operator_video"){
            @Override
            public void onStartElement() {
                psychicOperatorModel.setHasVideo(true);
                psychicOperatorModel.setOperatorVideoPath(operatorsModel.getCDNPath() + operatorsModel.getVideosPath() + getStringAttribute("path"));
                // The video file and its thumbnail use different subpaths from path_config but
                // share the same CDN base.
                psychicOperatorModel.setOperatorVideoThumbnailPath(operatorsModel.getCDNPath() + operatorsModel.getVideoThumbnailsPath() + getStringAttribute("thumbnail"));
            }
        };

        XmlElementHandler shout = new XmlElementHandler("operator_shout"){
            @Override
            public void onStartElement() {
                // The creation date is kept as the raw attribute string and is not parsed.
                psychicOperatorModel.setOperatorShoutCreatedDate(getStringAttribute("created_on"));
            }
            @Override
            public void onText(String text) {
                psychicOperatorModel.setOperatorShout(text);
            }
        };

        // These are children of the operator handler, matching the elements nested inside each
        // operator, where psychicOperatorModel has already been created.
        operator.addChild(about);
        operator.addChild(picture);
        operator.addChild(pathConfig);
        operator.addChild(video);
        operator.addChild(shout);

        return operator;
    }

    XmlElementHandler createOperatorsCountSection(){
        XmlElementHandler operatorsCount = new XmlElementHandler("operators_count") {
            @Override
            public void onStartElement() {
                // Both counts are stored as given; nothing here compares them with the number of
                // operator elements actually parsed.
                operatorsModel.setTotalOperators(getIntAttribute("total"));
                operatorsModel.setReturnedOperators(getIntAttribute("returned"));
            }
        };

        return operatorsCount;
    }

    XmlElementHandler createOperatorsSection(){
        XmlElementHandler operators = new XmlElementHandler("operators");
        // The operators handler has no callbacks of its own; it only scopes the operator handler
        // beneath it.
        operators.addChild(createOperatorSection());
        return operators;
    }

    XmlElementHandler createPathConfigSection(){
        return new XmlElementHandler("path_config") {
            @Override
            public void onStartElement() {
                operatorsModel.setPhotosPath(getStringAttribute("photos"));
                operatorsModel.setVideosPath(getStringAttribute("video"));
                operatorsModel.setAudioPath(getStringAttribute("audio"));
                operatorsModel.setVideoThumbnailsPath(getStringAttribute("video_thumbnails"));
                // These values are later prefixed onto every operator's media file names, so this
                // element has to appear before the operators section in the document.
                operatorsModel.setCDNPath(getStringAttribute("cdn"));
            }
        };
    }

    XmlElementHandler createVodStreamConfigSection(){
        return new XmlElementHandler("vod_stream_config") {
            @Override
            public void onStartElement() {
                // Stored only on the shared model; none of the operator handlers here read it.
                operatorsModel.setVodStreamVideoPath(getStringAttribute("video"));
            }
        };
    }
}
