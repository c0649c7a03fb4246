/*
 * Serializable holder for the two URLs returned by the upload-authorization call: uploadUrl, where
 * file bytes are PUT, and fileUrl, reported once the upload succeeds.
 */
package cn.drabevex.android.oss;

import java.io.Serializable;

public class OssUploadUrl implements Serializable {
    private String fileUrl;
    private String uploadUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
