package kr.co.dralevia.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form to the server and hands back its reply as text. It does network I/O, so callers
 * run it off the UI thread.
 */
class ParsingPostManager {

    // params alternate field name and value; pairs with an empty name are left out
    public String sendMediaItem(String url, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i].equals("")) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // The server writes its XML in EUC-KR
            InputStream in = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) != -1) {
                baos.write(buf, 0, length);
            }
            in.close();
            return baos.toString("euc-kr");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
