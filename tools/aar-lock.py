#!/usr/bin/env python3
"""Writes the flat dependency lock of pom.xml (between <!-- lock:begin --> and <!-- lock:end -->).

Maven cannot resolve AndroidX graphs (hard version-range conflicts, AAR dependencies declared
without <type>aar</type>, KMP root modules that hold no code), so the graph is resolved here the
way Gradle does it: highest requested version wins, only edges of selected versions count,
the dependencyManagement entries of a selected POM act as alignment constraints, a KMP root
module is replaced by its -android / -jvm variant, and a version the registry does not serve is
moved up to the next served one. Usage: python3 tools/aar-lock.py (from the project root).
"""
import os, re, sys, urllib.request, urllib.error, xml.etree.ElementTree as ET

REPO = "https://repo.maven.apache.org/maven2"
CACHE = os.path.expanduser("~/.cache/aar-lock")
KMP_GROUPS = ("androidx.", "org.jetbrains.kotlinx", "com.squareup.okio")

MAIN = """
org.jetbrains.kotlin:kotlin-stdlib:2.2.21
org.jetbrains.kotlin:kotlin-reflect:2.2.21
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1
androidx.appcompat:appcompat:1.7.0
androidx.fragment:fragment-ktx:1.8.5
androidx.recyclerview:recyclerview:1.3.2
com.google.android.material:material:1.12.0
androidx.constraintlayout:constraintlayout:2.1.4
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0
androidx.activity:activity-ktx:1.9.3
androidx.activity:activity-compose:1.9.3
androidx.compose.ui:ui:1.7.6
androidx.compose.foundation:foundation:1.7.6
androidx.compose.material:material:1.7.6
androidx.compose.material:material-icons-core:1.7.6
androidx.compose.ui:ui-tooling-preview:1.7.6
androidx.core:core-ktx:1.13.1
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7
androidx.lifecycle:lifecycle-livedata-ktx:2.8.7
androidx.lifecycle:lifecycle-runtime-ktx:2.8.7
androidx.lifecycle:lifecycle-viewmodel-compose:2.8.7
androidx.lifecycle:lifecycle-process:2.8.7
androidx.lifecycle:lifecycle-extensions:2.2.0
androidx.work:work-runtime-ktx:2.9.1
androidx.room:room-runtime:2.8.5
androidx.room:room-common:2.8.5
androidx.browser:browser:1.8.0
androidx.databinding:viewbinding:8.7.2
com.google.accompanist:accompanist-webview:0.30.1
com.airbnb.android:lottie-compose:6.6.0
com.github.bumptech.glide:glide:4.16.0
com.jakewharton.timber:timber:5.0.1
io.sentry:sentry:1.7.30
io.sentry:sentry-android:1.7.30
io.palaima.debugdrawer:debugdrawer-base:0.8.0
net.sf.biweekly:biweekly:0.6.8
org.dmfs:lib-recur:0.12.2
org.bouncycastle:bcpg-jdk18on:1.78.1
commons-io:commons-io:2.16.1
com.fasterxml.jackson.module:jackson-module-kotlin:2.16.2
com.squareup.okhttp3:okhttp:4.12.0
com.squareup.okhttp3:logging-interceptor:4.12.0
com.squareup.retrofit2:retrofit:2.11.0
com.squareup.retrofit2:converter-jackson:2.9.0
com.google.dagger:dagger:2.52
javax.inject:javax.inject:1
"""
TEST = """
androidx.test:core:1.7.0
androidx.test:monitor:1.8.0
androidx.test.ext:junit:1.3.0
androidx.work:work-testing:2.9.1
androidx.compose.ui:ui-test-junit4:1.7.6
org.jetbrains.kotlinx:kotlinx-coroutines-test:1.8.1
"""
# never taken into the lock: old support libraries (superseded by AndroidX) and annotation-only jars
SKIP = re.compile(r"^(com\.android\.support:|com\.google\.code\.findbugs:|org\.checkerframework:|com\.google\.errorprone:)")

