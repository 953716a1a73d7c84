/*
 * Describes a sprite-sheet animation image as a plist name plus an ordered list of sprite frame
 * names, given either directly or read from a small XML file. The array constructor fills the list
 * at once and marks the image loaded. The XML constructor only records the file path and flags the
 * resource for preloading, so the list stays empty until onPreLoading runs. onPreLoading opens the
 * XML from assets through the XUI asset manager or from a file path, reads the plist name, the
 * frame names and an optional delay, and then sets the load state. Readers walk the frames in
 * order with getSpriteTexNameNumber and getSpriteTexName.
 */
package x.core.ui.animation;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.XLog;

public class XAnimSpriteImage extends XAnimImage
{
    /**
     * For the XML constructor this is built in onPreLoading from the XML file's directory plus the
     * text of the plist tag.
     */
    public String mSpritePlistName = "";
    /**
     * Frame names in play order; empty if a constructor sets FAILED before filling it, or until
     * onPreLoading parses the XML.
     */
    public List<String> mSpriteTexNameList = new ArrayList<String>();

    // specialize for xml format sprite
    public String mXMLFileName = "";

    // sprite plist  -> sprite texture array
    public XAnimSpriteImage(String mSpritePlistName, String[] mSpriteTexNameList,
                            XUI.Location location) {
        super("", location);

        this.mSpritePlistName = mSpritePlistName;
        // Only SD card paths are checked on disk; a missing file sets FAILED and returns with the
        // frame list still empty, while asset paths pass unchecked.
        if (location == XUI.Location.SDCARD) {
            if (!new File(this.mSpritePlistName).exists()) {
                this.mLoadState = XActor.LOAD_STATE.FAILED;
                return;
            }
        }

        // Copies the caller's array element by element, so later changes to that array do not
        // reach this list.
        this.mSpriteTexNameList.clear();
        for (int i=0; i < mSpriteTexNameList.length; i++) {
            this.mSpriteTexNameList.add(mSpriteTexNameList[i]);
        }

        this.mLoadState = XActor.LOAD_STATE.LOADED;
    }

    // xml -> sprite plist, sprite texture array
    public XAnimSpriteImage(String mXMLFileName, XUI.Location location) {
        super("", location);

        this.mXMLFileName = mXMLFileName;
        // A missing SD card XML sets FAILED and returns before the preload flag is set.
        if (location == XUI.Location.SDCARD) {
            if (!new File(this.mXMLFileName).exists()) {
                this.mLoadState = XActor.LOAD_STATE.FAILED;
                return;
            }
        }

        // the xml file is parsed later in onPreLoading
        setPreloadResource(true);
    }

    public String  getSpritePlistName() {
        return this.mSpritePlistName;
    }

    // sprite texture name
    public String  getSpriteTexName(int index) {
        // Negative or too-large indexes return an empty string instead of throwing.
        if (index >= 0 && index < this.mSpriteTexNameList.size()) {
            return this.mSpriteTexNameList.get(index);
        }

        return "";
    }

    public int getSpriteTexNameNumber() {
        return this.mSpriteTexNameList.size();
    }

    @Override
    public int getUIType()
    {
        return 36;
    }

    @Override
    public void onPreLoading()
    {
        InputStream inputStream = null;
        // Without an XUI instance the method returns without changing the load state, so it stays
        // as it was.
        if (location == XUI.Location.ASSETS) {
            //read from assets
            if (XUI.hasInstance()) {
                AssetManager am = XUI.getInstance().getAssetsManager();
                try {
                    inputStream = am.open(this.mXMLFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else {
            // read from sdcard
            File file = new File(this.mXMLFileName);
            if(!file.exists()) {
                this.mLoadState = XActor.LOAD_STATE.FAILED;
                return;
            }

            try {
                inputStream =  new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Either open call may have failed and only printed its exception; a null stream leaves
        // nothing to parse, so loading fails.
        if (inputStream == null) {
            this.mLoadState = XActor.LOAD_STATE.FAILED;
            return;
        }

        /** reading sprite plist name, sprite texture name array **/
        this.mSpriteTexNameList.clear();
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int event = xmlParser.getEventType();
            // Walks pull events to the end of the document; only START_TAG events are acted on,
            // matched by tag name, and other tags are ignored.
            while( event != XmlPullParser.END_DOCUMENT ) {
                switch( event ) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xmlParser.getName();
                        if ("plist".equals(tag)) {
                            // The plist name is resolved against the XML file's folder: for
                            // "anim/run.xml" with text "run.plist" the result is "anim/run.plist";
                            // with no slash, lastIndexOf gives -1 and the prefix is empty.
                            int slashIndex = this.mXMLFileName.lastIndexOf("/");
                            String filePath = this.mXMLFileName.substring(0, slashIndex+1);
                            this.mSpritePlistName = filePath + xmlParser.nextText();
                            XLog.logInfo("parse xml plist: " + tag + "->" + this.mSpritePlistName + "->" + filePath);
                        } else if("spriteFrame".equals(tag)) {
                            String text = xmlParser.nextText();
                            // Each spriteFrame tag appends one name, so tag order becomes play
                            // order and repeated names are kept.
                            this.mSpriteTexNameList.add(text);
                            XLog.logInfo("parse xml spriteFrame: " + tag + "->" + text);
                        } else if("delay".equals(tag)) {
                            String delayText = xmlParser.nextText();
                            if (!delayText.isEmpty()) {
                                try {
                                    // The delay is in seconds and is converted to milliseconds,
                                    // e.g. "0.1" becomes 100; zero, negative or unparsable values
                                    // leave the interval unchanged.
                                    float delayTime = Float.parseFloat(delayText);
                                    if (delayTime > 0) {
                                        this.setIntervalTime((int)(delayTime*1000));
                                    }
                                } catch (Exception e) {

                                }
                            }
                            XLog.logInfo("parse xml delay: " + tag + "->" + delayText);
                        }
                    }
                    break;
                }
                event = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // The stream is closed whether parsing finished or threw.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.mLoadState = XActor.LOAD_STATE.LOADED;
    }
}
