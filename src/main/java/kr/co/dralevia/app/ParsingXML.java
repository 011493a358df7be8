/*
 * Turns a server response into DataCenter rows off the main thread. doInBackground chooses a
 * string or network source, walks the pull-parser events, and adds one DataCenter for each <local>
 * start tag, filled from the attributes that the mode selects. Failures are only logged, and the
 * rows gathered so far are returned.
 */
package kr.co.dralevia.app;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Background parser for server XML. params[0] is either an XML string or a URL; params[1] names
 * the mode. Callers read the list in their own onPostExecute, or through get(). An AsyncTask
 * instance executes only once, so each parse needs a new instance.
 */
class ParsingXML extends AsyncTask<String, Void, ArrayList<DataCenter>> {
    // <<< 객체 선언
    private DataCenter dataCenter;
    /**
     * Each task instance parses once, so this list holds just the rows of that parse.
     */
    private ArrayList<DataCenter> arrayList = new ArrayList<>();

    /**
     * These holders carry over between elements. Fields that a mode never assigns stay "", and an
     * attribute absent from an element is stored as null.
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



    // <<< 데이터 파싱을 메인 쓰레드와 별도로 처리
    @Override
    protected ArrayList<DataCenter> doInBackground(String... params) {
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // Text that begins with an XML declaration is parsed directly. Anything else is opened
            // as a URL and decoded as EUC-KR, and a string that is neither makes new URL throw,
            // leaving the list empty.
            if (params[0].startsWith("<?xml")) {
                xmlPullParser.setInput(new StringReader(params[0]));
            } else {
                URL address = new URL(params[0]);
                inputStream = address.openStream();
                xmlPullParser.setInput(inputStream, "euc-kr");
            }
            // Steps through the events one at a time with next() at the bottom, and acts only on
            // start tags.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xmlPullParser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // Each <local> element adds exactly one row, in document order, and other
                        // tags are ignored.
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
                                title = xmlPullParser.getAttributeValue(null, "user_no");
                                date = xmlPullParser.getAttributeValue(null, "user_name");
                                image = xmlPullParser.getAttributeValue(null, "user_level");
                            }else if (params[1].equals("setting")) {
                                no = xmlPullParser.getAttributeValue(null, "return");
                            }else if (params[1].equals("reply")) {
                                no = xmlPullParser.getAttributeValue(null, "return");
                            }else if (params[1].equals("board")) {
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
                            // A mode that matches no branch still adds a row of empty start values
                            // for each <local>.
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
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The list goes to onPostExecute and to any caller that waits with get().
        return arrayList;
    }

    protected Void doInBackground(URL... urls) {
        return null;
    }

    /**
     * Nothing happens on completion here. Callers that act on the result override this.
     */
    @Override
    protected void onPostExecute(ArrayList<DataCenter> arrayList) {
    }

}