def fetch(path):
    f = os.path.join(CACHE, path)
    if os.path.exists(f):
        return open(f, "rb").read() or None
    os.makedirs(os.path.dirname(f), exist_ok=True)
    try:
        data = urllib.request.urlopen(REPO + "/" + path, timeout=60).read()
    except urllib.error.HTTPError as e:
        if e.code != 404:
            raise
        data = b""
    open(f, "wb").write(data)
    return data or None

def vkey(v):
    out = []
    for p in re.split(r"[.\-]", v):
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            q = {"alpha": 0, "a": 0, "beta": 1, "b": 1, "rc": 2, "cr": 2}.get(re.sub(r"\d+$", "", p.lower()), 1)
            n = re.search(r"\d+$", p)
            out.append((q - 3, int(n.group()) if n else 0, p))
    while out and out[-1] == (2, 0, ""):
        out.pop()
    return out

_served = {}
def served(ga):
    if ga not in _served:
        g, a = ga.split(":")
        x = fetch(g.replace(".", "/") + "/" + a + "/maven-metadata.xml")
        _served[ga] = sorted({e.text for e in ET.fromstring(x).iter("version")}, key=vkey) if x else []
    return _served[ga]

def root(ga):
    """The key of a module: a KMP variant (-android / -jvm) and its root module are one module."""
    g, a = ga.split(":")
    if g.startswith(KMP_GROUPS):
        for suffix in ("-android", "-jvm"):
            if a.endswith(suffix) and served(ga[:-len(suffix)]):
                return ga[:-len(suffix)]
    return ga

def artifact(ga, v):
    """The artifact that holds the code of module ga at version v: its variant once the module is KMP there."""
    g, a = ga.split(":")
    if g.startswith(KMP_GROUPS):
        for suffix in ("-android", "-jvm"):
            vs = served(ga + suffix)
            if vs and vkey(vs[0]) <= vkey(v):
                return ga + suffix, at_least_served(ga + suffix, v)
    return ga, at_least_served(ga, v)

def clean(v):
    m = re.fullmatch(r"\[([^,\]]+)(,[^\]]*)?[\])]", v.strip())
    return m.group(1) if m else v.strip()

def at_least_served(ga, v):
    vs = served(ga)
    if not vs or v in vs:
        return v
    up = [s for s in vs if vkey(s) >= vkey(v) and not re.search(r"(?i)alpha|beta|rc|snapshot", s)]
    if not up:
        sys.exit("not served: %s:%s" % (ga, v))
    print("moved up: %s %s -> %s" % (ga, v, up[0]), file=sys.stderr)
    return up[0]

def ns(tag):
    return tag

_poms = {}
def pom(g, a, v):
    key = (g, a, v)
    if key in _poms:
        return _poms[key]
    x = fetch("%s/%s/%s/%s-%s.pom" % (g.replace(".", "/"), a, v, a, v))
    if not x:
        sys.exit("no pom: %s:%s:%s" % key)
    root = ET.fromstring(re.sub(rb'\sxmlns="[^"]*"', b"", x, count=1))
    props, mgmt = {}, {}
    par = root.find(ns("parent"))
    if par is not None:
        pp = pom(par.findtext(ns("groupId")), par.findtext(ns("artifactId")), par.findtext(ns("version")))
        props.update(pp["props"]); mgmt.update(pp["mgmt"])
    props["project.version"] = v
    props["project.groupId"] = props["pom.groupId"] = g
    pe = root.find(ns("properties"))
    if pe is not None:
        for e in pe:
            props[e.tag] = (e.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: sub(props.get(m.group(1), m.group(0))) if m.group(1) in props else m.group(0), s or "")
    own_mgmt = {}
    for d in root.findall(ns("dependencyManagement") + "/" + ns("dependencies") + "/" + ns("dependency")):
        dg, da, dv = (sub(d.findtext(ns(t))) for t in ("groupId", "artifactId", "version"))
        if d.findtext(ns("scope")) == "import":
            imp = pom(dg, da, dv)
            own_mgmt.update(imp["own_mgmt"]); mgmt.update(imp["mgmt"])
        elif "${" not in dv:
            own_mgmt[dg + ":" + da] = dv
    mgmt.update(own_mgmt)
    deps = []
    for d in root.findall(ns("dependencies") + "/" + ns("dependency")):
        dg, da = sub(d.findtext(ns("groupId"))), sub(d.findtext(ns("artifactId")))
        scope = d.findtext(ns("scope")) or "compile"
        if scope not in ("compile", "runtime") or (d.findtext(ns("optional")) or "").strip() == "true":
            continue
        dv = sub(d.findtext(ns("version"))) or mgmt.get(dg + ":" + da)
        if dv and "${" not in dv:
            deps.append((dg + ":" + da, clean(dv)))
    res = {"props": props, "mgmt": mgmt, "own_mgmt": own_mgmt, "deps": deps,
           "packaging": (root.findtext(ns("packaging")) or "jar").strip()}
    _poms[key] = res
    return res

