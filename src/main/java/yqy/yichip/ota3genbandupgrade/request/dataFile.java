/*
 * Plain holder that Gson fills from the JSON file-list response: a code, a message and a list of
 * ResultBean entries, each describing one downloadable file. Gson matches fields to JSON keys by
 * name, so renaming a field breaks the mapping unless the field is annotated.
 */
package yqy.yichip.ota3genbandupgrade.request;

import java.util.List;

public class dataFile {

    private int code;
    private String msg;
    /**
     * Left null when the response has no result key; RequestUtil treats that as a failed request.
     */
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Only fileName and url are read by the popup: fileName builds the list label, and url is
     * handed to PopDownload.
     */
    public static class ResultBean {

        private int id;
        private String createTime;
        private String fileName;
        private String url;
        private String lastUpdateTime;

        public String getCreateTime() {
            return createTime;
        }

        public String getFileName() {
            return fileName;
        }

        public int getId() {
            return id;
        }

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getUrl() {
            return url;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
