import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by the pom (java src/build/AarPrep.java ...), before aapt.
 *
 * args: aarList outDir classesDir appResDir androidAllJar skipPackages
 *   aarList      file written by dependency:build-classpath (AAR paths, resolution order)
 *   outDir       where each AAR is unpacked (outDir/NAME/) and the generated inputs go
 *   classesDir   target/classes: every AAR's classes.jar and libs/*.jar are unpacked here
 *   appResDir    src/main/res (read only: its public.xml pins ids)
 *   androidAllJar the android-all jar (its android.R gives the ids of the stub package)
 *   skipPackages ':'-separated library packages whose R class is kept by hand in src/main/java
 *
 * Writes outDir/aapt.properties with aapt.res (the -S list) and aapt.extra.packages.
 */
public class AarPrep {
  /**
   * Group 1 is the element name and group 2 its attribute text. Closing tags never match, and an
   * element name must start with a lowercase letter.
   */
  static final Pattern TAG = Pattern.compile("<([a-z][\\w-]*)\\s([^>]*?)/?>");
  /**
   * A name may carry a prefix such as android:. Only double-quoted values are read.
   */
  static final Pattern ATTR = Pattern.compile("([\\w:]+)=\"([^\"]*)\"");
  /**
   * Maps a values element to the resource type it declares. The three array elements all declare
   * type array.
   */
  static final Map<String, String> VALUE_TAGS = new HashMap<>();
  static {
    for (String t : "string color dimen bool integer fraction style plurals drawable id".split(" ")) {
      VALUE_TAGS.put(t, t);
    }
    for (String t : "array string-array integer-array".split(" ")) {
      VALUE_TAGS.put(t, "array");
    }
  }

  public static void main(String[] a) throws Exception {
    // The list is one line split on the platform path separator. Anything not ending in .aar is
    // dropped, and resolution order is kept.
    List<Path> aars = Stream.of(Files.readString(Path.of(a[0])).trim().split(java.io.File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Path::of).collect(Collectors.toList());
    Path out = Path.of(a[1]), classes = Path.of(a[2]), appRes = Path.of(a[3]);
    // Set.of throws if a package is named twice.
    Set<String> skip = Set.of(a[5].split(":"));
    Files.createDirectories(classes);

    // 1. unpack each AAR, and its classes.jar + libs/*.jar into target/classes
    List<Path> resDirs = new ArrayList<>();
    Set<String> extraPackages = new LinkedHashSet<>();
    for (Path aar : aars) {
      Path dir = out.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      unzip(Files.newInputStream(aar), dir);
      try (Stream<Path> jars = Files.walk(dir)) {
        // Later archives overwrite same-named class files from earlier ones, so for duplicates the
        // last AAR in the list wins.
        for (Path jar : jars.filter(p -> p.getFileName().toString().equals("classes.jar")
            || p.getParent().getFileName().toString().equals("libs") && p.toString().endsWith(".jar")).collect(Collectors.toList())) {
          unzip(Files.newInputStream(jar), classes);
        }
      }
      if (Files.isDirectory(dir.resolve("res"))) {
        resDirs.add(dir.resolve("res"));
      }
      // library R classes: only for AARs that have resources (non-empty R.txt)
      Path rTxt = dir.resolve("R.txt");
      // An empty R.txt means the library has no resources and so no R class. A manifest without
      // package= adds nothing.
      if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find() && !skip.contains(m.group(1))) {
          extraPackages.add(m.group(1));
        }
      }
    }

    // 2. make AAR resources (written for aapt2) acceptable to aapt v1
    Map<String, String> macros = new HashMap<>();
    // All macros are gathered before any file is rewritten, so one library may use a macro that
    // another defines. A later definition of the same name replaces an earlier one.
    for (Path f : xmlFiles(resDirs)) {
      if (isValues(f)) {
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
        while (m.find()) {
          macros.put(m.group(1), m.group(2));
        }
      }
    }
    for (Path f : xmlFiles(resDirs)) {
      String s = Files.readString(f), o = s;
      if (isValues(f)) {
        s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
            .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
            .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
            .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      } else {
        s = s.replace("\"@id/", "\"@+id/"); // aapt v1 does not allow forward references to ids
      }
      // A reference to an undefined macro makes macros.get return null, and quoteReplacement then
      // throws. quoteReplacement keeps any $ or \ in a macro value literal.
      s = Pattern.compile("@macro/(\\w+)").matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
      // Unchanged files are left as they are.
      if (!s.equals(o)) {
        Files.writeString(f, s);
      }
    }

