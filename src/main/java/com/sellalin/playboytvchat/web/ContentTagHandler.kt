/*
 * Copies a text value from the XML response into the shared WebUrlHolder.instance.url. The text
 * comes from the root element when that element is named content, and otherwise from a child
 * content element handled by GenericTagHandler.
 */
package com.sellalin.playboytvchat.web

import app.xml.XmlElementHandler

class ContentTagHandler(mainTag: String) : XmlElementHandler(mainTag) {

    private val tag = mainTag

    init {
        WebUrlHolder.instance.url = null
        if (mainTag != "content")
            addChild(GenericTagHandler("content"))
    }

    override fun onText(text: String?) {
        if (tag == "content")
            WebUrlHolder.instance.url = text?.trim()
    }

    class GenericTagHandler(mainTag: String) : XmlElementHandler(mainTag) {

        override fun onText(data: String) {
            WebUrlHolder.instance.url = data.trim()
        }
    }
}
