package standin.appserver;

/** Compares dotted version strings numerically ("1.10.0" > "1.9.3"); a non-numeric part compares as text. */
final class Versions {
    private Versions() {
    }

    static int compare(String a, String b) {
        String[] x = a.trim().replaceFirst("^[vV]", "").split("[.\\-_]");
        String[] y = b.trim().replaceFirst("^[vV]", "").split("[.\\-_]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }
}
