package jp.co.talrilia.activation;

import java.io.File;

import org.apache.tika.Tika;

public final class BcMimeUtil {

    static Tika tika = new Tika();

    /**
     * private-constructor.
     */
    private BcMimeUtil() {
        // 処理無し.
    }

    /**
     * ファイル名を指定するとそのMIMEタイプを調べます.
     * 
     * @param fileName ファイル名
     * @return MIMEタイプ
     * @throws Exception Exception
     */
    public static String getMimeType(String fileName) throws Exception {
        // Tika.detect(String) decides from the name alone and never opens a file, so the result
        // follows the extension even when the content differs.
        String mimeType = tika.detect(fileName);
        return mimeType;
    }

    /**
     * ファイルを指定するとそのMIMEタイプを調べます.
     * 
     * @param file ファイル
     * @return MIMEタイプ
     * @throws Exception Exception
     */
    public static String getMimeType(File file) throws Exception {
        // Only the last name part is used, so the parent directories play no role and the file
        // need not exist.
        return BcMimeUtil.getMimeType(file.getName());
    }

    /**
     * 指定のMIMEタイプがイメージファイルのタイプかどうかを返します.
     * 
     * @param type MIMEタイプ
     * @return true: イメージファイルもしくはイメージファイルのタイプ, false: それ以外
     * @throws Exception Exception
     */
    public static boolean isImageMime(String type) throws Exception {
        // This is a prefix test, so "image/png" and a bare "image" both count. A null type throws
        // NullPointerException.
        return type.toLowerCase().startsWith("image");
    }

    /**
     * 指定のファイルがイメージファイルかどうかを返します.
     * 
     * @param filename ファイル名
     * @return true: イメージファイル, false: イメージファイル以外
     * @throws Exception Exception
     */
    public static boolean isImageFile(String filename) throws Exception {
        String mimeType = getMimeType(filename);
        // Guard for a null result, so an undetected name answers false instead of throwing.
        if (mimeType == null) {
            return false;
        }
        return isImageMime(mimeType);
    }

    /**
     * MimeType.
     */
    public enum MimeType {
        /** application_javascript. */
        application_javascript("text/javascript"),
        /** application_json. */
        application_json("application/json"),
        /** application_octet_stream. */
        application_octet_stream("application/octet-stream"),
        /** application_xml. */
        application_xml("application/xml; charset=utf-8"),
        /** text_plain. */
        text_plain("text/plain"),
        /** text_csv. */
        text_csv("text/csv"),
        /** text_tab_separated_values. */
        text_tab_separated_values("text/tab-separated-values");

        /** value. */
        public final String value;

        /**
         * constructor.
         * 
         * @param value value
         */
        private MimeType(String value) {
            this.value = value;
        }
    }

}
