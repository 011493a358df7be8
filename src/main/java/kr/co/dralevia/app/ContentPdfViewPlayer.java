package kr.co.dralevia.app;

/**
 * The document of the item whose number is the strLink extra, shown as ContentProductViewPlayer
 * shows its photos.
 */
public class ContentPdfViewPlayer extends ContentProductViewPlayer {

    @Override
    protected String getPage() {
        return "/content_pdf.php?no=";
    }

    @Override
    protected String getPageTitle() {
        return "PDF";
    }
}
