/*
 * Extracts Android library archives into the class output folders and turns their resources and
 * manifests into inputs that aapt v1 accepts. It then runs aapt once and writes Java R classes
 * whose ids come from aapt's final symbol table. main drives the whole flow in a fixed order.
 * readFramework must fill framework before any rewrite or manifest cleanup, because knownRef and
 * knownAttr check every android: reference against that set. rewriteRes fills
 * unknownStyleableAttrs, and writeOverlay later declares those attributes again. All rewrites,
 * drops and renames are appended to fixes, which is written out as a log at the end.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
 * unzips the classes of the AARs copied to target/aar/{main,test} into target/classes and
 * target/test-classes, copies their res/ with the rewrites that Debian's aapt (v1, API 29
 * framework) needs, merges their manifests into target/AndroidManifest.xml, runs aapt for the
 * app's R and target/resources.ap_, and writes each library's R (from its R.txt) and the app's
 * other R packages with the ids of the final table.
 * Usage: java tools/AarPrep.java BASEDIR APP_PACKAGE FRAMEWORK_RES_APK EXTRA_R_PACKAGE...
 */
public class AarPrep {
    /**
     * Namespace aware parsing (see parse) lets fixTree and cleanTree match attributes by these
     * URIs instead of by prefix.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Set once by main; the helpers resolve their paths against these.
     */
    static Path base, target, work;
    static String appPackage;
    static Set<String> framework = new HashSet<>();          // "type/name" of the public framework resources
    /**
     * One line per resource or attribute that was dropped, renamed or removed; main writes it to
     * aapt-fixes.txt so the changes can be checked after a build.
     */
    static List<String> fixes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Arguments are positional with no checks: the base dir, the app package, the framework
        // APK, then zero or more extra R packages.
        base = Paths.get(args[0]).toAbsolutePath();
        appPackage = args[1];
        Path frameworkApk = Paths.get(args[2]);
        List<String> extraPackages = Arrays.asList(args).subList(3, args.length);
        target = base.resolve("target");
        work = target.resolve("aar/work");
        // Runs first because every later rewrite tests references against the framework set.
        readFramework(frameworkApk);

