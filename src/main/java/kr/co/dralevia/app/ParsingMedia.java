/*
 * Parses server XML on the caller's own thread into a list of DataCenter rows, one for each
 * <local> element, with the mode string in params[1] choosing which attributes are read. It takes
 * the same steps as ParsingXML.doInBackground but is a plain class, so the caller chooses the
 * thread. Given a URL it does network I/O, which Android does not allow on the main thread.
 */
package kr.co.dralevia.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ParsingMedia {
    private DataCenter dataCenter;
    /**
     * Results build up in this field, so calling parsingData twice on one instance returns a
     * single list holding the rows of both calls.
     */
    private ArrayList<DataCenter> arrayList = new ArrayList<>();
    /**
     * These attribute holders carry over from one element to the next. A mode assigns the same set
     * on every element, so the fields it skips keep their "" start value. An attribute missing
     * from the element becomes null, because getAttributeValue returns null in that case.
     */
    private String no = "";
    private String title = "";
    private String date = "";
    private String image = "";
    private String link = "";
    private String link2 = "";
    private String type = "";
    private String nnew = "";
    private String pw = "";
    private String member = "";
    private String member_no = "";
    private String open = "";
    private String reply = "";
    private String phone = "";


    // <<< XML 문자열 또는 주소의 데이터를 파싱
    protected ArrayList<DataCenter> parsingData(String... params) {
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // Input that starts with an XML declaration is parsed as text. Anything else is taken
            // as a URL and read as EUC-KR. XML without the declaration, or with leading spaces,
            // goes to new URL, which throws, and the method returns an empty list.
            if (params[0].startsWith("<?xml")) {
                xmlPullParser.setInput(new StringReader(params[0]));
            } else {
                URL address = new URL(params[0]);
                inputStream = address.openStream();
                xmlPullParser.setInput(inputStream, "euc-kr");
            }
            // Each pass reads the current event type, acts only on start tags, and moves on with
            // next() at the bottom, until END_DOCUMENT.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xmlPullParser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // Only <local> elements produce rows, one each, in document order. For
                        // example, two <local> tags in media mode give a two-item list. Other tags
                        // are skipped.
                        if (xmlPullParser.getName().equals("local")) {
                            if (params[1].equals("version")) {
                                no = xmlPullParser.getAttributeValue(null, "android");
                                title = xmlPullParser.getAttributeValue(null, "android_app");
                                date = xmlPullParser.getAttributeValue(null, "function");
                                image = xmlPullParser.getAttributeValue(null, "data");
                                link = xmlPullParser.getAttributeValue(null, "flow");
                                link2 = xmlPullParser.getAttributeValue(null, "enable");
                                type = xmlPullParser.getAttributeValue(null, "ok");
                                nnew = xmlPullParser.getAttributeValue(null, "message");
                                pw = xmlPullParser.getAttributeValue(null, "update");
                            }else if (params[1].equals("login")) {
                                no = xmlPullParser.getAttributeValue(null, "return");
                            }else if (params[1].equals("setting")) {
                                no = xmlPullParser.getAttributeValue(null, "return");
                            }else if (params[1].equals("cate")) {
                                no = xmlPullParser.getAttributeValue(null, "no");
                                title = xmlPullParser.getAttributeValue(null, "title");
                                pw = xmlPullParser.getAttributeValue(null, "pw");
                            }else if (params[1].equals("media")) {
                                no = xmlPullParser.getAttributeValue(null, "no");
                                title = xmlPullParser.getAttributeValue(null, "title");
                                date = xmlPullParser.getAttributeValue(null, "date");
                                image = xmlPullParser.getAttributeValue(null, "image");
                                link = xmlPullParser.getAttributeValue(null, "link");
                                link2 = xmlPullParser.getAttributeValue(null, "link2");
                                type = xmlPullParser.getAttributeValue(null, "type");
                                nnew = xmlPullParser.getAttributeValue(null, "new");
                                member = xmlPullParser.getAttributeValue(null, "member");
                                member_no = xmlPullParser.getAttributeValue(null, "member_no");
                                open = xmlPullParser.getAttributeValue(null, "open");
                                reply = xmlPullParser.getAttributeValue(null, "reply");
                                phone = xmlPullParser.getAttributeValue(null, "phone");
                            }
                            // An unrecognised mode assigns nothing, so each <local> still adds a
                            // row holding only the empty start values.
                            dataCenter = new DataCenter(no, title, date, image, link, link2, type, nnew, pw, member, member_no, open, reply, phone);
                            arrayList.add(dataCenter);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            // The error is only logged, and the rows added before the failure are still returned.
            e.printStackTrace();
        } finally {
            // The stream exists only for URL input, and the string branch leaves it null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrayList;
    }
}
