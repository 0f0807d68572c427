/*
 * Sends the contents of a file as the body of an HTTP PUT to a given URL and reports the outcome
 * as the string "1" or "0". The result is "1" only when a file was given and the server answers
 * with status 200; any other status, a null file or an exception gives "0".
 */
package com.telveno.coco.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadUtil{

    private static final String CHARSET = "utf-8";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIME_OUT = 100000000;//超时时间
    /**
     * Returned only when the response status is exactly 200.
     */
    public static final String SUCCESS = "1";
    public static final String FAILURE = "0";

    /**
     * android上传文件到服务器
     *
     * @param file        需要上传的文件
     * @param contentType 内容类型
     * @param requestURL  请求的url
     * @return SUCCESS 或 FAILURE
     */
    public static String uploadFile(File file, String contentType, String requestURL) {

        try {
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("PUT");  //请求方式
            conn.setRequestProperty("Charset", CHARSET);  //设置编码
            conn.setRequestProperty("connection", "keep-alive");

            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("x-api-key", "YOUR_API_KEY");
            conn.setRequestProperty("Time-Zone", TimeUtil.getCurrentTimeZone());
            // With a null file nothing is written or read, and the method falls through to return
            // FAILURE.
            if (file != null) {
                /**
                 / 当文件不为空时执行上传
                 */



                OutputStream outputSteam = conn.getOutputStream();

                DataOutputStream dos = new DataOutputStream(outputSteam);
                StringBuffer sb = new StringBuffer();

                // The buffer is never appended to, so this writes zero bytes and the request body
                // is exactly the file's bytes.
                byte[] bytes = sb.toString().getBytes();

                dos.write(bytes);
                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the file in chunks of up to 1024 bytes until read returns -1 at the end
                // of the file.
                while ((len = is.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
                is.close();

                dos.flush();
                /**
                 * 获取响应码  200=成功
                 */
                int res = conn.getResponseCode();
                LogUtil.getInstance().i("response code:" + res);

                if (res==200) {
                    return SUCCESS;
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.getInstance().e("response error:" + e.getMessage());
            e.printStackTrace();
            return FAILURE;
        } catch (IOException e) {
            LogUtil.getInstance().e("response error:" + e.getMessage());
            e.printStackTrace();
            return FAILURE;
        }
        return FAILURE;
    }

}
