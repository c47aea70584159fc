/*
 * Parses a hotlist response into the shared HotlistModel. The start of the root element resets the
 * model. Two child handlers then read the hotlist and hotlisted sections, storing each section's
 * count attribute and each user that UserParser reports. fullMode picks the hotlisted element name
 * and the attribute its count comes from.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.DataParser;
import com.sellalin.playboytvchat.controller.UserParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;

public class HotlistRequest extends DataParser {
    private HotlistModel hotlistModel = null;

    public HotlistRequest(boolean fullMode) {
        super(ApplicationModel.getInstance().getHotlistModel());

        hotlistModel = ApplicationModel.getInstance().getHotlistModel();

        addChild(new HotlistItemHandler("hotlist") {
            @Override
            public void onUserParsed(UserModel user) {
                hotlistModel.addHotlistUser(user);
            }

            @Override
            public void onStartElement() {
                hotlistModel.setHotlistCount(getIntAttribute("count"));
            }
        });

        String childName = "hotlisted";
        // The compact response names the admirers section "hotlisted_by" instead of "hotlisted".
        if (!fullMode)
            childName = "hotlisted_by";

        addChild(new HotlistItemHandler(childName) {
            @Override
            public void onUserParsed(UserModel user) {
                hotlistModel.addHotlistedUser(user);
            }

            @Override
            public void onStartElement() {
                hotlistModel.setHotlistedCount(getIntAttribute("count"));
                // In full mode, the "all" attribute overwrites the count just read.
                if (fullMode)
                    hotlistModel.setHotlistedCount(getIntAttribute("all"));
            }
        });
    }

    @Override
    public void onStartElement() {
        // Resetting before the children run keeps a second parse from appending to the users of
        // the first.
        hotlistModel.reset();
        super.onStartElement();
    }

    private abstract class HotlistItemHandler extends XmlElementHandler implements UserParser.UserCallback {
        public HotlistItemHandler(String name) {
            super(name);
            // Each section nests a UserParser, which calls onUserParsed on the anonymous subclass
            // for every user.
            addChild(new UserParser(this));
        }
    }
}
