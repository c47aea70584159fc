/*
 * Fills a DataModel with stream, attachment, gift and voicemail paths from a data element and
 * publishes it to the application model when that element ends. The root start reads attributes of
 * the data element itself, and child handlers write into the same shared model. The two-argument
 * constructor registers its handlers directly under data. The one-argument constructor nests them
 * under path_config, with parallel user_source and operator_source branches. The token constructor
 * names the root after its argument and registers no children.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.VodStreamModel;

public class DataParser extends XmlElementHandler {
    /**
     * Model every handler writes into; the data constructors use the caller's model, and only the
     * token constructor creates one.
     */
    protected DataModel data = null;

    /**
     * The root element name is the token; with no children registered, only the root's own path,
     * query and response attributes reach the new model.
     */
    public DataParser(String profileToken) {
        super(profileToken);
        data = new DataModel("data");
    }

    /**
     * Handles a vod_stream directly under the root. Unlike the nested vod_stream handlers it also
     * reads video_messages_progressive, and each occurrence gives data a new VodStreamModel.
     */
    private XmlElementHandler createVodStreamNode() {
        return new XmlElementHandler("vod_stream") {
            @Override
            public void onStartElement() {
                VodStreamModel vodStream = new VodStreamModel();
                vodStream.setVideoProgressive(getStringAttribute("video_progressive"));
                vodStream.setVideoIphoneFile(getStringAttribute("video_iphone_file"));
                vodStream.setVideoMessageProgressive(getStringAttribute("video_messages_progressive"));
                data.setVodStream(vodStream);
                String message = "**************** getVodStreamGlobalParser: NEW MF Vod stream added: " + data.getVodStream().getVideoProgressive();
            }
        };
    }

    /**
     * Flat layout: gifts and attachment handlers sit directly under data instead of under
     * path_config.
     */
    public DataParser(DataModel dataModel, boolean flatLayout) {
        super("data");
        this.data = dataModel;

        XmlElementHandler pathConfig = new XmlElementHandler("path_config");
        addChild(pathConfig);

        XmlElementHandler userSource = new XmlElementHandler("user_source");
        pathConfig.addChild(userSource);

        // A user_source vod_stream is matched here but sets nothing, so in this layout the stream
        // comes only from the top-level handler added next.
        userSource.addChild(new XmlElementHandler("vod_stream") {
            @Override
            public void onStartElement() {

            }
        });

        addChild(createVodStreamNode());

        addChild(new XmlElementHandler("gifts_source") {
            @Override
            public void onStartElement() {
                data.setGiftsPath(getStringAttribute("large"));
                data.setGiftThumbsPath(getStringAttribute("thumbnail"));
                data.setGiftBadgesPath(getStringAttribute("badges"));
            }
        });

        addChild(new XmlElementHandler("attachment_audio") {
            @Override
            public void onStartElement() {
                data.setAudioAttachmentPath(getStringAttribute("path"));
            }
        });

        addChild(new XmlElementHandler("attachment_video") {
            @Override
            public void onStartElement() {
                // The video attachment path comes from video_progressive, not from path as for the
                // audio and photo attachments.
                data.setVideoAttachmentPath(getStringAttribute("video_progressive"));
            }
        });

        addChild(new XmlElementHandler("attachment_photo") {
            @Override
            public void onStartElement() {
                data.setPhotoAttachmentPath(getStringAttribute("path"));
            }
        });
    }

    /**
     * Nested layout: user_source and operator_source hold the same element names, mapped to the
     * user setters and to the matching Operators setters. gifts_source and voicemail_source sit
     * under path_config too.
     */
    public DataParser(DataModel dataModel) {
        super("data");
        this.data = dataModel;

        XmlElementHandler pathConfig = new XmlElementHandler("path_config");
        addChild(pathConfig);

        XmlElementHandler userSource = new XmlElementHandler("user_source");
        pathConfig.addChild(userSource);

        // This handler and the top-level vod_stream handler added below both give data a fresh
        // VodStreamModel; only the top-level one also reads video_messages_progressive.
        userSource.addChild(new XmlElementHandler("vod_stream") {
            @Override
            public void onStartElement() {
                VodStreamModel vodStream = new VodStreamModel();
                vodStream.setVideoProgressive(getStringAttribute("video_progressive"));
                vodStream.setVideoIphoneFile(getStringAttribute("video_iphone_file"));
                data.setVodStream(vodStream);
            }
        });

        addChild(createVodStreamNode());

        userSource.addChild(new XmlElementHandler("audio_stream") {
            @Override
            public void onStartElement() {
                data.setAudioStream(getStringAttribute("path"));
            }
        });

        userSource.addChild(new XmlElementHandler("photos") {
            @Override
            public void onStartElement() {
                // The root start has already set the photos path from path_photos, since the root
                // starts before its children. This sets it again and copies it to the application
                // model at once rather than at the end of data.
                data.setPhotosPath(getStringAttribute("path"));
                ApplicationModel.getInstance().setPhotosPath(data.getPhotosPath());
            }
        });

        userSource.addChild(new XmlElementHandler("attachment_audio") {
            @Override
            public void onStartElement() {
                data.setAudioAttachmentPath(getStringAttribute("path"));
            }
        });

        userSource.addChild(new XmlElementHandler("attachment_video") {
            @Override
            public void onStartElement() {
                data.setVideoAttachmentPath(getStringAttribute("video_progressive"));
            }
        });

        userSource.addChild(new XmlElementHandler("attachment_photo") {
            @Override
            public void onStartElement() {
                data.setPhotoAttachmentPath(getStringAttribute("path"));
            }
        });

        // Groups the operator handlers; its own element carries nothing that is read.
        XmlElementHandler operatorSource = new XmlElementHandler("operator_source") {
            @Override
            public void onStartElement() {

            }
        };
        pathConfig.addChild(operatorSource);

        operatorSource.addChild(new XmlElementHandler("vod_stream") {
            @Override
            public void onStartElement() {
                VodStreamModel vodStream = new VodStreamModel();
                vodStream.setVideoProgressive(getStringAttribute("video_progressive"));
                vodStream.setVideoIphoneFile(getStringAttribute("video_iphone_file"));
                data.setVodStreamOperators(vodStream);
            }
        });

        operatorSource.addChild(new XmlElementHandler("audio_stream") {
            @Override
            public void onStartElement() {
                data.setAudioStreamOperators(getStringAttribute("path"));
            }
        });

        operatorSource.addChild(new XmlElementHandler("photos") {
            @Override
            public void onStartElement() {
                data.setPhotosPathOperators(getStringAttribute("path"));
            }
        });

        operatorSource.addChild(new XmlElementHandler("attachment_audio") {
            @Override
            public void onStartElement() {
                data.setAudioAttachmentPathOperators(getStringAttribute("path"));
            }
        });

        operatorSource.addChild(new XmlElementHandler("attachment_video") {
            @Override
            public void onStartElement() {
                data.setVideoAttachmentPathOperators(getStringAttribute("video_progressive"));
            }
        });

        operatorSource.addChild(new XmlElementHandler("attachment_photo") {
            @Override
            public void onStartElement() {
                data.setPhotoAttachmentPathOperators(getStringAttribute("path"));
            }
        });

        pathConfig.addChild(new XmlElementHandler("gifts_source") {
            @Override
            public void onStartElement() {
                data.setGiftsPath(getStringAttribute("large"));
                data.setGiftThumbsPath(getStringAttribute("thumbnail"));
                data.setGiftBadgesPath(getStringAttribute("badges"));
            }
        });

        pathConfig.addChild(new XmlElementHandler("voicemail_source") {
            @Override
            public void onStartElement() {
                data.setVoicemailPath(getStringAttribute("stream"));
                data.setDeleteVoicemailPath(getStringAttribute("delete"));
            }
        });
    }

    /**
     * Runs when the root starts, before any child, so children such as photos in the nested layout
     * can later set the same fields again.
     */
    @Override
    public void onStartElement() {
        data.setPhotosPath(getStringAttribute("path_photos"));
        data.setAudioStream(getStringAttribute("path_audios"));
        data.setQuery(getStringAttribute("query"));
        data.setResponse(getStringAttribute("response"));
        String message = "handleStartElement() - " + data.getVoicemailPath();
    }

    /**
     * Publishes the model only after the whole element, children included, has been parsed.
     */
    @Override
    public void onEndElement() {
        ApplicationModel.getInstance().setDataModel(data);
    }
}
