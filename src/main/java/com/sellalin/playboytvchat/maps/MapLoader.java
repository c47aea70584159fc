/*
 * Parses a member XML response into the given MemberModel. Nested element handlers walk bubbles,
 * then each item, then its details, adding bubble markers and parsed users to the model. The model
 * is cleared at the start of each parse, so results replace earlier ones rather than append.
 */
package com.sellalin.playboytvchat.maps;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.DataParser;
import com.sellalin.playboytvchat.controller.UserParser;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.UserModel;

public class MapLoader extends DataParser implements UserParser.UserCallback {

	private MemberModel member = null;

	public MapLoader(MemberModel member) {
		super(member);

		this.member = member;

		XmlElementHandler bubblesH = new XmlElementHandler("bubbles");
		addChild(bubblesH);

		XmlElementHandler bubbleH = new XmlElementHandler("item") {
			@Override
			public void onStartElement() {
				String type = getStringAttribute("type");
				// Only items typed as bubble become markers; an item with no type attribute is
				// skipped, not treated as a bubble.
				if (type != null && type.equals("bubble")) {
					BubbleModel bubble = new BubbleModel();
					bubble.setNumber(getIntAttribute("num"));
					bubble.setLatitude(getStringAttribute("lat"));
					bubble.setLongitude(getStringAttribute("lon"));
					MapLoader.this.member.addBubble(bubble);
				}
			}
		};
		bubblesH.addChild(bubbleH);

		UserParser detailsH = new UserParser(this, "details");
		bubbleH.addChild(detailsH);
	}

	@Override
	public void onStartElement() {
		member.reset();
		super.onStartElement();
	}

	@Override
	public void onUserParsed(UserModel user) {
		member.addUser(user);
	}
}
