/*
 * Holds the fourteen text values of one record. The constructor sets them once and each has one
 * getter to read it back. There are no setters, so nothing changes them afterwards, and a record
 * can be shared between lists and adapters.
 */
package kr.co.dralevia.app;

/**
 * One parsed &lt;local&gt; record. ParsingXML and ParsingMedia fill the fields in this order; which
 * attribute lands in which field depends on their parse mode.
 */
class DataCenter {
    private String no;
    private String title;
    private String date;
    private String image;
    private String link;
    private String link2;
    private String type;
    private String nnew;
    private String pw;
    private String member;
    private String member_no;
    private String open;
    private String reply;
    private String phone;

    /**
     * Arguments are stored in the order they are given, so a caller that swaps two strings gets
     * them back under the wrong getters. No argument is checked, and a null stays null.
     */
    public DataCenter(String no, String title, String date, String image, String link, String link2, String type,
                      String nnew, String pw, String member, String member_no, String open, String reply, String phone) {
        this.no = no;
        this.title = title;
        this.date = date;
        this.image = image;
        this.link = link;
        this.link2 = link2;
        this.type = type;
        this.nnew = nnew;
        this.pw = pw;
        this.member = member;
        this.member_no = member_no;
        this.open = open;
        this.reply = reply;
        this.phone = phone;
    }

    /**
     * ReplyActivity and WriteActivity read the server's result code from this getter of the first
     * parsed record, and expect "1" on success.
     */
    public String getNo() {
        return no;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getLink2() {
        return link2;
    }

    public String getType() {
        return type;
    }

    public String getNnew() {
        return nnew;
    }

    public String getPw() {
        return pw;
    }

    public String getMember() {
        return member;
    }

    public String getMember_no() {
        return member_no;
    }

    public String getOpen() {
        return open;
    }

    public String getReply() {
        return reply;
    }

    public String getPhone() {
        return phone;
    }
}
