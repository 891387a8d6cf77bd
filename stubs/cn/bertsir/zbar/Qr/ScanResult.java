package cn.bertsir.zbar.Qr;

/** Replacement for zBarLibary's scan result (not served by any registry here): the decoded text of a code. */
public class ScanResult {
    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