    // 3. type pins: aapt v1 aborts ("First type is not attr!") unless type 0x01 is attr or empty.
    //    When public.xml pins attr elsewhere (0x7f04...), give every other type a fixed type id too.
    Map<String, Integer> pinned = new HashMap<>();
    for (Path f : xmlFiles(List.of(appRes))) {
      if (isValues(f)) {
        Matcher m = TAG.matcher(noComments(f));
        while (m.find()) {
          Map<String, String> at = attrs(m.group(2));
          if (m.group(1).equals("public") && at.containsKey("id")) {
            // Keeps the type byte of the id. For example, 0x7f040012 shifts to 0x7f04, and the
            // mask leaves 0x04. The id must start with 0x.
            pinned.put(at.get("type"), (Integer.parseUnsignedInt(at.get("id").substring(2), 16) >> 16) & 0xff);
          }
        }
      }
    }
    StringBuilder pins = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    // Otherwise the pins file holds only an empty resources element.
    if (pinned.containsKey("attr") && pinned.get("attr") != 1) {
      List<Path> all = new ArrayList<>(resDirs);
      all.add(appRes);
      Map<String, TreeSet<String>> names = new TreeMap<>();
      for (Path res : all) {
        try (Stream<Path> files = Files.walk(res)) {
          for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
            String dirName = f.getParent().getFileName().toString();
            if (!isValues(f)) {
              String file = f.getFileName().toString();
              // For example, drawable-hdpi/ic.9.png gives type drawable and name ic.
              names.computeIfAbsent(dirName.split("-")[0], k -> new TreeSet<>()).add(file.replaceFirst("\\..*", ""));
              continue;
            }
            Matcher m = TAG.matcher(noComments(f));
            while (m.find()) {
              Map<String, String> at = attrs(m.group(2));
              // item elements name their own type. Unknown elements give null and are skipped, as
              // are names with a package prefix.
              String type = m.group(1).equals("item") ? at.get("type") : VALUE_TAGS.get(m.group(1));
              if (type != null && at.containsKey("name") && !at.get("name").contains(":")) {
                names.computeIfAbsent(type, k -> new TreeSet<>()).add(at.get("name"));
              }
            }
          }
        }
      }
      // Starts from the pinned ids so no new pin reuses one. 0x01 stays free because attr is
      // pinned elsewhere.
      Set<Integer> used = new HashSet<>(pinned.values());
      int next = 2;
      // TreeMap and TreeSet make the type order and the chosen names alphabetical, so the ids are
      // the same on every run. One public entry fixes the id of its whole type.
      for (Map.Entry<String, TreeSet<String>> e : names.entrySet()) {
        if (e.getKey().equals("attr") || pinned.containsKey(e.getKey())) {
          continue;
        }
        while (used.contains(next)) {
          next++;
        }
        used.add(next);
        // For example, type anim with first name fade and next 2 gives 0x7f020000.
        pins.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", e.getKey(), e.getValue().first(), next));
      }
    }
    // Written even when empty, since aapt.res always lists it.
    write(out.resolve("type-pins/res/values/type-pins.xml"), pins.append("</resources>\n").toString());

    // 4. stand-in "android" package for framework resources newer than API 29 (framework-res.apk):
    //    public attrs after 0x01010606 and colors after 0x0106001c, ids taken from android-all's android.R
    StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    StringBuilder pub = new StringBuilder(values);
    // A null parent leaves this tool's classpath out, so only the jar and the bootstrap classes
    // are visible.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Path.of(a[4]).toUri().toURL()}, null)) {
      // Each row holds the type, the lowest id to take (hex) and the value template.
      for (String[] t : new String[][] {{"attr", "01010607", "<attr name=\"%s\"/>"}, {"color", "0106001d", "<color name=\"%s\">#00000000</color>"}}) {
        for (Field f : Class.forName("android.R$" + t[0], true, cl).getFields()) {
          int id = f.getInt(null), min = Integer.parseInt(t[1], 16);
          // For attr, min is 0x01010607, so the upper half of the id must be 0x0101.
          if (id >= min && id >>> 16 == min >>> 16) { // same type; skip e.g. attrs staged in 0x01b7....
            values.append("  ").append(String.format(t[2], f.getName())).append('\n');
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t[0], f.getName(), id));
          }
        }
      }
    }
    write(out.resolve("android-stub/res/values/values.xml"), values.append("</resources>\n").toString());
    write(out.resolve("android-stub/res/values/public.xml"), pub.append("</resources>\n").toString());
    write(out.resolve("android-stub/AndroidManifest.xml"), "<manifest package=\"android\"/>\n");

    // 5. what the pom's aapt call needs
    String s = "-S " + out.resolve("type-pins/res") + resDirs.stream().map(p -> " -S " + p).collect(Collectors.joining());
    // extra packages is an empty string when there are none.
    write(out.resolve("aapt.properties"),
        "aapt.res=" + s + "\naapt.extra.packages=" + String.join(":", extraPackages) + "\n");
  }

  static String noComments(Path f) throws IOException {
    // (?s) lets a comment span lines, so commented-out elements are never scanned.
    return Files.readString(f).replaceAll("(?s)<!--.*?-->", "");
  }

  static boolean isValues(Path f) {
    // values, values-v21, values-night and the like all count.
    return f.getParent().getFileName().toString().startsWith("values");
  }

  /**
   * A repeated attribute name keeps the last value.
   */
  static Map<String, String> attrs(String s) {
    Map<String, String> m = new HashMap<>();
    Matcher am = ATTR.matcher(s);
    while (am.find()) {
      m.put(am.group(1), am.group(2));
    }
    return m;
  }

  static List<Path> xmlFiles(List<Path> dirs) throws IOException {
    List<Path> l = new ArrayList<>();
    for (Path d : dirs) {
      try (Stream<Path> s = Files.walk(d)) {
        s.filter(p -> p.toString().endsWith(".xml")).forEach(l::add);
      }
    }
    return l;
  }

  static void write(Path p, String s) throws IOException {
    Files.createDirectories(p.getParent());
    Files.writeString(p, s, StandardCharsets.UTF_8);
  }

  static void unzip(InputStream in, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        // Directories are created on demand. Jar manifests and module-info.class are never copied
        // into the merged output.
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) {
          continue;
        }
        // normalize followed by the prefix check rejects entries such as ../x that would land
        // outside dest.
        Path p = dest.resolve(n).normalize();
        if (!p.startsWith(dest)) {
          throw new IOException("bad zip entry " + n);
        }
        Files.createDirectories(p.getParent());
        // Copies only the current entry. REPLACE_EXISTING lets later archives overwrite earlier
        // files.
        Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
