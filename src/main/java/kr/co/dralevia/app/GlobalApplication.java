package kr.co.dralevia.app;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The session state that the screens share: who is logged in, the guest record of this device and
 * the push and LTE settings that MainActivity loads from the "pref" preferences.
 */
public class GlobalApplication extends Application {
    private boolean isLogin;
    private String memberLevel = "";
    private String memberNo = "";
    private String memberName = "";
    private String guestNo = "";
    private String guestName = "";
    private String guestLevel = "";
    private boolean isPush;
    private boolean isLte;
    private boolean isWrite;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is set up here, before MainActivity subscribes to its topic
        FirebaseApp.initializeApp(this);
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setGuestNo(String guestNo) {
        this.guestNo = guestNo;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestLevel() {
        return guestLevel;
    }

    public void setGuestLevel(String guestLevel) {
        this.guestLevel = guestLevel;
    }

    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean getIsLte() {
        return isLte;
    }

    public void setIsLte(boolean isLte) {
        this.isLte = isLte;
    }

    public void setIsWrite(boolean isWrite) {
        this.isWrite = isWrite;
    }
}