        List<Path> main = list(target.resolve("aar/main")), test = list(target.resolve("aar/test"));
        // The stamp lists the AAR file names of main and then test, one per line. If the list is
        // the same as on the last run, extraction and rewriting are skipped.
        String stamp = Stream.concat(main.stream(), test.stream()).map(p -> p.getFileName().toString()).collect(Collectors.joining("\n", "kotlin_module\n", ""));
        Path stampFile = work.resolve("stamp");
        // A missing stamp file or any added, removed or renamed AAR makes this false, so every
        // archive is extracted again.
        boolean fresh = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp);
        Map<Path, String> packages = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : concat(main, test)) {
            // Each AAR gets its own folder named after the file without ".aar", e.g. foo-1.0.aar
            // becomes x/foo-1.0.
            Path dir = work.resolve("x").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!fresh) {
                deleteTree(dir);
                unzip(aar, dir, null);
                Path out = target.resolve(main.contains(aar) ? "classes" : "test-classes");
                // Drops META-INF entries except service registrations and .kotlin_module files.
                // Main AARs go to classes and test AARs to test-classes.
                for (Path jar : jars(dir)) unzip(jar, out, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/") || n.endsWith(".kotlin_module"));
                if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"), dir.resolve("res-aapt"));
            }
            // Manifests and res-aapt folders are read on every run, fresh or not, so the manifest
            // merge and the aapt input do not depend on the stamp.
            packages.put(dir, manifestPackage(dir.resolve("AndroidManifest.xml")));
            if (Files.isDirectory(dir.resolve("res-aapt"))) resDirs.add(dir.resolve("res-aapt"));
        }
        // Written only after every archive was processed, so a run that fails partway leaves the
        // old stamp and the next run extracts again.
        Files.writeString(stampFile, stamp);
        Path overlay = work.resolve("overlay/res");
        writeOverlay(overlay);
        // The overlay goes last, after every library folder.
        resDirs.add(overlay);
        mergeManifests(packages.keySet());

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = work.resolve("symbols");
        Files.createDirectories(symbols);
        // -m with -J makes aapt write R.java into package folders under gen. --output-text-symbols
        // writes the R.txt that the id lookup below reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", target.resolve("AndroidManifest.xml").toString(), "-I", frameworkApk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Stops the build here, because the R classes would otherwise be written from a stale or
        // missing R.txt.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Every id in the final table, keyed "int type name" or "int[] styleable name".
        Map<String, String> finalIds = readSymbols(symbols.resolve("R.txt"));
        Map<String, Map<String, String>> libSymbols = new TreeMap<>();
        for (Map.Entry<Path, String> e : packages.entrySet()) {
            Path rtxt = e.getKey().resolve("R.txt");
            // Skips libraries with no package, with the app's own package (aapt already wrote that
            // R), or with no R.txt.
            if (e.getValue() == null || e.getValue().equals(appPackage) || !Files.exists(rtxt)) continue;
            // Libraries that share a package are merged into one R class. The TreeMap keeps the
            // fields sorted.
            libSymbols.computeIfAbsent(e.getValue(), k -> new TreeMap<>()).putAll(readSymbols(rtxt));
        }
        for (Map.Entry<String, Map<String, String>> e : libSymbols.entrySet()) writeR(gen, e.getKey(), e.getValue(), finalIds, false);
        Map<String, String> own = ownSymbols(finalIds);
        // The extra packages get only the symbols that src/main/res defines, as final fields.
        for (String pkg : extraPackages) writeR(gen, pkg, own, finalIds, true);
        Files.write(work.resolve("aapt-fixes.txt"), fixes);
    }

    // ---- framework resources -------------------------------------------------------------

    static void readFramework(Path apk) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // block on a full pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+): flags=0x4");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                // Stores "type/name", e.g. a spec line for android:attr/textColor adds
                // "attr/textColor".
                if (m.find()) framework.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
    }

    static boolean knownRef(String value) {
        Matcher m = Pattern.compile("^[@?]\\*?android:(?:(\\w+)/)?([\\w.]+)$").matcher(value.trim());
        if (!m.find()) return true;
        String type = m.group(1) != null ? m.group(1) : "attr";
        return framework.contains(type + "/" + m.group(2));
    }

    static boolean knownAttr(String name) {
        // Names without the "android:" prefix always pass; otherwise the 8-character prefix is cut
        // off and the rest is looked up as an attr.
        return !name.startsWith("android:") || framework.contains("attr/" + name.substring(8));
    }

    // ---- res rewrites for aapt v1 ----------------------------------------------------------

    static final Set<String> unknownStyleableAttrs = new TreeSet<>();

    /**
     * Writes a rewritten copy of res into out and leaves res unchanged. out is deleted first, so
     * files that were dropped before do not stay behind.
     */
    static void rewriteRes(Path res, Path out) throws Exception {
        deleteTree(out);
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        // Sorted so that the macro collection, the fixes log and the copies follow the same order
        // on every run.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            // First pass: macros from every values* XML file are gathered before any file is
            // rewritten, so a macro can be used in a file that sorts before the one that defines
            // it.
            Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir);
            // A folder qualifier above v29 drops the whole file, e.g. values-v31/ or
            // drawable-v33-night/, while layout-v21/ is kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) { fixes.add("dropped " + res.relativize(f)); continue; }
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            // Non-XML files such as images are copied as they are.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
            String text = Files.readString(f);
            // A macro is replaced only where it fills a whole attribute value (closing quote) or a
            // whole text node (closing tag), e.g. ">@macro/m<" becomes ">value<".
            for (Map.Entry<String, String> m : macros.entrySet()) text = text.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
            Document doc = parse(text);
            boolean values = dir.startsWith("values");
            fixTree(doc.getDocumentElement(), values, dir.startsWith("layout"), res.relativize(f).toString());
            write(doc, dest);
        }
    }

    /**
     * Works top down on one DOM element. It may replace e with a renamed copy or remove it, and
     * each removal adds a line to fixes.
     */
    static void fixTree(Element e, boolean values, boolean layout, String file) {
        // attributes of the element itself
        NamedNodeMap attrs = e.getAttributes();
        // Loops backwards because removing an attribute shrinks the NamedNodeMap and shifts the
        // higher indexes.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI())) { e.removeAttributeNode(a); continue; }
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName())) {
                fixes.add(file + ": attribute android:" + a.getLocalName() + " removed");
                e.removeAttributeNode(a); continue;
            }
            if (!knownRef(a.getValue())) { fixes.add(file + ": " + a.getName() + "=" + a.getValue() + " removed"); e.removeAttributeNode(a); continue; }
            // In layouts, a plain @id/x becomes @+id/x so that aapt creates the id even when no
            // values file declares it.
            if (layout && a.getValue().startsWith("@id/")) a.setValue("@+id/" + a.getValue().substring(4));
        }
        if (values) {
            String tag = e.getTagName();
            if (tag.equals("id") && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("resources")) {
                // A top-level <id> becomes <item type="id">; e is reassigned so the child loop
                // below runs on the new element.
                e = rename(e, "item"); e.setAttribute("type", "id");
            } else if (tag.equals("macro")) {
                // Macros were already inlined by rewriteRes, so the definition is removed, along
                // with its children.
                e.getParentNode().removeChild(e); return;
            } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                // A dimen such as "50%" becomes a typed <item>.
                e = rename(e, "item"); e.setAttribute("type", "dimen");
            } else if (tag.equals("attr") && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("declare-styleable")) {
                String name = e.getAttribute("name");
                if (name.startsWith("android:") && !knownAttr(name)) {
                    unknownStyleableAttrs.add(name.substring(8));
                    // An unknown android:foo inside a styleable becomes android_foo with no
                    // format. writeOverlay then declares android_foo once with a broad format.
                    e.setAttribute("name", "android_" + name.substring(8));
                    e.removeAttribute("format");
                    fixes.add(file + ": styleable attr " + name + " renamed android_" + name.substring(8));
                } else if (name.startsWith("android:") && e.hasAttribute("format")) {
                    // A known framework attr inside a styleable keeps its name but loses its
                    // format, so it refers to the framework attr instead of defining it again.
                    e.removeAttribute("format");
                }
            } else if (tag.equals("item") && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("style")) {
                if (!knownAttr(e.getAttribute("name")) || !knownRef(e.getTextContent())) {
                    fixes.add(file + ": style item " + e.getAttribute("name") + " removed");
                    e.getParentNode().removeChild(e); return;
                }
            } else if (!e.hasChildNodes() || e.getChildNodes().getLength() == 1 && e.getFirstChild() instanceof Text) {
                if (!knownRef(e.getTextContent())) { fixes.add(file + ": " + tag + " " + e.getAttribute("name") + " removed"); e.getParentNode().removeChild(e); return; }
            }
        }
        // Children are collected before recursing, because the recursion may replace or remove the
        // current child and break a live sibling walk.
        List<Element> kids = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) kids.add((Element) n);
        // duplicate attrs in one styleable
        Set<String> seen = new HashSet<>();
        for (Element k : kids) {
            // Within one declare-styleable only the first attr of each name is kept; later ones
            // are removed without being visited.
            if (e.getTagName().equals("declare-styleable") && k.getTagName().equals("attr") && !seen.add(k.getAttribute("name"))) { e.removeChild(k); continue; }
            fixTree(k, values, layout, file);
        }
    }

    /**
     * Builds a new element with the given tag and a clone of each attribute. appendChild moves
     * each child instead of copying it, so the loop ends when e is empty. The new element takes
     * e's place.
     */
    static Element rename(Element e, String tag) {
        Element n = e.getOwnerDocument().createElement(tag);
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) n.setAttributeNode((Attr) a.item(i).cloneNode(true));
        while (e.getFirstChild() != null) n.appendChild(e.getFirstChild());
        e.getParentNode().replaceChild(n, e);
        return n;
    }

    static void writeOverlay(Path overlay) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each recorded attribute gets one declaration, e.g. android_foo, with every value format
        // allowed.
        for (String a : unknownStyleableAttrs) sb.append("  <attr name=\"android_").append(a).append("\" format=\"reference|string|color|dimension|float|integer|boolean|fraction\"/>\n");
        sb.append("</resources>\n");
        Files.createDirectories(overlay.resolve("values"));
        Path f = overlay.resolve("values/aapt_overlay_attrs.xml");
        // a fresh stamp skips the rewrites: keep what an earlier run declared
        if (unknownStyleableAttrs.isEmpty() && Files.exists(f)) return;
        Files.writeString(f, sb.toString());
    }

    // ---- manifests -----------------------------------------------------------------------------

    static void mergeManifests(Collection<Path> libs) throws Exception {
        // Starts from the app's own manifest. Library entries are added only when their key is not
        // yet in names.
        Document app = parse(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
        Element root = app.getDocumentElement();
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> names = new HashSet<>();
        // Children of application are keyed by android:name alone. Top-level children are keyed
        // "tag:name", so both key styles share one set without clashing.
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) names.add(((Element) n).getAttributeNS(ANDROID_NS, "name"));
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) names.add(((Element) n).getTagName() + ":" + ((Element) n).getAttributeNS(ANDROID_NS, "name"));
        for (Path lib : libs) {
            Path mf = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(mf)) continue;
            // ${applicationId} is replaced with the app package before parsing, so names such as
            // "${applicationId}.provider" become real names.
            Document d = parse(Files.readString(mf).replace("${applicationId}", appPackage));
            for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element el = (Element) n;
                String tag = el.getTagName();
                if (tag.equals("uses-permission") || tag.equals("permission")) {
                    // Permissions go in front of <application>, and each name is added only once.
                    if (names.add(tag + ":" + el.getAttributeNS(ANDROID_NS, "name"))) root.insertBefore(clean(app, el), application);
                } else if (tag.equals("application")) {
                    for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
                        // Entries that a library marks tools:node="remove" are skipped. A child
                        // without android:name reads as "", so only the first such child is
                        // merged.
                        if (!(c instanceof Element) || "remove".equals(((Element) c).getAttributeNS(TOOLS_NS, "node"))) continue;
                        if (names.add(((Element) c).getAttributeNS(ANDROID_NS, "name"))) application.appendChild(clean(app, (Element) c));
                    }
                }
            }
        }
        write(app, target.resolve("AndroidManifest.xml"));
    }

    static Node clean(Document into, Element el) {
        // importNode copies the library element into the app document; only the copy is cleaned,
        // and the library document is not changed.
        Element c = (Element) into.importNode(el, true);
        cleanTree(c);
        return c;
    }

    static void cleanTree(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Drops tools attributes, the xmlns:tools declaration, android: attributes that the
            // framework lacks, and values whose android: reference is unknown.
            if (TOOLS_NS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())
                    || ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName())
                    || !knownRef(a.getValue())) e.removeAttributeNode(a);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element k = (Element) n;
                // After a tools:node="remove" child is removed, the walk resumes from the node
                // before it, so the sibling that followed is visited next.
                if ("remove".equals(k.getAttributeNS(TOOLS_NS, "node"))) { Node next = n.getPreviousSibling(); e.removeChild(n); n = next == null ? e.getFirstChild() : next; if (n == null) break; continue; }
                cleanTree(k);
            }
        }
    }

    static String manifestPackage(Path mf) throws Exception {
        if (!Files.exists(mf)) return null;
        // getAttribute gives "" when package is absent, which this returns as null.
        String p = parse(Files.readString(mf)).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    // ---- R classes ----------------------------------------------------------------------------

    /** "type name" -> value ("0x7f..." or "{ 0x.., 0x.. }"); index fields of styleables are "styleable X_attr" -> "3". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            // A limit of 4 keeps an array value such as "{ 0x7f01, 0x7f02 }" in one piece despite
            // its spaces, e.g. "int id title 0x7f0a0001" gives the key "int id title".
            String[] p = l.split(" ", 4);
            if (p.length == 4) m.put(p[0] + " " + p[1] + " " + p[2], p[3]);
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Map<String, String> symbols, Map<String, String> finalIds, boolean constants) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (Map.Entry<String, String> s : symbols.entrySet()) {
            String[] k = s.getKey().split(" ");
            String value = finalIds.get(s.getKey());
            // A symbol missing from the final table falls back: arrays to "{ }", styleable index
            // fields to the library's own index, and all other ids to 0.
            if (value == null) {
                if (k[0].equals("int[]")) value = "{ }";
                else value = k[1].equals("styleable") ? s.getValue() : "0";
            }
            classes.computeIfAbsent(k[1], c -> new StringBuilder())
                    .append("    public static ").append(constants ? "final " : "").append(k[0]).append(' ').append(k[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Written by tools/AarPrep.java from R.txt with the ids of the final resource table. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet())
            sb.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        sb.append("}\n");
        // The package name becomes the folder path, e.g. com.a.b gives gen/com/a/b/R.java.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    /** The symbols of the resources that src/main/res defines, with their final values. */
    static Map<String, String> ownSymbols(Map<String, String> finalIds) throws IOException {
        Set<String> own = new HashSet<>();
        Path res = base.resolve("src/main/res");
        List<Path> files = new ArrayList<>();
        // A missing res folder yields no files, and so an empty map.
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Pattern id = Pattern.compile("@\\+id/(\\w+)"), named = Pattern.compile("<(\\w[\\w-]*)[^>]*?\\sname=\"([\\w.:]+)\"(?:[^>]*?\\stype=\"(\\w+)\")?");
        for (Path f : files) {
            // The type is the folder name before the first qualifier, e.g. drawable-hdpi gives
            // drawable.
            String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
            String text = f.toString().endsWith(".xml") ? Files.readString(f) : "";
            Matcher m = id.matcher(text);
            while (m.find()) own.add("id " + m.group(1));
            // A file outside values gives a single symbol named after the file, e.g.
            // drawable-hdpi/ic_x.9.png gives "drawable ic_x".
            if (!type.equals("values")) { own.add(type + " " + f.getFileName().toString().replaceAll("(\\.9)?\\.\\w+$", "")); continue; }
            String styleable = null;
            // Values are scanned line by line, so a start tag whose name attribute sits on a later
            // line is not matched.
            for (String line : text.split("\n")) {
                Matcher n = named.matcher(line);
                while (n.find()) {
                    // Dots and colons become underscores, matching how R.txt names them, e.g.
                    // Theme.App gives Theme_App.
                    String tag = n.group(1), name = n.group(2).replace('.', '_').replace(':', '_');
                    switch (tag) {
                        case "declare-styleable": styleable = name; own.add("styleable " + name); break;
                        // An attr inside a styleable adds the index field Styleable_attr. It
                        // counts as an app attr only when it has no namespace prefix, so
                        // android:textSize is not one.
                        case "attr": if (styleable != null) own.add("styleable " + styleable + "_" + name); if (!n.group(2).contains(":")) own.add("attr " + name); break;
                        case "item": own.add((n.group(3) != null ? n.group(3) : "item") + " " + name); break;
                        case "string-array": case "integer-array": case "array": own.add("array " + name); break;
                        case "enum": case "flag": break;
                        default: own.add(tag + " " + name);
                    }
                }
                // The styleable scope ends on the line that closes it, so later attrs count as
                // top-level.
                if (line.contains("</declare-styleable>")) styleable = null;
            }
        }
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<String, String> e : finalIds.entrySet()) {
            String[] k = e.getKey().split(" ");
            // Keeps each final entry whose "type name" part the app defines, whatever its int or
            // int[] kind.
            if (own.contains(k[1] + " " + k[2])) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    // ---- files --------------------------------------------------------------------------------

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorted so that the archive order and the stamp are stable between runs.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static <T> List<T> concat(List<T> a, List<T> b) { List<T> l = new ArrayList<>(a); l.addAll(b); return l; }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> l = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) l.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(l::add); }
        return l;
    }

    /**
     * keep may be null to extract every file entry. Existing files are overwritten.
     */
    static void unzip(Path zip, Path out, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path f = out.resolve(e.getName()).normalize();
                // Entries whose normalized path would land outside out, e.g. "../x", are skipped.
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order lists children before their parent, so each folder is empty by the time it
        // is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static void write(Document doc, Path f) throws Exception {
        Files.createDirectories(f.getParent());
        // A transformer with no stylesheet copies the DOM to the file as it is, in UTF-8.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(doc), new StreamResult(o)); }
    }
}
