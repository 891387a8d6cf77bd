// Resources for Robolectric, without the Android SDK. Uses aapt2 (Debian package "aapt") and links
// against the framework resources inside org.robolectric:android-all 14 (API 34).
//  1. aapt2 compile: src/main/res and the res/ of every AAR unpacked under target/aars/<g>/<a>/.
//     A library's res is first copied and adjusted when it needs it: <macro> resources (aapt2 2.19
//     predates them) are inlined, and folders for API > 34 (e.g. values-v35) are left out.
//  2. aapt2 link: every input as an overlay, libraries first, the app last (the app wins), into
//     target/aapt/resources.ap_, with R.java for the app package (all symbols, final ints).
//  3. R.java for each library package, with the symbols of that AAR's R.txt and the merged IDs.
//  4. target/aapt/test-config/com/android/tools/test_config.properties for Robolectric 4.18
//     (it reads android_merged_manifest, android_resource_apk, android_custom_package; assets
//     travel inside the resource APK: aapt2 link -A).
// Usage: java build/Res.java <aarsDir> <manifest> <resDir> <assetsDir> <outDir> <frameworkJar> [pkg:pkg...] [srcDir...]
//   pkg:pkg: in-project packages that have an R of their own (modules); each gets an R with the symbols that the
//   sources of that package (or importing pkg.R) use, numbered as in the merged table.
//   srcDir: source trees (the first is src/main/java): scanned for those uses; the first one's checked-in R.java
//   files give the ids that must stay, as an aapt2 --stable-ids file, so those resources keep their numbers.
//   (the optional last argument: extra packages that get a full R class, e.g. in-project modules)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class Res {
  static final int MAX_API = 34;
  /** AARs whose res/ is left out: androidx.media holds only notification templates, which the app doesn't use, and
   *  aapt2 2.19 crashes (SIGSEGV) linking its id "cancel_action" against the API 34 table. */
  static final Set<String> NO_RES = Set.of("androidx.media/media");
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern QUAL_API = Pattern.compile("-v(\\d+)$");

  public static void main(String[] a) throws Exception {
    long t0 = System.currentTimeMillis();
    Path aars = Paths.get(a[0]).toAbsolutePath(), manifest = Paths.get(a[1]).toAbsolutePath(),
         res = Paths.get(a[2]).toAbsolutePath(), assets = Paths.get(a[3]).toAbsolutePath(),
         out = Paths.get(a[4]).toAbsolutePath(), fw = Paths.get(a[5]).toAbsolutePath();
    String extra = a.length > 6 ? a[6] : "";
    if (!Files.isRegularFile(fw)) throw new FileNotFoundException("framework resources not found: " + fw);
    String appPkg = pkgOf(manifest);
    deleteTree(out);
    Path gen = out.resolve("gen"), flat = out.resolve("flat"), staged = out.resolve("staged"), mergedAssets = out.resolve("assets");
    for (Path d : List.of(gen, flat, staged, mergedAssets)) Files.createDirectories(d);

    List<Path> libs = new ArrayList<>();
    if (Files.isDirectory(aars))
      try (Stream<Path> s = Files.walk(aars, 2)) {
        s.filter(p -> aars.relativize(p).getNameCount() == 2 && Files.isRegularFile(p.resolve("AndroidManifest.xml"))).sorted().forEach(libs::add);
      }
    List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", fw.toString(), "--manifest", manifest.toString(),
        "-o", out.resolve("resources.ap_").toString(), "--java", gen.toString(), "--auto-add-overlay", "--no-version-vectors",
        "--output-text-symbols", out.resolve("R.txt").toString(), "-A", mergedAssets.toString()));
    List<Path> srcDirs = new ArrayList<>();
    for (int k = 7; k < a.length; k++) if (Files.isDirectory(Paths.get(a[k]))) srcDirs.add(Paths.get(a[k]));
    if (!srcDirs.isEmpty()) { link.add("--stable-ids"); link.add(stableIds(srcDirs.get(0), appPkg, out).toString()); }
    int i = 0;
    for (Path l : libs) {
      Path r = l.resolve("res");
      if (Files.isDirectory(l.resolve("assets"))) copyTree(l.resolve("assets"), mergedAssets);
      if (!Files.isDirectory(r) || !hasFiles(r) || NO_RES.contains(aars.relativize(l).toString().replace('\\', '/'))) continue;
      Path src = adjust(r, staged.resolve(aars.relativize(l).toString()));
      Path z = flat.resolve(String.format("%03d-%s.zip", ++i, l.getParent().getFileName() + "_" + l.getFileName()));
      run(List.of("aapt2", "compile", "--dir", src.toString(), "-o", z.toString()));
      link.add("-R"); link.add(z.toString());
    }
    if (Files.isDirectory(assets)) copyTree(assets, mergedAssets);
    if (Files.isDirectory(res) && hasFiles(res)) {
      Path z = flat.resolve("999-app.zip");
      run(List.of("aapt2", "compile", "--dir", res.toString(), "-o", z.toString()));
      link.add("-R"); link.add(z.toString());
    }
    run(link);

    // merged symbol table: "int attr foo 0x7f040001", "int[] styleable Foo { 0x.., 0x.. }"
    Map<String, String[]> ids = new HashMap<>();
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      String[] w = line.split(" ", 4);
      ids.put(w[1] + " " + w[2], new String[] {w[0], w[3]});
    }
    Set<String> done = new HashSet<>(List.of(appPkg));
    int nLib = 0, missing = 0;
    for (String pkg : extra.split(":")) {
      if (pkg.isEmpty() || !done.add(pkg)) continue;
      missing += writeR(gen, pkg, usedSymbols(srcDirs, pkg), ids);
    }
    for (Path l : libs) {
      Path rtxt = l.resolve("R.txt");
      String pkg = pkgOf(l.resolve("AndroidManifest.xml"));
      if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0 || !done.add(pkg)) continue;
      missing += writeR(gen, pkg, Files.readAllLines(rtxt), ids);
      nLib++;
    }
    Path cfg = out.resolve("test-config/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + out.resolve("resources.ap_")
        + "\nandroid_custom_package=" + appPkg + "\n");
    System.out.println("[res] " + libs.size() + " AARs, " + i + " with res; R for " + appPkg + " + " + nLib
        + " library packages" + (missing > 0 ? " (" + missing + " R.txt symbols not in the merged table, left out)" : "")
        + "; " + (System.currentTimeMillis() - t0) + " ms");
  }

  /** Returns res itself, or an adjusted copy under stage when the library has macros or folders for API > MAX_API. */
  static Path adjust(Path res, Path stage) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    Map<String, String> macros = new LinkedHashMap<>();
    boolean highApi = false;
    for (Path f : files) {
      String dir = res.relativize(f).getName(0).toString();
      Matcher q = QUAL_API.matcher(dir);
      if (q.find() && Integer.parseInt(q.group(1)) > MAX_API) highApi = true;
      if (dir.startsWith("values") && f.toString().endsWith(".xml")) {
        Matcher m = MACRO.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
    if (macros.isEmpty() && !highApi) return res;
    Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (Path f : files) {
      Path rel = res.relativize(f);
      Matcher q = QUAL_API.matcher(rel.getName(0).toString());
      if (q.find() && Integer.parseInt(q.group(1)) > MAX_API) continue;
      Path t = stage.resolve(rel.toString());
      Files.createDirectories(t.getParent());
      if (!macros.isEmpty() && f.toString().endsWith(".xml")) {
        String s = Files.readString(f), o = s;
        s = MACRO.matcher(s).replaceAll("");
        for (int k = 0; k < 5 && s.contains("@macro/"); k++) {
          Matcher m = ref.matcher(s);
          StringBuilder sb = new StringBuilder();
          while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
          m.appendTail(sb);
          s = sb.toString();
        }
        if (!s.equals(o)) { Files.writeString(t, s); continue; }
      }
      Files.copy(f, t);
    }
    return stage;
  }

  static int writeR(Path gen, String pkg, List<String> rtxt, Map<String, String[]> ids) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    int missing = 0;
    for (String line : rtxt) {
      String[] w = line.split(" ", 4);
      if (w.length < 4) continue;
      String[] v = ids.get(w[1] + " " + w[2]);
      if (v == null) { missing++; continue; }
      types.computeIfAbsent(w[1], k -> new StringBuilder())
           .append("    public static final ").append(v[0]).append(' ').append(w[2]).append(" = ").append(v[1]).append(";\n");
    }
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by build/Res.java from the AAR's R.txt and the merged IDs. */\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> e : types.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n")
        .append(e.getValue()).append("  }\n");
    sb.append("}\n");
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return missing;
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String outText = new String(p.getInputStream().readAllBytes());
    int rc = p.waitFor();
    // aapt2 2.19 warns once per unknown chunk of the API 34 table; libpng warns about sRGB profiles
    for (String l : outText.split("\n"))
      if (!l.isBlank() && !l.contains("Unknown chunk type") && !l.contains("libpng warning")) System.out.println(l);
    if (rc != 0) throw new RuntimeException("failed (" + rc + "): " + String.join(" ", cmd));
  }
  /** "int type name" lines for each R.type.name in the sources of package pkg or of files that import pkg.R. */
  static List<String> usedSymbols(List<Path> dirs, String pkg) throws IOException {
    Set<String> used = new TreeSet<>();
    Pattern sym = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
    for (Path d : dirs)
      try (Stream<Path> s = Files.walk(d)) {
        for (Path f : s.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).collect(Collectors.toList())) {
          String t = Files.readString(f);
          if (!t.contains("import " + pkg + ".R") && !Pattern.compile("(?m)^package\\s+" + Pattern.quote(pkg) + "\\s*;?\\s*$").matcher(t).find()) continue;
          Matcher m = sym.matcher(t);
          while (m.find()) used.add("int " + m.group(1) + " " + m.group(2) + " 0");
        }
      }
    return new ArrayList<>(used);
  }

  /** Writes "pkg:type/name = 0x7fTTEEEE" for each int of the checked-in R.java files (app R first; styleable indexes left out). */
  static Path stableIds(Path src, String appPkg, Path out) throws IOException {
    List<Path> rs;
    try (Stream<Path> s = Files.walk(src)) {
      rs = s.filter(p -> p.getFileName().toString().matches("R(\\.\\d+)?\\.java")).sorted().collect(Collectors.toList());
    }
    rs.sort(Comparator.comparing((Path p) -> !p.toString().contains(appPkg.replace('.', '/') + "/")));
    Pattern type = Pattern.compile("class\\s+(\\w+)\\s*\\{"), field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    Map<String, Long> byName = new LinkedHashMap<>();
    Set<Long> taken = new HashSet<>();
    for (Path r : rs) {
      String t = null;
      for (String line : Files.readAllLines(r)) {
        Matcher m = type.matcher(line);
        if (m.find() && !m.group(1).equals("R")) t = m.group(1);
        Matcher f = field.matcher(line);
        if (t == null || t.equals("styleable") || !f.find()) continue;
        long v = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
        if ((v >>> 24) != 0x7f || byName.containsKey(t + "/" + f.group(1)) || !taken.add(v)) continue;
        byName.put(t + "/" + f.group(1), v);
      }
    }
    StringBuilder sb = new StringBuilder();
    byName.forEach((k, v) -> sb.append(appPkg).append(':').append(k).append(String.format(" = 0x%08x%n", v)));
    Path f = out.resolve("stable-ids.txt");
    Files.writeString(f, sb);
    return f;
  }

  static String pkgOf(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }
  static boolean hasFiles(Path d) throws IOException { try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); } }
  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
  }
}
