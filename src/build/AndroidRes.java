import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step for a plain Maven build (no Gradle, no SDK), run by exec-maven-plugin
 * in generate-sources as a single-file Java program:
 *   java src/build/AndroidRes.java AAPT FRAMEWORK_RES_APK FRAMEWORK_API [COMPAT=true [APP_ID]]
 * It reads target/aar/main.txt and target/aar/test.txt (AAR paths written by
 * maven-dependency-plugin:build-classpath, in class-path order), explodes each AAR into
 * target/aar/exploded/, unzips its classes.jar (and libs/*.jar) into target/classes
 * (test-only AARs: target/test-classes), makes the AARs' res/ digestible for the old aapt
 * (v1, Android 10 / API 29), and runs aapt once to write
 *   target/generated-sources/r/**\/R.java   (the app's package; every library package gets a slim R of subclasses)
 *   target/resources.ap_                   (binary resources + manifest, for Robolectric)
 */
public class AndroidRes {
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
  static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
  // attributes of the android package newer than the framework-res.apk we link against
  // (ids from android.R.attr of API 31+); they are cut from the styleables before aapt and
  // put back into the generated R.java, so library code finds e.g. R.styleable.ColorStateListItem_android_lStar
  static final Map<String, Integer> NEW_ANDROID_ATTRS = Map.of("lStar", 0x01010647);
  /** styleable name -> android attributes cut from it */
  static final Map<String, Set<String>> CUT = new TreeMap<>();

  public static void main(String[] args) throws Exception {
    String aapt = args[0];
    String framework = args[1];
    int frameworkApi = Integer.parseInt(args[2]);
    Path target = Paths.get(System.getProperty("build.dir", "target"));
    Path exploded = target.resolve("aar/exploded");
    Path gen = target.resolve("generated-sources/r");
    deleteTree(exploded);
    deleteTree(gen);
    Files.createDirectories(gen);

    List<Path> resDirs = new ArrayList<>();
    List<String> packages = new ArrayList<>();
    for (String[] set : new String[][] {{"main.txt", "classes"}, {"test.txt", "test-classes"}}) {
      Path list = target.resolve("aar").resolve(set[0]);
      if (!Files.exists(list)) continue;
      String text = Files.readString(list).trim();
      if (text.isEmpty()) continue;
      for (String p : text.split(File.pathSeparator)) {
        Path aar = Paths.get(p.trim());
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = exploded.resolve(name);
        unzip(aar, dir);
        Path classesOut = target.resolve(set[1]);
        if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
          try (Stream<Path> s = Files.list(libs)) {
            for (Path j : s.filter(f -> f.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) {
              unzip(j, classesOut);
            }
          }
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res) && hasFiles(res)) {
          Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
          if (!m.find()) throw new IllegalStateException("no package in " + aar);
          resDirs.add(res);
          if (!packages.contains(m.group(1))) packages.add(m.group(1));
        }
      }
    }
    if (args.length < 4 || Boolean.parseBoolean(args[3])) downgradeForAapt1(resDirs, frameworkApi);

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", "src/main/AndroidManifest.xml"));
    if (args.length > 4) {
      // the app's flavour: app_id, ahead of src/main/res so that it takes precedence
      Path flavour = target.resolve("flavour/res/values");
      Files.createDirectories(flavour);
      Files.writeString(flavour.resolve("app_id.xml"), "<resources>\n  <string name=\"app_id\" translatable=\"false\">"
          + args[4] + "</string>\n</resources>\n");
      cmd.addAll(List.of("-S", flavour.getParent().toString()));
    }
    cmd.addAll(List.of("-S", "src/main/res"));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
    cmd.addAll(List.of("-I", framework, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    System.out.println("[android-res] " + resDirs.size() + " library res dirs, running aapt");
    Process proc = new ProcessBuilder(cmd).inheritIO().start();
    int rc = proc.waitFor();
    if (rc != 0) {
      System.err.println("[android-res] failed: " + String.join(" ", cmd));
      System.exit(rc);
    }
    patchStyleables(gen);
    slimLibraryRs(gen, packages);
  }

  /**
   * aapt writes the same full R.java (thousands of fields) into every --extra-packages package:
   * ~2 MB of source each, most of javac's time. Library bytecode reads R fields with getstatic,
   * which the JVM also resolves in superclasses; so each library R$type becomes an empty subclass
   * of the app's R$type (whose inner classes lose their 'final').
   */
  static void slimLibraryRs(Path gen, List<String> packages) throws IOException {
    Matcher am = PACKAGE.matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
    am.find();
    String app = am.group(1);
    Path appR = gen.resolve(app.replace('.', '/')).resolve("R.java");
    String r = Files.readString(appR);
    List<String> types = new ArrayList<>();
    Matcher t = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
    while (t.find()) types.add(t.group(1));
    Files.writeString(appR, r.replaceAll("public static final class (\\w+) \\{", "public static class $1 {"));
    for (String pkg : packages) {
      if (pkg.equals(app)) continue;
      StringBuilder b = new StringBuilder("/* generated by AndroidRes.java: ids are those of " + app + ".R */\n")
          .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
      for (String type : types) {
        b.append("  public static final class ").append(type).append(" extends ").append(app).append(".R.")
            .append(type).append(" {\n    private ").append(type).append("() {}\n  }\n");
      }
      Files.writeString(gen.resolve(pkg.replace('.', '/')).resolve("R.java"), b.append("}\n").toString());
    }
  }

  /** Rewrites aapt2-only syntax into what aapt v1 understands. */
  static void downgradeForAapt1(List<Path> resDirs, int frameworkApi) throws IOException {
    // 1. drop resource folders for API levels the framework-res.apk does not know (values-v31, color-v31 ...)
    for (Path res : resDirs) {
      try (Stream<Path> s = Files.list(res)) {
        for (Path d : s.collect(Collectors.toList())) {
          Matcher m = VERSION_QUALIFIER.matcher(d.getFileName().toString());
          if (m.find() && Integer.parseInt(m.group(1)) > frameworkApi) deleteTree(d);
        }
      }
    }
    // 2. collect <macro> definitions (aapt2 only) and inline them
    Map<String, String> macros = new HashMap<>();
    List<Path> xmls = new ArrayList<>();
    for (Path res : resDirs) {
      try (Stream<Path> s = Files.walk(res)) {
        s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add);
      }
    }
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = MACRO.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : xmls) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String o = s;
      s = MACRO.matcher(s).replaceAll("");
      for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
        s = MACRO_REF.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(
            Objects.requireNonNull(macros.get(mr.group(1)), "macro " + mr.group(1))));
      }
      // 3. <id name="x"/> -> <item type="id" name="x"/>
      s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
      // 4. attributes of newer android versions
      s = cutNewAndroidAttrs(s);
      for (String a : NEW_ANDROID_ATTRS.keySet()) s = s.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
      // 5. forward references to ids (@id/x before @+id/x) in layouts, menus, ...: aapt1 wants @+id
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      if (!values) s = s.replace("\"@id/", "\"@+id/");
      // 6. re-declared formats of android: attributes (<attr format="float" name="android:alpha"/>)
      s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll("<attr name=\"android:$1\"");
      // 7. fractions in <dimen> (<dimen name="x">30%</dimen>)
      s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // 8. the same attribute twice in one declare-styleable (aapt2 tolerates it)
      s = dedupeStyleables(s);
      if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
    }
  }

  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:([^\"]+)\"");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
  static final Pattern ATTR_REF = Pattern.compile("\\s*<attr\\s+name=\"([^\"]+)\"\\s*/>");

  static String dedupeStyleables(String s) {
    if (!s.contains("<declare-styleable")) return s;
    return STYLEABLE.matcher(s).replaceAll(m -> {
      Set<String> seen = new HashSet<>();
      String block = ATTR_REF.matcher(m.group()).replaceAll(a -> seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
      return Matcher.quoteReplacement(block);
    });
  }

  static final Pattern STYLEABLE_NAME = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"");

  static String cutNewAndroidAttrs(String s) {
    if (!s.contains("<declare-styleable")) return s;
    return STYLEABLE.matcher(s).replaceAll(m -> {
      String block = m.group();
      Matcher n = STYLEABLE_NAME.matcher(block);
      n.find();
      for (String a : NEW_ANDROID_ATTRS.keySet()) {
        String b2 = block.replaceAll("\\s*<attr\\s+name=\"android:" + a + "\"\\s*/>", "");
        if (!b2.equals(block)) CUT.computeIfAbsent(n.group(1), k -> new TreeSet<>()).add(a);
        block = b2;
      }
      return Matcher.quoteReplacement(block);
    });
  }

  /** Puts the attributes cut by cutNewAndroidAttrs back into every generated R.java. */
  static void patchStyleables(Path gen) throws IOException {
    if (CUT.isEmpty()) return;
    List<Path> rs;
    try (Stream<Path> st = Files.walk(gen)) {
      rs = st.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
    }
    for (Path r : rs) {
      String s = Files.readString(r);
      for (Map.Entry<String, Set<String>> e : CUT.entrySet()) {
        String sty = e.getKey();
        Matcher m = Pattern.compile("public static final int\\[\\] " + Pattern.quote(sty) + " = \\{([^}]*)\\};").matcher(s);
        if (!m.find()) continue;
        List<Integer> old = new ArrayList<>();
        for (String h : m.group(1).split(",")) if (!h.isBlank()) old.add(Integer.decode(h.trim()));
        List<Integer> now = new ArrayList<>(old);
        for (String a : e.getValue()) now.add(NEW_ANDROID_ATTRS.get(a));
        now.sort(Comparator.comparingLong(i -> i & 0xffffffffL));
        int end = s.indexOf("public static final int[] ", m.end());
        if (end < 0) end = s.length();
        String region = Pattern.compile("(public static final int " + Pattern.quote(sty) + "_\\w+ = )(\\d+);")
            .matcher(s.substring(m.end(), end))
            .replaceAll(f -> f.group(1) + now.indexOf(old.get(Integer.parseInt(f.group(2)))) + ";");
        StringBuilder add = new StringBuilder();
        for (String a : e.getValue()) {
          add.append("\n        public static final int ").append(sty).append("_android_").append(a)
              .append(" = ").append(now.indexOf(NEW_ANDROID_ATTRS.get(a))).append(";");
        }
        String array = "public static final int[] " + sty + " = {\n            "
            + now.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + "\n        };" + add;
        s = s.substring(0, m.start()) + array + region + s.substring(end);
      }
      Files.writeString(r, s);
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static void unzip(Path zip, Path to) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path out = to.resolve(e.getName()).normalize();
        if (!out.startsWith(to)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
