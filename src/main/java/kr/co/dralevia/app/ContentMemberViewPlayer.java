package kr.co.dralevia.app;

/**
 * The page of the member whose number is the strLink extra, titled with the strTitle extra, the
 * member's name.
 */
public class ContentMemberViewPlayer extends ContentProductViewPlayer {

    @Override
    protected String getPage() {
        return "/content_member.php?no=";
    }

    @Override
    protected String getPageTitle() {
        return strTitle;
    }
}