def resolve(roots):
    """Module key -> (artifact, version), Gradle's way, to a fixpoint."""
    req = {}
    for r in roots:
        g, a, v = r.split(":")
        req.setdefault(root(g + ":" + a), []).append(v)
    sel = {ga: artifact(ga, max(vs, key=vkey)) for ga, vs in req.items()}
    for _ in range(50):
        want, cons, seen, stack = {k: list(v) for k, v in req.items()}, {}, set(), list(req)
        while stack:
            ga = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            art, v = sel[ga]
            g, a = art.split(":")
            p = pom(g, a, v)
            for cga, cv in p["own_mgmt"].items():
                cons.setdefault(root(cga), []).append(clean(cv))
            for dga, dv in p["deps"]:
                if SKIP.match(dga):
                    continue
                dga = root(dga)
                want.setdefault(dga, []).append(dv)
                if dga not in sel:
                    sel[dga] = artifact(dga, dv)
                stack.append(dga)
        new = {ga: artifact(ga, max(want[ga] + cons.get(ga, []), key=vkey)) for ga in seen}
        if new == {k: sel[k] for k in seen}:
            return new
        sel = new
    sys.exit("no fixpoint")

def kind(ga, v, packaging):
    g, a = ga.split(":")
    base = "%s/%s/%s/%s-%s" % (g.replace(".", "/"), a, v, a, v)
    if packaging == "aar" or (packaging != "jar" and fetch(base + ".aar")):
        return "aar"
    return "jar" if packaging != "pom" else None

def main():
    roots_main = MAIN.split()
    full = resolve(roots_main + TEST.split())
    main_set, stack = set(), [root(":".join(r.split(":")[:2])) for r in roots_main]
    while stack:
        ga = stack.pop()
        if ga in main_set:
            continue
        main_set.add(ga)
        g, a = full[ga][0].split(":")
        stack += [root(d) for d, _ in pom(g, a, full[ga][1])["deps"] if not SKIP.match(d)]
    lines = []
    for ga in sorted(full):
        art, v = full[ga]
        g, a = art.split(":")
        t = kind(art, v, pom(g, a, v)["packaging"])
        if not t:
            continue
        lines.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s"
                     "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                     % (g, a, v, "<type>aar</type>" if t == "aar" else "",
                        "" if ga in main_set else "<scope>test</scope>"))
    src = open("pom.xml").read()
    out = re.sub(r"(<!-- lock:begin -->\n).*?(\s*<!-- lock:end -->)", lambda m: m.group(1) + "\n".join(lines) + m.group(2), src, flags=re.S)
    open("pom.xml", "w").write(out)
    print("%d modules, %d main" % (len(lines), len(main_set)), file=sys.stderr)

if __name__ == "__main__":
    main()
